/*
 * Extends the platform date picker dialog with helpers that limit the range of dates that can be
 * picked.
 */
package com.obronia.kit.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

public class DatePickerDialogEx extends DatePickerDialog {

	public DatePickerDialogEx(Context context, OnDateSetListener listener, int year, int month, int day) {
		super(context, listener, year, month, day);
	}

	/** month从1开始 */
	public void setMinDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes the time fields, so the minimum falls at midnight of that day in the
		// default time zone, not at the current time of day.
		calendar.clear();
		// Calendar months are zero-based, so month 3 for March becomes 2.
		calendar.set(year, month - 1, day);
		getDatePicker().setMinDate(calendar.getTimeInMillis());
	}

	public void allowOverToday(boolean allow) {
		// Long.MAX_VALUE removes the upper limit; otherwise the current moment becomes the latest
		// date that can be picked.
		getDatePicker().setMaxDate(allow ? Long.MAX_VALUE : System.currentTimeMillis());
	}
}
