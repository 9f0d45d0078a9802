/*
 * Fragment listing a user's fans. It inflates a shared list layout with a back button and title
 * and fills a FansAdapter from HttpHelper.getFindFriends using the KEY_ID argument. Tapping a row
 * opens FFocusHome for that user. The module flag it reports depends on whether KEY_CLASS is
 * "paihangbang". When the view is destroyed it cancels Picasso loads on the visible avatars.
 */
package com.beldanor.kgezhiwang.wo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.FansAdapter;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.response.FindFocusUsers;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的粉丝
 */
public class FFans extends SGBaseFragment {
    private FansAdapter mAdapter;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lRootView = inflater.inflate(R.layout.sys_list_view, container, false);
        HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
        lHeaderHolder.back.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setText(getString(R.string.fans));

        mListView = (ListView) lRootView.findViewById(R.id.list_view);
        mAdapter = new FansAdapter(getActivity(), new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // finish runs once on every tap and a second time when KEY_TITLE equals
                // "FFocusHome", so how many pages close depends on how this list was opened.
                finish();
                if (getArguments().getString("KEY_TITLE")!=null&&getArguments().getString("KEY_TITLE").equals("FFocusHome")) {
                    finish();
                }
                Bundle lBundle = new Bundle();
                // The ranking marker is forwarded so the next page receives the same KEY_CLASS
                // this list got.
                if (getArguments().getString("KEY_CLASS")!=null&&getArguments().getString("KEY_CLASS").equals("paihangbang")){
                    lBundle.putString("KEY_CLASS", "paihangbang");
                }
                // The adapter item must be Serializable at runtime, or this cast throws
                // ClassCastException.
                lBundle.putSerializable("KEY_USERFOCUS", (Serializable) mAdapter.getItem(position));
                // getFlag and getName come from this fragment, so the new page goes into the same
                // module stack.
                showFragment(getFlag(), getName(), FFocusHome.class, lBundle);
            }
        });
        return lRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is repeated each time the activity is created, and results are appended to
        // existing items rather than replacing them.
        initData();
    }

    private void initData() {
        HttpHelper.getInstance().getFindFriends(getArguments().getInt("KEY_ID"), new Callback<FindFocusUsers>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(FindFocusUsers data) {
                dismissWaitingDialog();
                // A null response leaves the list unchanged; otherwise users are appended to
                // whatever the adapter already holds.
                if (data != null) {
                    mAdapter.getItems().addAll(data.getUsers());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String reason) {
                // A failure only closes the dialog; the reason is not shown.
                dismissWaitingDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearAdapterReference();
    }

    /**
     * 清理Picasso的图片引用
     */
    private void clearAdapterReference() {
        // getCount is the adapter's item count, but getChildAt indexes only rows currently
        // attached, so indexes past those return null and are skipped.
        int listItems = mListView.getCount();
        for (int index = 0; index < listItems; ++index) {
            View v = mListView.getChildAt(index);
            if (v != null) {
                ImageView img = (ImageView) v.findViewById(R.id.image_avatar);
                // Rows may use either avatar id; clearPicassoReference ignores a null result.
                if (img == null) {
                    img = (ImageView) v.findViewById(R.id.icon_avatar);
                }
                ExUtils.clearPicassoReference(img);
            }

        }
    }

    @Override
    protected int getFlag() {
        // KEY_CLASS "paihangbang" maps to PAI_HANG_BANG (1); any other value, including a missing
        // one, maps to WO (2).
        return  getArguments().getString("KEY_CLASS")!=null&&getArguments().getString("KEY_CLASS").equals("paihangbang")? FragmentHelper.PAI_HANG_BANG:FragmentHelper.WO;
    }

    @Override
    protected String getName() {
        // Passed as the name argument when this fragment opens FFocusHome.
        return "\u59e3\u65c7\u798c";
    }
}
