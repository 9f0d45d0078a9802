/*
 * Nests a Builder that only passes its context on to AlertDialog.Builder and adds nothing else.
 */
package com.obronia.kit.widget;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogEx {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
