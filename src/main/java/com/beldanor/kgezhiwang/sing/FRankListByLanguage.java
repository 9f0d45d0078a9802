/*
 * Shows one pager tab for each language fetched from MusicManager, and each tab holds a paged list
 * of songs in that language. The language list becomes ViewPagerItems and initLabelDataOk builds
 * the pages. On each page change, the language id and page index go into id and mPosition, which
 * requestData reads before fetching from offset 0. Scrolling to the end of a page loads the next
 * 24 songs from that page's current count until mTotal is reached.
 */
package com.beldanor.kgezhiwang.sing;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.adapter.RankListAdapter;
import com.beldanor.kgezhiwang.custom_view.ViewPagerItem;
import com.obronia.common.Callback;
import com.obronia.common.PageCallback;
import com.obronia.common.music.MusicManager;
import com.obronia.common.music.model.Language;
import com.obronia.common.music.model.Music;
import com.obronia.kit.debug.AppLogger;

import java.util.List;

public class FRankListByLanguage extends FRankListBase<Music> {

    private List<Language> mData;
    /**
     * State for the visible page: its language id, its reported total, and its pager index. All
     * tabs share these fields.
     */
    int id, mTotal, mPosition;

    @Override
    protected void initLabelData(final List<ViewPagerItem> aList) {
        // The waiting dialog is shown before the request is sent, so both onSuccess and onFailed
        // must close it.
        showWaitingDialog(R.string.geting_data);
        MusicManager.getInstance().requestFindLanguage(new Callback<List<Language>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<Language> data) {
                dismissWaitingDialog();
                mData = data;
                AppLogger.d("data = " + data);
                // The tab order follows the order of mData, which onPageChanged relies on when it
                // maps a position to a language.
                for (Language lLanguage : data)
                    aList.add(new ViewPagerItem(R.layout.v_rank_list_view, lLanguage.getName(), RankListAdapter.class));
                initLabelDataOk();
                // Registered after initLabelDataOk so that the list views it attaches to have been
                // created.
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
            public void onPageChanged(int position, ListView aListView, BaseAdapter aRankListAdapter, List<Music> lList) {
                showWaitingDialog(R.string.geting_data);
                // Setting id and mPosition before requestData makes the new request target this
                // language and this page.
                id = mData.get(position).getId();
                mPosition = position;
                requestData(0, 24);
            }
        };
    }

    /**
     * 查歌
     *
     * @param offset 起
     */
    private void requestData(final int offset, int count) {
        final int lPosition = mPosition; // 结果写回发起请求的那一页
        MusicManager.getInstance().requestFindMusicByLanguage(id, offset,
                count, new PageCallback<List<Music>>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int typeID, int total, int offset, int count, List<Music> data) {
                        dismissWaitingDialog();
                        AppLogger.d("data = " + data);
                        // A late reply for a page the user has left does not change mTotal, which
                        // follows the visible page.
                        if (lPosition == mPosition)
                            mTotal = total;
                        // The server's offset decides between replacing the rows (offset 0) and
                        // appending to them.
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
