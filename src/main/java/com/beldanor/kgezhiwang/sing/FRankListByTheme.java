/*
 * Shows a ranking list split into one pager page per music category. initLabelData fetches the
 * categories from MusicManager, adds one page per category, calls initLabelDataOk and then
 * installs a scroll listener for paging. When a page is selected, its category id and position are
 * stored and the first 24 songs are requested; later pages use the adapter's current count as the
 * offset. The fields id, mPosition and mTotal are shared by every request and scroll check, so a
 * page must be selected before requestData has a category to query.
 */
package com.beldanor.kgezhiwang.sing;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.RankListAdapter;
import com.beldanor.kgezhiwang.custom_view.ViewPagerItem;
import com.obronia.common.Callback;
import com.obronia.common.PageCallback;
import com.obronia.common.music.MusicManager;
import com.obronia.common.music.model.Music;
import com.obronia.common.music.model.MusicType;
import com.obronia.kit.debug.AppLogger;

import java.util.List;

/**
 * 按主题分类的排行榜
 */
public class FRankListByTheme extends FRankListBase<Music> {

    /**
     * Category id of the last selected page, sent by requestData as the filter; it stays 0 until
     * onPageChanged runs.
     */
    int id;
    /**
     * Total song count the server reported for the current page; the scroll listener only arms a
     * further load while fewer rows than this are shown.
     */
    int mTotal;
    int mPosition;
    /**
     * Categories in pager order, so a page position indexes straight into it; it is null until the
     * category request succeeds.
     */
    private List<MusicType> mData;

    @Override
    public ViewPagerListener createViewPagerListener() {
        return new ViewPagerListener() {
            @Override
            public void onPageChanged(int position, ListView listView, BaseAdapter adapter, List<Music> data) {
                showWaitingDialog(R.string.geting_data);
                // The position maps to mData because onSuccess added one pager item per category
                // in the same order as the list.
                id = mData.get(position).getId();
                mPosition = position;
                // Loads the first page, 24 songs from offset 0.
                requestData(0, 24);
            }
        };
    }

    @Override
    protected void onCreate() {

    }

    @Override
    protected void initHeader(SGBaseFragment.HeaderHolder titleHeader) {
    }

    @Override
    protected void initLabelData(final List<ViewPagerItem> list) {

        MusicManager.getInstance().requestFindMusicType(new Callback<List<MusicType>>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.geting_data);
            }

            @Override
            public void onSuccess(List<MusicType> data) {

                dismissWaitingDialog();
                mData = data;
                AppLogger.d("data = " + data);
                for (MusicType musicType : data) {
                    list.add(new ViewPagerItem(R.layout.v_rank_list_view, musicType.getName(), RankListAdapter.class));
                }

                // Called only after every category page has been added to list.
                initLabelDataOk();
                setOnScrollListener(new IOnScrollListener() {
                    // Set by onScroll when the last row is visible and more rows exist, then read
                    // and cleared by the next scroll-state change.
                    boolean isLastRow = false;

                    @Override
                    public void onScrollStateChanged(BaseAdapter adapter, int scrollState) {
                        if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // The next page starts at the number of rows already shown: with 24
                            // rows and a total of 60, this asks for offset 24, limit 24.
                            requestData(adapter.getCount(), 24);
                        }
                        // Cleared on every state change, so reaching the bottom triggers at most
                        // one load until onScroll sets it again.
                        isLastRow = false;
                    }

                    @Override
                    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                            if (totalItemCount < mTotal) {
                                isLastRow = true;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                dismissWaitingDialog();
                showToast(R.string.get_data_failed);
            }
        });
    }

    private void requestData(final int offset, final int limit) {
        // mPosition can change before the reply arrives if the user swipes to another page, so the
        // page is captured now.
        final int lPosition = mPosition; // 结果写回发起请求的那一页
        MusicManager.getInstance().requestFindMusicByType(id, offset, limit, new PageCallback<List<Music>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int id, int total, int offset, int limit, List<Music> data) {
                dismissWaitingDialog();
                AppLogger.d("data = " + data);
                // A late reply from a page the user has left does not change the total that the
                // scroll check uses for the current page.
                if (lPosition == mPosition)
                    mTotal = total;
                refreshData(lPosition, offset, data);
            }

            @Override
            public void onFailed(String message) {
                dismissWaitingDialog();
                showToast(R.string.get_data_failed);
            }
        });
    }
}
