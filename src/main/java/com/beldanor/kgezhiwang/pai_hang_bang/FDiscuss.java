/*
 * Shows the comments for one user record, in a set lifecycle order. onCreate reads the record from
 * the "KEY_RECORD" argument, and onCreateView builds the list with an empty adapter.
 * onActivityCreated then fills in the record's name and avatar and loads the comments, and
 * onFragmentResume hides the keyboard and loads them again. The new-comment button opens
 * FPublishDiscuss with the same record and flag. getFlag picks the section flag from the
 * "KEY_CLASS" argument.
 */
package com.beldanor.kgezhiwang.pai_hang_bang;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.DiscussAdapter;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.URLHelper;
import com.obronia.common.http.model.UserRecord;
import com.obronia.common.http.response.FindDiscussList;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;

public class FDiscuss extends SGBaseFragment implements View.OnClickListener {

    private ListView mListView;
    private LinearLayout avatarLayout;
    private ImageView image_avatar;
    private TextView name;
    private Button new_comment;
    /**
     * Set in onCreate from the arguments; onActivityCreated, initData and onClick all dereference
     * or forward it, so the "KEY_RECORD" argument must be present.
     */
    private UserRecord mUserRecord;

    private DiscussAdapter mAdapter;
    /**
     * Holds the total reported by the server on the last successful load; a failed or null
     * response leaves the previous value.
     */
    private int mTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lRootView = inflater.inflate(R.layout.v_discuss, container, false);
        HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setText(getString(R.string.comment));
        lHeaderHolder.back.setVisibility(View.VISIBLE);

        avatarLayout = (LinearLayout) lRootView.findViewById(R.id.avatarLayout);

        new_comment = (Button) lRootView.findViewById(R.id.new_comment);
        new_comment.setOnClickListener(this);

        image_avatar = (ImageView) lRootView.findViewById(R.id.image_avatar);
        name = (TextView) lRootView.findViewById(R.id.name);

        mListView = (ListView) lRootView.findViewById(R.id.listview);

        // The adapter starts empty and keeps its own item list; initData changes that list in
        // place through getItems.
        mAdapter = new DiscussAdapter(getActivity(), new ArrayList<>());
        mListView.setAdapter(mAdapter);

        return lRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreate having already set mUserRecord, which Fragment lifecycle order
        // guarantees.
        name.setText(mUserRecord.getMusicName());

        ExUtils.loadImage(getActivity(), URLHelper.getAbsoluteUrl(mUserRecord.getHeadImg()), R.drawable.ic_avatar,
                image_avatar);

        initData();
    }

    private void initData() {
        // Runs from both onActivityCreated and onFragmentResume, so the list refreshes each time
        // this fragment becomes current again, for example after returning from the publish
        // screen.
        HttpHelper.getInstance().getFindDiscussList(mUserRecord.getRecordID(), new Callback<FindDiscussList>() {

            @Override
            public void onSuccess(FindDiscussList data) {
                // The dialog is dismissed before the null check, so it closes even when data is
                // null.
                dismissWaitingDialog();
                if (data != null) {
                    AppLogger.d("FindDiscussList data+" + data.toString());
                    // Clearing before addAll makes each load replace the list rather than append
                    // to it, so repeated resumes never duplicate comments.
                    mAdapter.getItems().clear();
                    mAdapter.getItems().addAll(data.getDiscussList());
                    mAdapter.notifyDataSetChanged();
                    mTotal = data.getTotal();
                }
            }

            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onFailed(String reason) {
                dismissWaitingDialog();
                showToast(R.string.get_data_failed);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExtra();
    }

    private void initExtra() {
        // getArguments() must be non-null here; onClick stores the record under this same key when
        // it opens the publish screen.
        mUserRecord = (UserRecord) getArguments().getSerializable("KEY_RECORD");
    }

    @Override
    protected int getFlag() {
        // "paihangbang" maps to PAI_HANG_BANG and "bisai" to BI_SAI, and a missing or other value
        // maps to WO. Each null check comes before equals, so an absent key yields WO rather than
        // an exception.
        return getArguments().getString("KEY_CLASS") != null
                && getArguments().getString("KEY_CLASS").equals("paihangbang") ? FragmentHelper.PAI_HANG_BANG
                : getArguments().getString("KEY_CLASS") != null
                        && getArguments().getString("KEY_CLASS").equals("bisai") ? FragmentHelper.BI_SAI
                        : FragmentHelper.WO;
    }

    @Override
    protected String getName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.new_comment:
            Bundle lBundle = new Bundle();
            lBundle.putSerializable("KEY_RECORD", mUserRecord);
            // Forwards the same flag and record, so the publish screen works on this record in the
            // same section.
            showFragment(getFlag(), getName(), FPublishDiscuss.class, lBundle);
            break;
        }
    }

    @Override
    public void onResume() {
        AppLogger.d("onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        AppLogger.d("onStart");
        super.onStart();
    }

    @Override
    public void onFragmentResume() {
        // The keyboard may still be open from a screen that took text input; new_comment supplies
        // the window token. initData then reloads the list.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(new_comment.getWindowToken(), 0);
        initData();
        super.onFragmentResume();
    }

}
