/*
 * Base activity that routes toasts, dialogs and dialog timeouts through one Handler, so the show
 * methods can be called from any thread. Subclasses register message ids with MessageProxy against
 * that same Handler and receive them in handleMessage. Only one tracked dialog, a waiting or a
 * result dialog, is kept at a time. Showing one first dismisses the previous one and cancels its
 * pending timeout message. onDestroy dismisses that dialog, drops queued messages and unregisters
 * every recorded id.
 */
package com.obronia.kit.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obronia.kit.R;
import com.obronia.kit.core.MessageProxy;
import com.obronia.kit.debug.AppLogger;
import com.obronia.kit.device.NetworkHelper;
import com.obronia.kit.widget.CommResultDialog;
import com.obronia.kit.widget.WaitingDialog;
import com.obronia.kit.widget.WaitingDialog.OnTimeoutListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 抽象Activity基类<br>
 * 
 * 约定：所有继承该类的子类，当需要监听消息时，调用{@link #registerMessages(int...)}方法
 * 
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Internal message ids are negative. The timeout id is consumed here, but toast and dialog
	 * messages still reach the subclass's handleMessage afterwards.
	 */
	public static final int MSG_SHOW_DIALOG = -0x7FFE;
	private static final int MSG_SHOW_TOAST = -0x7FFF;
	private static final int MSG_WAITING_DIALOG_TIMEOUT = -0x7FFD;

	private Context mContext;
	/**
	 * Records the ids given to MessageProxy, so duplicates are skipped and onDestroy can
	 * unregister them all.
	 */
	private Set<Integer> mMessageSet = new HashSet<>();
	/**
	 * Created at field initialisation without a Looper argument, so it runs on the looper of the
	 * thread that constructs the activity.
	 */
	private Handler mHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				// arg1 carries the gravity, and 0 means the toast keeps its default placement.
				if (msg.arg1 == 0) {
					Toast.makeText(getContext(), (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
				} else {
					// arg2 packs x in the high 16 bits and y in the low 16 bits. Casting to short
					// restores the sign: x=-10, y=20 gives arg2 0xFFF60014, which unpacks back to
					// -10 and 20.
					int x = (short) ((msg.arg2 >> 16) & 0xFFFF);
					int y = (short) (msg.arg2 & 0xFFFF);
					Toast toast = Toast.makeText(getContext(), (CharSequence) msg.obj, Toast.LENGTH_SHORT);
					toast.setGravity(msg.arg1, x, y);
					toast.show();
				}
				break;
			// obj must be a Dialog. It is shown only while the activity is running.
			case MSG_SHOW_DIALOG:
				AppLogger.d("show dialog");
				Dialog dialog = (Dialog) msg.obj;
				if (ActivityHelper.isActivityRunning(BaseActivity.this) && dialog != null) {
					dialog.show();
				}
				break;
			// Dismisses the tracked dialog before calling the listener, which may be null.
			// Returning true keeps this message from the subclass.
			case MSG_WAITING_DIALOG_TIMEOUT:
				if (ActivityHelper.isActivityRunning(BaseActivity.this)) {
					dismissDialog();
					if (msg.obj != null) {
						((OnTimeoutListener) msg.obj).onTimeout();
					}
				}
				return true;
			default:
				break;
			}
			// Whatever the subclass returns becomes the Callback result for every message except
			// the timeout.
			return BaseActivity.this.handleMessage(msg);
		}
	});
	/**
	 * The single tracked dialog. It is not cleared after dismissal, so it may still refer to a
	 * closed dialog.
	 */
	private Dialog mDialog;
	private String mClassName;
	/**
	 * Set true in onResume and false in onPause.
	 */
	private boolean mIsVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsVisible = false;
		AppLogger.d(getClassName() + ".onPause(), isFinishing:" + isFinishing(), false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsVisible = true;
		AppLogger.d(getClassName() + ".onResume()", false);
	}

	@Override
	protected void onDestroy() {
		// Clearing the handler queue stops pending toasts and timeout listeners from firing after
		// destruction.
		dismissDialog();
		getHandler().removeCallbacksAndMessages(null);
		// Uses the private Set overload, which unregisters every recorded id.
		unregisterMessage(mMessageSet);
		super.onDestroy();
		AppLogger.d(getClassName() + ".onDestory()", false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always gets consumed. It closes a showing tracked dialog, waiting or result,
		// instead of finishing the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingDialogShowing()) {
				dismissWaitingDialog();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected final Context getContext() {
		return mContext;
	}

	public final Handler getHandler() {
		return mHandler;
	}

	/**
	 * 需要监听消息的子类必须实现该方法，并在该方法中处理相应的消息
	 * 
	 * @return 如果拦截消息不让子类处理，返回true，否则请返回false。注意：不要返回super.handleMessage(msg)
	 */
	protected abstract boolean handleMessage(Message msg);

	/**
	 * 获取当前实例的类名
	 */
	public String getClassName() {
		// Computed once on first call and cached.
		if (TextUtils.isEmpty(mClassName)) {
			mClassName = getClass().getSimpleName();
		}
		return mClassName;
	}

	/**
	 * 当前界面是否可见
	 */
	protected final boolean isVisible() {
		return mIsVisible;
	}

	/**
	 * 显示Toast，会调用到主线程中显示Toast，该方法可以在同步骤中直接调用，不需要切换到主线程中去操作
	 */
	public final void showToast(int resid, int gravity, int xOffset, int yOffset) {
		showToast(getString(resid), gravity, xOffset, yOffset);
	}

	public final void showToast(int resid) {
		showToast(resid, 0, 0, 0);
	}

	/**
	 * 显示Toast，会调用到主线程中显示Toast，该方法可以在同步骤中直接调用，不需要切换到主线程中去操作
	 */
	public final void showToast(CharSequence text, int gravity, int xOffset, int yOffset) {
		// Offsets are truncated to 16 bits each, so values outside the short range wrap.
		int arg2 = (((short) xOffset & 0xFFFF) << 16) | ((short) yOffset & 0xFFFF);
		// Posted rather than shown directly, so the toast appears on the handler's thread.
		getHandler().obtainMessage(MSG_SHOW_TOAST, gravity, arg2, text).sendToTarget();
	}

	public final void showToast(CharSequence text) {
		showToast(text, 0, 0, 0);
	}

	public final void showWaitingDialog(int resid) {
		showWaitingDialog(getString(resid));
	}

	public final void showResultDialog(int resid) {
		showResultDialog(getString(resid), null);
	}

	public final void showResultDialog(int resid, final OnDismissListener onDismissListener) {
		showResultDialog(getString(resid), onDismissListener);
	}

	public final void showWaitingDialog(String message) {
		// The default timeout comes from a resource and is used as milliseconds by
		// sendMessageDelayed.
		showWaitingDialog(message, getResources().getInteger(R.integer.time_out));
	}

	public final void showResultDialog(String message, final OnDismissListener onDismissListener) {
		showResultDialog(message, getResources().getInteger(R.integer.time_out), onDismissListener);
	}
	
	public final void showResultDialog(String message) {
		showResultDialog(message, getResources().getInteger(R.integer.time_out), null);
	}

	public final void showWaitingDialog(int resid, int timeout) {
		showWaitingDialog(getString(resid), timeout);
	}

	public final void showWaitingDialog(String text, int timeout) {
		// The default timeout action reports a poor connection if the network is connected, or an
		// unavailable network if it is not.
		showWaitingDialog(text, timeout, new OnTimeoutListener() {
			@Override
			public void onTimeout() {
				if (NetworkHelper.isConnected(getContext())) {
					showToast(R.string.common_network_poor);
				} else {
					showToast(R.string.common_network_unavailable);
				}
			}
		});
	}

	public final void showResultDialog(String text, int timeout, final OnDismissListener onDismissListener) {
		// On timeout the result dialog just closes, with no toast.
		OnTimeoutListener onTimeoutListener = new OnTimeoutListener() {
			@Override
			public void onTimeout() {
				dismissWaitingDialog();
			}
		};
		showResultDialog(text, timeout, onTimeoutListener, onDismissListener);
	}

	public final void showWaitingDialog(int resid, int timeout, OnTimeoutListener listener) {
		showWaitingDialog(getString(resid), timeout, listener);
	}

	public final void showWaitingDialog(String text, int timeout, OnTimeoutListener listener) {
		WaitingDialog.Builder builder = new WaitingDialog.Builder(this);
		builder.setMessage(text).setCancelable(false).setCanceledOnTouchOutside(true);
		showWaitingDialog(builder.create(), timeout, listener);
	}

	public final void showResultDialog(String text, int timeout, OnTimeoutListener listener,
			final OnDismissListener onDismissListener) {
		CommResultDialog.Builder builder = new CommResultDialog.Builder(this);
		builder.setMessage(text).setCancelable(false).setCanceledOnTouchOutside(true)
				.setOnDismissListener(onDismissListener);
		showResultDialog(builder.create(), timeout, listener);
	}

	public final void showWaitingDialog(WaitingDialog dlg, int timeout, OnTimeoutListener listener) {
		// Does nothing for a null dialog or an activity that is not running, so no timeout is
		// scheduled then either.
		if (dlg != null && ActivityHelper.isActivityRunning(this)) {
			// Removes any pending timeout along with the old dialog, so at most one timeout
			// message is queued.
			dismissWaitingDialog();
			mDialog = dlg;
			mDialog.show();

			// A timeout of zero or less leaves the dialog open until it is dismissed explicitly.
			if (timeout > 0) {
				Message msg = getHandler().obtainMessage(MSG_WAITING_DIALOG_TIMEOUT, listener);
				getHandler().sendMessageDelayed(msg, timeout);
			}
		}
	}

	public final void showResultDialog(CommResultDialog dlg, int timeout, OnTimeoutListener listener) {
		// Follows the same replace-then-schedule steps as showWaitingDialog, sharing mDialog and
		// the timeout message id.
		if (dlg != null && ActivityHelper.isActivityRunning(this)) {
			dismissWaitingDialog();
			mDialog = dlg;
			mDialog.show();

			if (timeout > 0) {
				Message msg = getHandler().obtainMessage(MSG_WAITING_DIALOG_TIMEOUT, listener);
				getHandler().sendMessageDelayed(msg, timeout);
			}
		}
	}

	public final void dismissWaitingDialog() {
		// Cancels the timeout first, so the listener does not fire after a manual dismissal.
		getHandler().removeMessages(MSG_WAITING_DIALOG_TIMEOUT);
		dismissDialog();
	}

	public final boolean isWaitingDialogShowing() {
		return mDialog != null ? mDialog.isShowing() : false;
	}

	private void dismissDialog() {
		AppLogger.d("dismissDialog");
		// Skips dismissal when the activity is no longer running or the dialog is already hidden.
		if (mDialog != null && ActivityHelper.isActivityRunning(this) && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 判断当前是否有网络，如果无网络连接，展示Toast提示用户网络不可用
	 * 
	 * @return true-如果网络不可用<br>
	 *         false-如果网络可用
	 */
	public final boolean showNetworkUnavailableIfNeed() {
		boolean isUnavailable = false;
		// Returns true when there is no connection, after queueing the unavailable-network toast.
		if (!NetworkHelper.isConnected(this)) {
			showToast(R.string.common_network_unavailable);
			isUnavailable = true;
		}
		return isUnavailable;
	}

	/**
	 * 注册消息
	 */
	protected final void registerMessages(int... msgids) {
		// A null array arrives only when null is passed explicitly. Calling with no arguments
		// gives an empty array instead.
		if (null == msgids) {
			return;
		}

		for (int msgid : msgids) {
			// An id already in the set is not registered with MessageProxy a second time.
			if (!mMessageSet.contains(msgid)) {
				mMessageSet.add(msgid);
				MessageProxy.register(msgid, getHandler());
			}
		}
	}

	/**
	 * 取消注册消息
	 */
	protected final void unregisterMessage(int... msgids) {
		if (null == msgids) {
			return;
		}
		for (int msgid : msgids) {
			// MessageProxy.unregister is called even for ids this activity never registered.
			mMessageSet.remove(msgid);
			MessageProxy.unregister(msgid, getHandler());
		}
	}

	/**
	 * 取消注册消息
	 */
	private final void unregisterMessage(Set<Integer> msgids) {
		if (null == msgids || msgids.size() <= 0) {
			return;
		}

		// Copies the ids to an array first. onDestroy passes mMessageSet itself, and removing from
		// it while iterating it would throw ConcurrentModificationException.
		Object[] objarr = msgids.toArray(new Integer[msgids.size()]);
		for (Object obj : objarr) {
			int msgid = (Integer) obj;
			mMessageSet.remove(msgid);
			MessageProxy.unregister(msgid, getHandler());
		}
	}
}
