/*
 * Wraps Android's Log behind a default tag. Every debug overload funnels into the four-argument d,
 * which decides whether to log; e always uses the default tag.
 */
package com.obronia.kit.debug;

import android.util.Log;

public class AppLogger {
	private static final String TAG = "AppLogger";

	public static void d(String msg) {
		d(TAG, msg, true);
	}

	public static void d(String tag, String msg) {
		d(tag, msg, true);
	}

	public static void d(String msg, boolean show) {
		d(TAG, msg, show);
	}

	/** show为false时不输出 */
	public static void d(String tag, String msg, boolean show) {
		if (show) {
			// String.valueOf turns a null msg into the text "null" before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
