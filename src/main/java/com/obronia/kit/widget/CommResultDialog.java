/*
 * Shows a dialog with a single result message in the common dialog style. The Builder collects the
 * message, both cancel flags and a dismiss listener, and create builds the dialog and applies
 * them. Cancelable defaults to true and canceling on an outside touch defaults to false.
 */
package com.obronia.kit.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.obronia.kit.R;

/**
 * 显示操作结果的提示对话框
 */
public class CommResultDialog extends Dialog {

	public CommResultDialog(Context context, String message) {
		super(context, R.style.CommonDialogStyle);
		// The layout must be set before findViewById, or the result_content lookup finds nothing.
		setContentView(R.layout.result_alter_dialog);
		((TextView) findViewById(R.id.result_content)).setText(message);
	}

	public static class Builder {
		private Context mContext;
		private String mMessage;
		private boolean mCancelable = true;
		private boolean mCanceledOnTouchOutside;
		private DialogInterface.OnDismissListener mOnDismissListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean cancel) {
			mCanceledOnTouchOutside = cancel;
			return this;
		}

		public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			mOnDismissListener = listener;
			return this;
		}

		public CommResultDialog create() {
			CommResultDialog dialog = new CommResultDialog(mContext, mMessage);
			// Applied before setCancelable because turning on outside-touch canceling also turns
			// cancelable on; this order lets mCancelable have the final say.
			dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			dialog.setCancelable(mCancelable);
			// A null listener leaves the dialog with no dismiss callback.
			dialog.setOnDismissListener(mOnDismissListener);
			return dialog;
		}
	}
}
