package com.obronia.kit.ui;

import android.app.Activity;

public class ActivityHelper {

	/**
	 * An activity counts as running while it is not finishing; a null activity throws.
	 */
	public static boolean isActivityRunning(Activity activity) {
		return !activity.isFinishing();
	}
}
