/*
 * Lets the user share one recording. On create, and again on each new intent, it fetches share
 * text and a URL for the id in KEY_ID. Each of the three platform buttons then hands them to
 * ShareSDK and shows a toast with the outcome.
 */
package com.beldanor.kgezhiwang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.model.ShareRecordUrl;

import cn.sharesdk.framework.ShareSDK;

/**
 * 分享录音
 */
public class ShareActivity extends SGBaseActivity implements View.OnClickListener {
	/**
	 * Null until the latest request succeeds; onClick treats null as a failed share.
	 */
	private ShareRecordUrl mShareRecordUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_share);
		((TextView) findViewById(R.id.title)).setText(R.string.share_to);
		findViewById(R.id.btn_wechat).setOnClickListener(this);
		findViewById(R.id.btn_sinaWeibo).setOnClickListener(this);
		findViewById(R.id.btn_tencentWeibo).setOnClickListener(this);
		requestShareUrl();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes requestShareUrl read the new id instead of the one
		// from the first launch.
		setIntent(intent);
		requestShareUrl();
	}

	private void requestShareUrl() {
		// Cleared first so a button press while the new request is in flight cannot share the
		// previous recording. A missing extra requests id 0.
		mShareRecordUrl = null;
		HttpHelper.getInstance().getShareRecordUrl(getIntent().getIntExtra(KEY_ID, 0), new Callback<ShareRecordUrl>() {
			@Override
			public void onStart() {
				showWaitingDialog(R.string.common_waiting_loading);
			}

			@Override
			public void onSuccess(ShareRecordUrl data) {
				dismissWaitingDialog();
				mShareRecordUrl = data;
			}

			@Override
			public void onFailed(String reason) {
				dismissWaitingDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		String platform;
		switch (v.getId()) {
		case R.id.btn_wechat:
			platform = "Wechat";
			break;
		case R.id.btn_sinaWeibo:
			platform = "SinaWeibo";
			break;
		// Any id other than the first two, including btn_tencentWeibo, selects TencentWeibo.
		default:
			platform = "TencentWeibo";
			break;
		}
		// Short-circuits: with no loaded URL, ShareSDK is never called and the failure toast
		// shows.
		boolean ok = mShareRecordUrl != null
				&& ShareSDK.share(this, platform, mShareRecordUrl.getContent(), mShareRecordUrl.getRecordUrl());
		showToast(ok ? R.string.share_success : R.string.share_failed);
	}
}
