/*
 * Login screen with register, login and visitor buttons. When launched with the "start" extra and
 * a saved token, it hides the buttons and logs in again through UserManager. A button instead goes
 * through the matching BeldaNorUserSDK flow, whose returned user id is handed to UserManager.login
 * on the main thread. A successful UserManager login stores its result under LAST_USER and
 * finishes; failures show a toast. Callbacks reach the activity only through a WeakReference and
 * do nothing once it is gone.
 */
package com.beldanor.kgezhiwang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.beldanor.loginsdk.BeldaNorUserSDK;

import com.obronia.common.Callback;
import com.obronia.common.user.UserManager;

import java.lang.ref.WeakReference;

public class LoginActivity extends Activity implements View.OnClickListener{
	/**
	 * Preference key for the string returned by the last successful UserManager login, read back
	 * as the token for automatic login.
	 */
	public static final String LAST_USER = "last_user";
	private View btn_register;
	private View btn_login;
	private View btn_travel;
	private MainUIApp mMainUIApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.login);
		
		btn_register = findViewById(R.id.register);
		btn_register.setOnClickListener(this);
		
		btn_login = findViewById(R.id.login);
		btn_login.setOnClickListener(this);
		
		btn_travel = findViewById(R.id.travel);
		btn_travel.setBackgroundResource(R.drawable.btn_hl);
		btn_travel.setOnClickListener(this);
		btn_travel.requestFocus();
		
		mMainUIApp = (MainUIApp)getApplication();
		
		Intent intent = getIntent();
		// Automatic login happens only when the launching intent sets "start" to true; a missing
		// extra defaults to false.
		boolean isStart = intent.getBooleanExtra("start", false);

		if (isStart) {
			String tokenKey = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString(LAST_USER, null);
			
			// With no saved token, the buttons stay visible and the user must choose a flow.
			if (tokenKey != null) {
				btn_register.setVisibility(View.GONE);
				btn_login.setVisibility(View.GONE);
				btn_travel.setVisibility(View.GONE);
				
				WeakReference<Activity> wr = new WeakReference<Activity>(this);
				
				UserManager.getInstance().login(tokenKey, new Callback<String>() {

					@Override
					public void onStart() {
						Activity act = wr.get();
						if (act != null) {
							act.findViewById(R.id.pb_busy).setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(String data) {
						Activity act = wr.get();
						if (act != null) {
							act.finish();
						}
					}

					@Override
					public void onFailed(String reason) {
						Activity act = wr.get();
						if (act != null) {
							act.findViewById(R.id.pb_busy).setVisibility(View.GONE);
							
							btn_register.setVisibility(View.VISIBLE);
							btn_login.setVisibility(View.VISIBLE);
							btn_travel.setVisibility(View.VISIBLE);
							btn_travel.requestFocus();
							
							btn_register.setBackgroundResource(R.drawable.btn);
							btn_login.setBackgroundResource(R.drawable.btn);
							btn_travel.setBackgroundResource(R.drawable.btn_hl);
						}
					}});
			}
		}
	}
	
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 两秒内再按一次返回键才退出
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(this, R.string.system_exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Sets the application's login id to 1 before closing on the confirmed back press.
				mMainUIApp.setLoginID(1);
				finish();
			}
			flag = true;
			break;
		}
		// Only the back key is reported as handled; other keys return false.
		return flag;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		WeakReference<Activity> wr = new WeakReference<Activity>(this);
		
		// Shared by all three flows. On success it saves the returned data as LAST_USER with a
		// synchronous commit before finishing, so the next automatic start can reuse it.
		final Callback<String> ktv_login_cb = new Callback<String>(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String data) {
				Activity act = wr.get();
				if (act != null) {
					PreferenceManager.getDefaultSharedPreferences(act).edit().putString(LAST_USER, data).commit();
					act.finish();
				}
			}

			@Override
			public void onFailed(String reason) {
				Log.w("login", "ktv login fail : reason:"+reason);
				onFail(wr);
			}
			
		};
		
		switch (id) {
		case R.id.register:
			// Each case highlights the pressed button, resets the other two, then starts the
			// matching SDK flow with the same game id.
			btn_register.setBackgroundResource(R.drawable.btn_hl);
			btn_login.setBackgroundResource(R.drawable.btn);
			btn_travel.setBackgroundResource(R.drawable.btn);
			BeldaNorUserSDK.register(LoginActivity.this, UserManager.GAME_ID, new BeldaNorUserSDK.ICallBack() {
				@Override
				public void success(String userId) {
					Log.e("", "register success:"+userId);
					onSuccess(wr, userId, ktv_login_cb);
				}

				@Override
				public void fail(int errorCode) {
					Log.w("", "register fail : errorCode = "+errorCode);
					onFail(wr);
				}
			});
			break;
		case R.id.login:
			btn_register.setBackgroundResource(R.drawable.btn);
			btn_login.setBackgroundResource(R.drawable.btn_hl);
			btn_travel.setBackgroundResource(R.drawable.btn);
			BeldaNorUserSDK.login(LoginActivity.this, UserManager.GAME_ID, new BeldaNorUserSDK.ICallBack() {
				@Override
				public void success(String userId) {
					Log.e("", "login success:"+userId);
					onSuccess(wr, userId, ktv_login_cb);
				}

				@Override
				public void fail(int errorCode) {
					Log.e("", "login fail : errorCode = "+errorCode);
					onFail(wr);
				}
			});
			break;
		case R.id.travel:
			btn_register.setBackgroundResource(R.drawable.btn);
			btn_login.setBackgroundResource(R.drawable.btn);
			btn_travel.setBackgroundResource(R.drawable.btn_hl);
			BeldaNorUserSDK.visitorLogin(LoginActivity.this, UserManager.GAME_ID, new BeldaNorUserSDK.ICallBack() {
				@Override
				public void success(String userId) {
					Log.e("", "visitor loginSuccess:"+userId);
					onSuccess(wr, userId, ktv_login_cb);
				}

				@Override
				public void fail(int errorCode) {
					Log.e("", "visitor loginFail : errorCode = "+errorCode);
					onFail(wr);
				}
			});
			break;
		}
	}
	
	/**
	 * Posts UserManager.login to the main looper, so it runs on the UI thread whichever thread the
	 * SDK callback used. The SDK's user id is passed on as the token.
	 */
	private static void onSuccess(final WeakReference<Activity> wr, final String tokenKey, final Callback<String> cb) {
		Activity act = wr.get();
		if (null == act) {
			return;
		}
		

		new Handler(act.getMainLooper()).post(new Runnable(){@Override
		public void run() {
			UserManager.getInstance().login(tokenKey, cb);
		}});

	}
	
	private static void onFail(final WeakReference<Activity> wr) {
		Activity act = wr.get();
		if (null == act) {
			return;
		}
		
		// The activity is checked again inside the runnable because it may be collected between
		// posting and running.
		new Handler(act.getMainLooper()).post(new Runnable(){@Override
		public void run() {
			Activity act = wr.get();
			if (null != act) {
				Toast.makeText(act, R.string.login_fail, Toast.LENGTH_LONG).show();
			}
		}});
	}
}
