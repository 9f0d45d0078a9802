/*
 * Shows one pager tab for each singer type fetched from SingerManager, and each tab holds a paged
 * list of singers. The tabs use RankListBySingerAdapter, and tapping a singer opens FSongs with
 * that singer's id, name and image URL. Each page change stores the type id and page index in id
 * and mPosition before loading offset 0. Scrolling to the end of a page then loads 24 more singers
 * until mTotal is reached.
 */
package com.beldanor.kgezhiwang.sing;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.adapter.RankListBySingerAdapter;
import com.beldanor.kgezhiwang.custom_view.ViewPagerItem;
import com.obronia.common.Callback;
import com.obronia.common.PageCallback;
import com.obronia.common.singer.SingerManager;
import com.obronia.common.singer.model.Singer;
import com.obronia.common.singer.model.SingerType;
import com.obronia.kit.debug.AppLogger;

import java.util.List;

public class FRankListBySinger extends FRankListBase<Singer> {

    private List<SingerType> mData;
    /**
     * State for the visible page: its singer type id, its reported total, and its pager index. All
     * tabs share these fields.
     */
    int id, mTotal, mPosition;

    @Override
    protected void initLabelData(final List<ViewPagerItem> aList) {
        // The dialog is shown before the request starts and is closed in both result callbacks.
        showWaitingDialog(R.string.geting_data);
        SingerManager.getInstance().requestFindSingerType(new Callback<List<SingerType>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<SingerType> data) {
                dismissWaitingDialog();
                mData = data;
                AppLogger.d("data = " + data);
                for (SingerType lSingerType : data)
                    aList.add(new ViewPagerItem(R.layout.v_rank_list_view, lSingerType.getName(), RankListBySingerAdapter.class));
                initLabelDataOk();
                // Both listeners are attached only after initLabelDataOk, because they reach only
                // list views that already exist.
                setOnItemClickListener(new IOnItemClickListener() {
                    @Override
                    public void onItemClick(int aViewPosition, int position, Object aItem) {
                        // The cast holds because every tab's backing list holds Singer objects.
                        Singer lSinger = (Singer) aItem;
                        Bundle lBundle = new Bundle();
                        lBundle.putInt("KEY_ID", lSinger.getId());
                        lBundle.putString("KEY_NAME", lSinger.getName());
                        lBundle.putString("KEY_HEADIMG", lSinger.getImageUrl());
                        // Opens the song list in the same fragment flag and name as this screen,
                        // with the singer details in the bundle.
                        showFragment(getFlag(), getName(), FSongs.class, lBundle);
                    }
                });
                setOnScrollListener(new IOnScrollListener() {
                    boolean isLastRow = false;

                    @Override
                    public void onScrollStateChanged(BaseAdapter lBaseAdapter, int scrollState) {
                        if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                            requestData(lBaseAdapter.getCount(), 24);
                        isLastRow = false;
                    }

                    @Override
                    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Paging stops when totalItemCount reaches mTotal for the visible page.
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && totalItemCount < mTotal)
                            isLastRow = true;
                    }
                });
            }

            @Override
            public void onFailed(String reason) {
                dismissWaitingDialog();
                showToast(R.string.get_data_failed);
            }

        });
    }

    @Override
    protected void initHeader(HeaderHolder aHeaderHolder) {
    }

    @Override
    protected void onCreate() {
    }

    @Override
    public ViewPagerListener createViewPagerListener() {
        return new ViewPagerListener() {
            @Override
            public void onPageChanged(int position, ListView aListView, BaseAdapter aRankListAdapter, List<Singer> lList) {
                showWaitingDialog(R.string.geting_data);
                // The position indexes mData in the same order in which the tabs were added.
                id = mData.get(position).getId();
                mPosition = position;
                requestData(0, 24);
            }
        };
    }

    /**
     * 查歌手
     *
     * @param offset 起
     */
    protected void requestData(final int offset, int count) {
        final int lPosition = mPosition; // 结果写回发起请求的那一页
        SingerManager.getInstance().requestFindSingerByType(id, offset,
                count, new PageCallback<List<Singer>>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int typeID, int total, int offset, int count, List<Singer> data) {
                        dismissWaitingDialog();
                        AppLogger.d("data = " + data);
                        // Only a reply for the page that is still visible updates mTotal.
                        if (lPosition == mPosition)
                            mTotal = total;
                        // The reply is written into the page that sent the request, using the
                        // server's offset to choose between replacing and appending.
                        refreshData(lPosition, offset, data);
                    }

                    @Override
                    public void onFailed(String reason) {
                        dismissWaitingDialog();
                        showToast(R.string.get_data_failed);
                    }
                });
    }
}
