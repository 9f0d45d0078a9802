/*
 * Builds the "more" screen: it inflates a layout, sets the header title, and routes six text rows
 * through one click handler. Five rows open other fragments through showFragment, and the login
 * row asks for confirmation before logging out. Logout has two stages: UserManager.logout runs
 * first, and only on its success is the BeldaNorUserSDK logout posted to the main looper and
 * LoginActivity started. Both stages share a weak reference to the activity and skip their work if
 * it has been collected. On resume the soft keyboard is hidden.
 */
package com.beldanor.kgezhiwang.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.beldanor.loginsdk.BeldaNorUserSDK;

import com.beldanor.kgezhiwang.LoginActivity;
import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.user.UserManager;
import com.obronia.common.user.model.User;

import java.lang.ref.WeakReference;

public class FMore extends SGBaseFragment implements View.OnClickListener {

    /**
     * Serves both as the logout row and as the window-token source in onFragmentResume, so
     * onCreateView must assign it before that method runs.
     */
    TextView login;
    TextView about,background,feedback,agreement,help;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lRootView = inflater.inflate(R.layout.v_more, container, false);
        HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setText(R.string.more);

        login = (TextView) lRootView.findViewById(R.id.login);
        login.setOnClickListener(this);
        background = (TextView) lRootView.findViewById(R.id.background);
        background.setOnClickListener(this);
        feedback = (TextView) lRootView.findViewById(R.id.feedback);
        feedback.setOnClickListener(this);
        agreement = (TextView) lRootView.findViewById(R.id.agreement);
        agreement.setOnClickListener(this);
        help = (TextView) lRootView.findViewById(R.id.help);
        help.setOnClickListener(this);
        about = (TextView) lRootView.findViewById(R.id.about);
        about.setOnClickListener(this);
        
        return lRootView;
    }

    /**
     * Returns the same SHE_ZHI flag as HelpFragment and UseAgreementFragment.
     */
    @Override
    protected int getFlag() {
        return FragmentHelper.SHE_ZHI;
    }

    @Override
    protected String getName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // One handler serves every row by switching on the view id; any other id falls to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.login:
                // The negative button has a null listener, so cancel only closes the dialog;
                // logout runs only from the positive button.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.common_exit)
                        .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, null)
                        .show();
                break;
            case R.id.background:
                showFragment(BackgroundFragment.class);
                break;
            case R.id.feedback:
                showFragment(FFeedback.class);
                break;
            case R.id.agreement:
                showFragment(UseAgreementFragment.class);
                break;
            // 帮助
            case R.id.help:
                showFragment(HelpFragment.class);
                break;
            // 关于
            case R.id.about:
                showFragment(AboutFragment.class);
                break;
            default:
                break;
        }
    }

    private void logout() {
        // Captured once, before any async work, because getActivity() may return null by the time
        // the callbacks fire; the weak reference also keeps the pending callbacks from holding the
        // activity alive.
        final WeakReference<Activity> wr = new WeakReference<Activity>(getActivity());

        // Built here but run only after the server-side logout succeeds; the SDK result is only
        // logged, and neither branch changes any state.
        final Runnable logout_task = new Runnable() {
            @Override
            public void run() {
                Activity act = wr.get();
                if(act != null){
                    BeldaNorUserSDK.logout(act, UserManager.GAME_ID, new BeldaNorUserSDK.ICallBack() {
                        @Override
                        public void success(String userId) {
                            Log.e("setting", "Logout success");
                        }

                        @Override
                        public void fail(int errorCode) {
                            Log.e("setting", "Logout Fail , errorCode = " + errorCode);
                        }
                    });
                }
            }
        };



        // The local UserManager logout goes first; the SDK logout and the return to the login
        // screen depend on its success.
        UserManager.getInstance().logout(
                new Callback<User>() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onSuccess(User data) {
                        Activity act = wr.get();
                        if(act != null) {
                            // post only queues the task on the main thread, so the SDK logout has
                            // not run yet when LoginActivity is started below.
                            new Handler(act.getMainLooper()).post(logout_task);
                            Intent intent = new Intent();
                            intent = new Intent(act,
                                    LoginActivity.class);
                            // If LoginActivity is already in the task, CLEAR_TOP finishes the
                            // activities above it rather than stacking a new copy on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailed(String reason) {
                        // On failure the user only sees a toast; the SDK logout is not attempted
                        // and the screen stays as it is.
                        showToast(R.string.op_failed);
                    }
                }
        );
    }

    @Override
    public void onFragmentResume() {
        // Any view in the window supplies a usable token for hiding the keyboard; the login row is
        // used here, so it must already be inflated.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(login.getWindowToken(), 0);
        super.onFragmentResume();
    }
    
}
