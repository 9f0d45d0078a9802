/*
 * Shows a NumberPicker inside an alert dialog and reports the picked value to a listener when OK
 * is pressed. The starting value is applied only in setRange, so callers set the range after
 * construction and before showing the dialog.
 */
package com.obronia.kit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

public class NumberPickerDialog extends AlertDialog {

	public interface OnNumberSetListener {
		void onNumberSet(int number);
	}

	private NumberPicker mPicker;
	private int mCurrent;
	private OnNumberSetListener mListener;

	public NumberPickerDialog(Context context, int current) {
		super(context);
		mCurrent = current;
		mPicker = new NumberPicker(context);
		setView(mPicker);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a listener, pressing OK just closes the dialog.
				if (mListener != null) {
					mListener.onNumberSet(mPicker.getValue());
				}
			}
		});
	}

	public void setRange(int start, int end) {
		mPicker.setMinValue(start);
		mPicker.setMaxValue(end);
		// mCurrent is applied only after both bounds are set, so the picker cannot show it until
		// setRange is called.
		mPicker.setValue(mCurrent);
	}

	public void setOnNumberSetListener(OnNumberSetListener listener) {
		mListener = listener;
	}
}
