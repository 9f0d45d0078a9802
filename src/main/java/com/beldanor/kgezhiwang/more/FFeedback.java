/*
 * Feedback form. A counter shows the typed length over 100, and the send button stays disabled
 * until the trimmed text is not empty. Send posts the field's text through HttpHelper with a
 * waiting dialog. On a non-null response it shows a toast and clears the field, and clearing
 * disables the button again through the text watcher.
 */
package com.beldanor.kgezhiwang.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.response.AddFeedback;
import com.obronia.kit.text.SimpleTextWatcher;

public class FFeedback extends SGBaseFragment {

	private EditText mEditText;
	private Button mButton;
	TextView txtCount;
	/**
	 * Trimmed text, refreshed after every edit; used only to decide whether sending is allowed.
	 */
	private String content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View lRootView = inflater.inflate(R.layout.v_feedback, container, false);
		HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
		lHeaderHolder.title.setVisibility(View.VISIBLE);
		lHeaderHolder.title.setText(R.string.feedback);
		lHeaderHolder.back.setVisibility(View.VISIBLE);
		mEditText = (EditText) lRootView.findViewById(R.id.edittext);
		mButton = (Button) lRootView.findViewById(R.id.button);
		// Disabled until afterTextChanged sees non-blank text.
		mButton.setEnabled(false);

		txtCount = (TextView) lRootView.findViewById(R.id.txtCount);

		initListener();
		return lRootView;
	}

	private void initListener() {

		mEditText.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the raw length, spaces included: "hi " shows 3/100.
				txtCount.setText(mEditText.getText().toString().length() + "/100");
				super.onTextChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				content = mEditText.getText().toString().trim();
				// Text made only of whitespace trims to empty and keeps the button disabled.
				mButton.setEnabled(!TextUtils.isEmpty(content));
				super.afterTextChanged(s);
			}
		});

		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the untrimmed field text, not the trimmed content.
				HttpHelper.getInstance().getAddFeedback(mEditText.getText().toString(), new Callback<AddFeedback>() {

					@Override
					public void onSuccess(AddFeedback data) {
						// A null response gives no toast and keeps the text, but the dialog is
						// still dismissed.
						if (data != null) {
							showToast(R.string.send_success);
							// Setting empty text fires the watcher, so the counter reads 0/100 and
							// the button turns off.
							mEditText.setText("");
						}
						dismissWaitingDialog();
					}

					@Override
					public void onFailed(String reason) {
						showToast(R.string.send_faild);
						dismissWaitingDialog();
					}

					@Override
					public void onStart() {
						showWaitingDialog("请等待，正在发送");
					}
				});
			}
		});

	}

	@Override
	protected int getFlag() {
		return FragmentHelper.SHE_ZHI;
	}

	@Override
	protected String getName() {
		return null;
	}

}
