/*
 * Shows one singer's songs. The avatar and name come from the fragment arguments KEY_HEADIMG and
 * KEY_NAME, and KEY_ID picks the singer that MusicManager is asked about. Songs load in pages of
 * 24: the first page on creation, and each further page when scrolling stops at the last loaded
 * row while fewer songs are loaded than the server's total. Responses with offset 0 replace the
 * adapter's items, and all others append to them.
 */
package com.beldanor.kgezhiwang.sing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.adapter.RankListAdapter;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.obronia.common.PageCallback;
import com.obronia.common.http.URLHelper;
import com.obronia.common.music.MusicManager;
import com.obronia.common.music.model.Music;

import java.util.ArrayList;
import java.util.List;

public class FSongs extends FSingBase {
    /**
     * Singer id from the arguments, sent with every page request.
     */
    int id;
    private ImageView image_avatar;
    /**
     * Total reported by the latest response; it stays 0 until the first reply, so onScroll cannot
     * flag more rows before then.
     */
    int mTotal;
    private TextView name;
    private View mRootView;
    private RankListAdapter mRankListAdapter;
    private ListView lListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.f_songs, container, false);
        initHeader(getHeaderHolder(mRootView));
        image_avatar = (ImageView) mRootView.findViewById(R.id.image_avatar);
        ExUtils.loadImage(getActivity(), URLHelper.getAbsoluteUrl(getArguments().getString("KEY_HEADIMG")),
                R.drawable.ic_avatar, image_avatar);
        name = (TextView) mRootView.findViewById(R.id.name);
        name.setText(getArguments().getString("KEY_NAME"));
        id = getArguments().getInt("KEY_ID");
        lListView = (ListView) mRootView.findViewById(R.id.listview);
        mRankListAdapter = new RankListAdapter(getActivity(), new ArrayList<Music>(0), "");
        lListView.setAdapter(mRankListAdapter);
        lListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll sets this when the last loaded row is visible and more rows remain;
            // onScrollStateChanged acts on it only once scrolling goes idle, then clears it. For
            // example, with 24 loaded, a total of 50 and the last row visible, stopping requests
            // offset 24 with count 24.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    requestData(mRankListAdapter.getCount(), 24);
                }
                isLastRow = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount > 0 keeps an empty list from triggering a load, and
                // totalItemCount < mTotal stops paging once everything is loaded.
                if ((firstVisibleItem + visibleItemCount == mRankListAdapter.getCount()) && (totalItemCount > 0)
                        && (totalItemCount < mTotal)) {
                    isLastRow = true;
                }
            }
        });


        requestData(0, 24);

        return mRootView;
    }

    /**
     * The offset is the adapter's current item count, so each page continues where the previous
     * one ended.
     */
    private void requestData(final int offset, int count) {
        MusicManager.getInstance().requestFindMusicBySinger(id, offset, count, new PageCallback<List<Music>>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.geting_data);
            }

            @Override
            public void onSuccess(int typeID, int total, int offset, int count, List<Music> data) {
                dismissWaitingDialog();
                mTotal = total;
                // Uses the offset reported in the response; offset 0 clears existing items so a
                // reload does not duplicate songs.
                if (offset == 0) {
                    mRankListAdapter.getItems().clear();
                }
                if (data != null) {
                    mRankListAdapter.getItems().addAll(data);
                    mRankListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String reason) {
                dismissWaitingDialog();
                showToast(R.string.get_data_failed);//显示获取歌手失败
            }
        });
    }

    /**
     * Shows the back button and the singer title.
     */
    private void initHeader(HeaderHolder lHeaderHolder) {
        lHeaderHolder.back.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setText(R.string.geshou);
    }
}
