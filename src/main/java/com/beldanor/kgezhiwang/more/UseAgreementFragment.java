/*
 * Shows the use agreement text from the server in a scrollable text view, following the same
 * pattern as the help screen. onCreateView inflates the shared setting layout, sets the header and
 * back button, and requests the data immediately. The callback shows the waiting dialog on start
 * and hides it on success or failure. Only entries with device type 1 reach the view.
 */
package com.beldanor.kgezhiwang.more;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.model.SettingMsg;
import com.obronia.common.http.response.FindProxyMsg;

import java.util.List;

public class UseAgreementFragment extends SGBaseFragment{

    private TextView mTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setText(R.string.agreement);
        lHeaderHolder.back.setVisibility(View.VISIBLE);
        
        mTextView = (TextView) lRootView.findViewById(R.id.textview);
        // ScrollingMovementMethod makes the TextView itself scroll long agreement text.
        mTextView.setMovementMethod(new ScrollingMovementMethod());
        
        requestData();
        
        return lRootView;
    }

    private void requestData() {
        HttpHelper.getInstance().getFindProxyMsg(new Callback<FindProxyMsg>() {
            @Override
            public void onSuccess(FindProxyMsg data) {
                // When data is null the view is left unchanged, and execution still reaches the
                // dismissal of the dialog.
                if (data != null) {
                    List<SettingMsg> proxys = data.getProxys();
                    // Matching entries replace one another in order, so the last one with device
                    // type 1 is the one displayed. With types [2, 1, 1] the third entry's content
                    // remains.
                    for (int i = 0; i < proxys.size(); i++) {
                        SettingMsg tempProxy = proxys.get(i);
                        if (tempProxy.getDeviceType() == 1) {
                            mTextView.setText(tempProxy.getContent());
                        }
                    }
                }
                dismissWaitingDialog();
            }

            @Override
            public void onFailed(String reason) {
                // No toast is shown on failure; the text simply stays as inflated.
                dismissWaitingDialog();
            }

            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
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
