/*
 * Converts dp to pixels by screen density, adding 0.5 to round: 3dp at density 1.5 gives 4.5 +
 * 0.5, so 5.
 */
package com.obronia.kit.ui;

import android.content.Context;

public class ViewHelper {

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
