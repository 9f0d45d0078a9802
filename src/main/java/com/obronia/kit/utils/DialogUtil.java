package com.obronia.kit.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.obronia.kit.widget.AlertDialogEx;
import com.obronia.kit.widget.DatePickerDialogEx;
import com.obronia.kit.widget.NumberPickerDialog;

public class DialogUtil {
	
	/** Callback interface to be invoked when a date is picked.**/
	public static interface OnDatePickListener{
		public void onPicked(int year,int month,int day);
	}
	
	/** Show a Date picker dialog, and call callback when a date is picked. **/
	public static void showDatePicker(Context context,CharSequence title,int[] date,boolean allowOverToday,final OnDatePickListener listener){
		// The date array holds year, 1-based month and day, and needs at least three elements.
		DatePickerDialogEx dateDialog = new DatePickerDialogEx(getDialogContext(context), new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				if(listener != null)
					listener.onPicked(year, monthOfYear + 1, dayOfMonth);
			}
		},date[0],date[1] - 1,date[2]);
		dateDialog.setMinDate(1900, 1, 1);
		dateDialog.allowOverToday(allowOverToday);
		dateDialog.setTitle(title);
		dateDialog.show();
	}

	/** Show a prompt dialog. 
	 * @param context 
	 * @param title The dialog title
	 * @param message 
	 * @param okTitle The label for positive button
	 * **/
	public static void showPromptDialog(Context context,String title,String message,String okTitle){
		// Only this method skips a null context; the other dialogs pass it on unchecked.
		if (context != null) {
			AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getDialogContext(context));
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(okTitle, null);
			builder.create().show();
		}
	}
	
	/** Show number picker dialog. **/
	public static void showNumberPickerDialog(Context context,int currentValue,int start,int end,NumberPickerDialog.OnNumberSetListener listener){
		NumberPickerDialog dialog = new NumberPickerDialog(getDialogContext(context), currentValue);
		dialog.setRange(start, end);
		dialog.setOnNumberSetListener(listener);
		dialog.show();
	}
	
	public static Context getDialogContext(Context context,int themeID){
		// Holo themes exist only from API 11, so older versions get the context unwrapped.
		if(Build.VERSION.SDK_INT >= 11)
			context = new ContextThemeWrapper(context, themeID);
		return context;
	}
	
	public static Context getDialogContext(Context context){
		return getDialogContext(context, android.R.style.Theme_Holo_Light_Dialog);
	}
	
}
