/*
 * Shows the user's bookmarked songs in one list, loaded 24 at a time through MusicManager, and
 * lets the user clear all of them with one server call. onCreateView builds the header, the list
 * and the delete button, and onActivityCreated fetches the first page. The scroll listener then
 * asks for further pages, starting at the current adapter count, until it reaches mTotal, the
 * total reported by the last response. Each page is appended to the adapter's own item list, and a
 * successful delete-all empties that same list.
 */
package com.beldanor.kgezhiwang.sing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.RankListAdapter;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.PageCallback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.response.RemoveAllBookmark;
import com.obronia.common.music.MusicManager;
import com.obronia.common.music.model.Music;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class FFavoriteSongs extends SGBaseFragment {

    private ListView mListView;
    private RankListAdapter mAdapter;
    /**
     * Total bookmark count from the most recent page response. It stays 0 until the first response
     * arrives, so no further page can be requested before then.
     */
    private int mTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lRootView = inflater.inflate(R.layout.f_favorite_songs, container, false);
        HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setText(getString(R.string.favori));
        lHeaderHolder.back.setVisibility(View.VISIBLE);

        mListView = (ListView) lRootView.findViewById(R.id.listview);
        mAdapter = new RankListAdapter(getActivity(), new ArrayList<Music>(), "favor");
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Paging takes two steps. onScroll marks that the last loaded row is visible, and
        // onScrollStateChanged fetches only when scrolling then stops, so one scroll gesture leads
        // to at most one request.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The next page starts right after the loaded rows. With 24 rows shown and
                    // mTotal 50 this asks for offset 24, and a later call asks for offset 48 to
                    // get the last 2.
                    requestData(mAdapter.getCount(), 24);
                }
                // The flag is cleared after every state change, so a new onScroll must set it
                // again before another fetch can happen.
                isLastRow = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requiring totalItemCount below mTotal stops paging once everything is loaded; at
                // 50 of 50 rows the flag is not set.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && totalItemCount < mTotal)
                    isLastRow = true;
            }
        });
        Button button = (Button) lRootView.findViewById(R.id.delete_all);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeleteAll();
            }
        });
        return lRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page. Nothing is cleared first, so the result is added to whatever the
        // adapter already holds.
        requestData(0, 24);
    }

    /**
     * 删除所有
     */
    private void requestDeleteAll() {
        HttpHelper.getInstance().getRemoveAllBookmark(new Callback<RemoveAllBookmark>() {

            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onFailed(String reason) {
                showToast(R.string.delete_faild);
                dismissWaitingDialog();
            }

            @Override
            public void onSuccess(RemoveAllBookmark data) {
                // The list is emptied locally only when the response body is non-null. A null body
                // leaves the rows on screen, although the dialog still closes.
                if (data != null) {
                    mAdapter.getItems().clear();
                    mAdapter.notifyDataSetChanged();
                }
                dismissWaitingDialog();
            }
        });
    }

    /**
     * 查歌
     *
     * @param offset 起
     */
    private void requestData(final int offset, int count) {
        MusicManager.getInstance().requestFindBookmark(offset,
                count, new PageCallback<List<Music>>() {

                    @Override
                    public void onStart() {
                        showWaitingDialog(R.string.common_waiting_loading);
                    }

                    @Override
                    public void onSuccess(int typeID, int total, int offset, int count, List<Music> data) {
                        dismissWaitingDialog();
                        // The total is stored before the null check, so a response with no data
                        // still updates the limit the scroll listener uses.
                        mTotal = total;
                        if (data != null) {
                            AppLogger.d("FindBookmark success " + data.toString());
                            // Pages are appended in the order they arrive; the offset the server
                            // sends back is not used here.
                            mAdapter.getItems().addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(String reason) {
                        dismissWaitingDialog();
                    }
                });
    }

    @Override
    protected int getFlag() {
        return FragmentHelper.DIAN_CHANG;
    }

    @Override
    protected String getName() {
        return null;
    }
}
