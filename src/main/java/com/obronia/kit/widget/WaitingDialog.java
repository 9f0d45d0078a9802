/*
 * Shows a modal waiting message in the waiting dialog style. The Builder stores the message and
 * both cancel flags, and create applies them to a new dialog. Cancelable defaults to true and
 * canceling on an outside touch defaults to false.
 */
package com.obronia.kit.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obronia.kit.R;

/**
 * 带进度条和提示文字的等待对话框
 */
public class WaitingDialog extends Dialog {

	public interface OnTimeoutListener {
		void onTimeout();
	}

	public WaitingDialog(Context context, String message) {
		super(context, R.style.WaitingDialogStyle);
		// The layout must be set before findViewById, or the waiting_dialog_message lookup finds
		// nothing.
		setContentView(R.layout.custom_waiting_dialog);
		((TextView) findViewById(R.id.waiting_dialog_message)).setText(message);
	}

	public static class Builder {
		private Context mContext;
		private String mMessage;
		private boolean mCancelable = true;
		private boolean mCanceledOnTouchOutside;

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

		public WaitingDialog create() {
			WaitingDialog dialog = new WaitingDialog(mContext, mMessage);
			// setCanceledOnTouchOutside(true) turns cancelable on, so apply it first
			dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			// Applied last so that an explicit setCancelable(false) still holds when outside-touch
			// canceling was requested.
			dialog.setCancelable(mCancelable);
			return dialog;
		}
	}
}
