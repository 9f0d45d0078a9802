/*
 * Base for the app's screens. It owns a main-thread Handler that receives the MessageProxy
 * messages a subclass subscribes to, routes them into an overridable handleMessage, and drops
 * every subscription in onDestroy. It also wires the shared header: back closes the screen, and
 * the connect button searches for a server or disconnects from one. Dialogs and toasts are
 * forwarded to the hosting BaseActivity, and screens are pushed or popped through FragmentHelper,
 * keyed by the subclass's flag and name.
 */
package com.beldanor.kgezhiwang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.beldanor.kgezhiwang.model.ServerInfo;
import com.beldanor.kgezhiwang.service.MessageWhats;
import com.beldanor.kgezhiwang.service.TcpClient;
import com.beldanor.kgezhiwang.service.TcpManager;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.kit.core.MessageProxy;
import com.obronia.kit.ui.BaseActivity;
import com.obronia.kit.widget.WaitingDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * 所有界面fragment的基类
 */
public abstract class SGBaseFragment extends Fragment {
    /**
     * Passed as the second argument to TcpClient.checkServer for each search started from the
     * connect button.
     */
    private static final int CHECK_SERVER_THREADS = 5;

    public boolean showTabBar;
    /**
     * Every what value this fragment has registered with MessageProxy. The set stops a value from
     * being registered twice and lets onDestroy unregister exactly these.
     */
    private final Set<Integer> mMessageSet = new HashSet<>();
    /**
     * Bound to the main looper, so registered messages and runOnUiThread posts run on the UI
     * thread. The callback forwards each message to the subclass's handleMessage.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return SGBaseFragment.this.handleMessage(msg);
        }
    });

    public static class HeaderHolder {
        public TextView title;
        public TextView back;
        public View conn;
    }

    /** 所属模块(tab)标示 */
    protected abstract int getFlag();

    /** 本界面打开的界面在栈中的key, null为类名 */
    protected abstract String getName();

    /**
     * Looks up title, back and conn in the given root and makes back close this screen through
     * finish. The layout must contain a back view, or setOnClickListener fails on null.
     */
    protected HeaderHolder getHeaderHolder(View root) {
        HeaderHolder lHeaderHolder = new HeaderHolder();
        lHeaderHolder.title = (TextView) root.findViewById(R.id.title);
        lHeaderHolder.back = (TextView) root.findViewById(R.id.back);
        lHeaderHolder.conn = root.findViewById(R.id.conn);
        lHeaderHolder.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return lHeaderHolder;
    }

    /** 头部"连接电视"按钮: 未连接时搜索服务器, 已连接时打开断开面板 */
    protected void setConn(View conn) {
        // Search progress is not handled here. It is broadcast through MessageProxy as a start
        // message, one message per found ServerInfo, and an end message, so any fragment that
        // registered those whats can react.
        conn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TcpManager.getInstance().isConnected()) {
                    MessageProxy.sendEmptyMessage(MessageWhats.WHAT_EXIT_CONN);
                    return;
                }
                TcpClient.checkServer(getActivity(), CHECK_SERVER_THREADS, new TcpClient.ICheckServer() {
                    @Override
                    public void onStart() {
                        MessageProxy.sendEmptyMessage(MessageWhats.WHAT_SEARCH_SERVER_START);
                    }

                    @Override
                    public void onFindServer(ServerInfo lServerInfo) {
                        MessageProxy.sendMessage(MessageWhats.WHAT_SEARCH_SERVER_FIND, lServerInfo);
                    }

                    @Override
                    public void onEnd() {
                        MessageProxy.sendEmptyMessage(MessageWhats.WHAT_SEARCH_SERVER_END);
                    }
                });
            }
        });
    }

    /**
     * Registers each what with MessageProxy only once. Duplicates, whether within one call or
     * across calls, are skipped because HashSet.add returns false.
     */
    protected void registerMessages(int... whats) {
        for (int what : whats) {
            if (mMessageSet.add(what)) {
                MessageProxy.register(what, mHandler);
            }
        }
    }

    /**
     * By default every message is ignored, and returning false tells the Handler the message was
     * not consumed. Subclasses override this and return true for what they handle.
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops MessageProxy from delivering to a destroyed
        // fragment. Clearing the set lets a later registerMessages register again, and removing
        // callbacks drops any pending runOnUiThread posts.
        for (int what : mMessageSet) {
            MessageProxy.unregister(what, mHandler);
        }
        mMessageSet.clear();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 宿主Activity, 已脱离时为null */
    private BaseActivity host() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    /**
     * This and the helpers below silently do nothing when the fragment is detached or its Activity
     * is not a BaseActivity.
     */
    protected void showWaitingDialog(int resId) {
        BaseActivity a = host();
        if (a != null) a.showWaitingDialog(resId);
    }

    protected void showWaitingDialog(String text) {
        BaseActivity a = host();
        if (a != null) a.showWaitingDialog(text);
    }

    protected void showWaitingDialog(int resId, int timeoutMs, WaitingDialog.OnTimeoutListener l) {
        BaseActivity a = host();
        if (a != null) a.showWaitingDialog(resId, timeoutMs, l);
    }

    protected void dismissWaitingDialog() {
        BaseActivity a = host();
        if (a != null) a.dismissWaitingDialog();
    }

    protected void showToast(int resId) {
        BaseActivity a = host();
        if (a != null) a.showToast(resId);
    }

    protected void showToast(String text) {
        BaseActivity a = host();
        if (a != null) a.showToast(text);
    }

    protected void showResultDialog(String text) {
        BaseActivity a = host();
        if (a != null) a.showResultDialog(text);
    }

    /**
     * flag selects the module stack, and name is the stack key; null means the class name, per
     * getName's contract.
     */
    protected void showFragment(int flag, String name, Class<? extends SGBaseFragment> cls, Bundle args) {
        FragmentHelper.getInstance().showFragment(flag, getFragmentManager(), name, cls, args);
    }

    /**
     * Opens cls in this fragment's own module with the default key and no arguments.
     */
    protected void showFragment(Class<? extends SGBaseFragment> cls) {
        showFragment(getFlag(), null, cls, null);
    }

    /** 在主线程执行, 已在主线程时立即执行 */
    protected void runOnUiThread(Runnable r) {
        // On the main thread the action runs inline rather than waiting behind queued messages.
        // From other threads it is queued on mHandler, and onDestroy discards it if it is still
        // pending.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /** 关闭当前界面(弹出当前模块栈顶) */
    protected void finish() {
        // onFragmentPop runs before FragmentHelper pops the stack.
        onFragmentPop();
        FragmentHelper.getInstance().pop(getFragmentManager());
    }

    /** 被pop重新显示时调用 */
    public void onFragmentResume() {
    }

    /** 被移出栈时调用 */
    public void onFragmentPop() {
    }
}
