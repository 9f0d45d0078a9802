/*
 * Formats and checks eleven-digit numbers that start with 1, grouping them as 3-4-4.
 */
package com.obronia.kit.text;

import android.text.TextUtils;

public class TextHelper {

	public static String addSpaceToPhoneNumber(CharSequence text) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			// Spaces go before indexes 3 and 7, so 13812345678 becomes 138 1234 5678.
			if(i == 3 || i == 7) {
				buffer.append(" ");
			}
			buffer.append(text.charAt(i));
		}
		return buffer.toString();
	}

	public static boolean isPhoneNumber(CharSequence text) {
		return text != null && text.length() == 11 && TextUtils.isDigitsOnly(text) && text.charAt(0) == '1';
	}
}
