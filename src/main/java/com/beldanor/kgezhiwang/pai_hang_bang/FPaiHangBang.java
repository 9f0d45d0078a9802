/*
 * Shows four ranking lists (hot singers, best singers, hot records and best records) as pages of a
 * swipeable SuperViewPager, each page holding a ListView with its own adapter. onCreateView builds
 * the pages in a fixed order and binds each to a Type through initPagerView, then loads the first
 * page; the pager listener and onFragmentResume call initData for the page in view. initData
 * fetches a ranking over HttpRequest and hands the result to the matching adapter, with a waiting
 * dialog shown while the request runs. Tapping a singer opens FTaHome and tapping a record opens
 * FRecordPlayer, each given the tapped item in a Bundle.
 */
package com.beldanor.kgezhiwang.pai_hang_bang;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.RecordAdapter;
import com.beldanor.kgezhiwang.adapter.SingerRankAdapter;
import com.beldanor.kgezhiwang.custom_view.SuperViewPager;
import com.beldanor.kgezhiwang.custom_view.ViewPagerItem;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpRequest;
import com.obronia.common.http.model.UserRecord;
import com.obronia.common.http.response.FindBestRecordRank;
import com.obronia.common.http.response.FindBestUserRank;
import com.obronia.common.http.response.FindHotRecordRank;
import com.obronia.common.http.response.FindHotUserRank;
import com.obronia.common.user.model.User;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */
public class FPaiHangBang extends FPaiHangBangBase {

    /**
     * Names the four ranking pages; initPagerView and initData switch on it, and its order matches
     * pager pages 0 to 3 as built in onCreateView.
     */
    public enum Type {
        HOT_SINGER, BEST_SINGER, HOT_MUSIC, BEST_MUSIC
    }

    /**
     * Adapters for the four pages, created with empty lists in initPagerView and filled by
     * initData. The page listener reads their counts, so every page must pass through
     * initPagerView before that listener can fire.
     */
    private SingerRankAdapter mHotSingerRankAdapter;
    private RecordAdapter mHotRecordAdapter;
    private SingerRankAdapter mBestSingerRankAdapter;
    private RecordAdapter mBestRecordAdapter;

    /**
     * Pager holding the four pages; its last position decides which ranking onFragmentResume
     * reloads.
     */
    private SuperViewPager mSingVp;

    /**
     * initPagerView sets this to each page's list in turn, so after onCreateView it refers to the
     * last page handled, the best-records list; the listeners use their own view argument instead.
     */
    private ListView mListView;

    /**
     * Row limit for scroll loading: a page's onScroll asks for more rows only while the list holds
     * fewer rows than this.
     */
    int mTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the container
        // attaches it.
        View lSingView = inflater.inflate(R.layout.f_pai_hang_bang, container, false);
        mSingVp = (SuperViewPager) lSingView.findViewById(R.id.view_pager);

        // Page order here fixes the pager indexes used below: 0 hot singers, 1 best singers, 2 hot
        // records, 3 best records. Every page uses the same list layout, which must contain
        // R.id.listview for initPagerView.
        List<ViewPagerItem> mList = new ArrayList<ViewPagerItem>();
        mList.add(new ViewPagerItem(R.layout.sys_list_view_no_header, "最热K友"));
        mList.add(new ViewPagerItem(R.layout.sys_list_view_no_header, "最佳K友"));
        mList.add(new ViewPagerItem(R.layout.sys_list_view_no_header, "最热作品"));
        mList.add(new ViewPagerItem(R.layout.sys_list_view_no_header, "最佳作品"));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Picks the second setData argument by screen width: -2 when narrower than 700 pixels, 0
        // otherwise. For example, a 720-pixel-wide screen gets 0.
        if (metrics.widthPixels < 700) {
            mSingVp.setData(mList, -2);
        } else {
            mSingVp.setData(mList, 0);
        }

        // Each page view gets its adapter and listeners here, before the page listener is set,
        // because that listener reads the adapters' counts.
        initPagerView(mSingVp.getView(0), Type.HOT_SINGER);
        initPagerView(mSingVp.getView(1), Type.BEST_SINGER);
        initPagerView(mSingVp.getView(2), Type.HOT_MUSIC);
        initPagerView(mSingVp.getView(3), Type.BEST_MUSIC);
        mSingVp.setViewPagerListener(new SuperViewPager.ISuperViewPager() {
            @Override
            public void onPagerChanged(int index) {
                // Pages 0, 2 and 3 load only while their adapter is empty, so returning to a
                // filled page reuses its rows; page 1 requests again on every selection. Each
                // request asks for offset 0 and 24 rows.
                if (index == 0) {
                    if (mHotSingerRankAdapter.getCount() <= 0) {
                        initData(0, 24, Type.HOT_SINGER);
                    }
                } else if (index == 1) {
                    initData(0, 24, Type.BEST_SINGER);
                } else if (index == 2) {
                    if (mHotRecordAdapter.getCount() <= 0) {
                        initData(0, 24, Type.HOT_MUSIC);
                    }
                } else if (index == 3) {
                    if (mBestRecordAdapter.getCount() <= 0) {
                        initData(0, 24, Type.BEST_MUSIC);
                    }
                }
            }
        });

        // The header may be absent from the layout; initHeader checks for that.
        initHeader(lSingView);

        // Page 0 is shown first, so its ranking is fetched at creation; the other pages wait until
        // they are selected.
        initData(0, 24, Type.HOT_SINGER);

        return lSingView;
    }

    /**
     * Finds the page's list, creates the adapter for the given Type over an empty list, stores it
     * in the matching field, and attaches click and scroll listeners. The four cases differ only
     * in the adapter, the field, the target fragment and the Type passed to initData.
     */
    private void initPagerView(View lRootView, Type mType) {
        mListView = (ListView) lRootView.findViewById(R.id.listview);
        switch (mType) {
            case HOT_SINGER:
                // Both singer pages share SingerRankAdapter and differ only in this string: "hot"
                // here and "best" on the best-singers page.
                mHotSingerRankAdapter = new SingerRankAdapter(getActivity(), new ArrayList<>(0), "hot");
                mListView.setAdapter(mHotSingerRankAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle lBundle = new Bundle();
                        // Both singer pages pass the tapped adapter item under the same key
                        // "KEY_BESTSINGER" and open FTaHome with this fragment's flag and name.
                        lBundle.putSerializable("KEY_BESTSINGER", mHotSingerRankAdapter.getItem(position));
                        showFragment(getFlag(), getName(), FTaHome.class, lBundle);
                    }
                });
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // When scrolling stops, the list glides one row further. For example, with
                        // row 3 first visible it scrolls so that position 4 is shown; every page
                        // uses the same snap.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // 当停止滚动时
                            view.smoothScrollToPosition(view.getFirstVisiblePosition() + 1);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Loads more once the last row is on screen. With rows 20 to 23 visible
                        // out of 24, 20 + 4 == 24, and if mTotal exceeds 24, initData gets offset
                        // 24 and count 48 (24 current rows plus 24). An empty list never triggers
                        // it.
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0) &&
                                (totalItemCount < mTotal)) {
                            initData(totalItemCount, view.getCount() + 24, Type.HOT_SINGER);
                        }
                    }
                });
                break;
            case BEST_SINGER:
                mBestSingerRankAdapter = new SingerRankAdapter(getActivity(), new ArrayList<>(0), "best");
                mListView.setAdapter(mBestSingerRankAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle lBundle = new Bundle();
                        lBundle.putSerializable("KEY_BESTSINGER", mBestSingerRankAdapter.getItem(position));
                        showFragment(getFlag(), getName(), FTaHome.class, lBundle);
                    }
                });
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // 当停止滚动时
                            view.smoothScrollToPosition(view.getFirstVisiblePosition() + 1);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0) &&
                                (totalItemCount < mTotal)) {
                            initData(totalItemCount, view.getCount() + 24, Type.BEST_SINGER);
                        }
                    }
                });
                break;
            case HOT_MUSIC:
                mHotRecordAdapter = new RecordAdapter(getActivity(), new ArrayList<>(0));
                mListView.setAdapter(mHotRecordAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Logs the tapped record, then sends it under "KEY_RECORD" with
                        // "KEY_CLASS" set to "paihangbang" to FRecordPlayer; the best-records page
                        // does the same.
                        AppLogger.d(mHotRecordAdapter.getItem(position).toString());
                        Bundle lBundle = new Bundle();
                        lBundle.putSerializable("KEY_RECORD", mHotRecordAdapter.getItem(position));
                        lBundle.putString("KEY_CLASS", "paihangbang");
                        showFragment(getFlag(), getName(), FRecordPlayer.class, lBundle);
                    }
                });
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // 当停止滚动时
                            view.smoothScrollToPosition(view.getFirstVisiblePosition() + 1);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0) &&
                                (totalItemCount < mTotal)) {
                            initData(totalItemCount, view.getCount() + 24, Type.HOT_MUSIC);
                        }
                    }
                });
                break;
            case BEST_MUSIC:
                mBestRecordAdapter = new RecordAdapter(getActivity(), new ArrayList<>(0));
                mListView.setAdapter(mBestRecordAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AppLogger.d(mBestRecordAdapter.getItem(position).toString());
                        Bundle lBundle = new Bundle();
                        lBundle.putSerializable("KEY_RECORD", mBestRecordAdapter.getItem(position));
                        lBundle.putString("KEY_CLASS", "paihangbang");
                        showFragment(getFlag(), getName(), FRecordPlayer.class, lBundle);
                    }
                });
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // 当停止滚动时
                            view.smoothScrollToPosition(view.getFirstVisiblePosition() + 1);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0) &&
                                (totalItemCount < mTotal)) {
                            initData(totalItemCount, view.getCount() + 24, Type.BEST_MUSIC);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Shows the title text and the conn view, then hands conn to setConn. If getHeaderHolder
     * returns null, the header is left untouched.
     */
    private void initHeader(View rootView) {
        SGBaseFragment.HeaderHolder lHeaderHolder = getHeaderHolder(rootView);
        if (lHeaderHolder != null) {
            lHeaderHolder.title.setVisibility(View.VISIBLE);
            lHeaderHolder.title.setText(getString(R.string.sg_space));
            lHeaderHolder.conn.setVisibility(View.VISIBLE);
            setConn(lHeaderHolder.conn);
        }
    }

    /**
     * Starts an asynchronous ranking request for the given Type. Each callback shows the waiting
     * dialog on start and dismisses it on success or failure, so one dialog spans the request. On
     * success the returned list goes to the matching adapter's setItems.
     */
    private void initData(int offset, int count, Type mType) {
        switch (mType) {
            case HOT_SINGER:
                HttpRequest.getHotUserRank("user_findHotUserRank", new Callback<FindHotUserRank>() {
                    @Override
                    public void onStart() {
                        showWaitingDialog(R.string.common_waiting_loading);
                    }

                    @Override
                    public void onSuccess(FindHotUserRank data) {
                        dismissWaitingDialog();
                        List<User> userList = data.getUsers();
                        // A null or empty list is ignored, so the page keeps the rows it already
                        // shows instead of being blanked.
                        if (userList != null && userList.size() > 0) {
                            mHotSingerRankAdapter.setItems(userList);
                        }
                    }

                    @Override
                    public void onFailed(String reason) {
                        dismissWaitingDialog();
                        // A failure keeps the current rows and only shows a generic toast; the
                        // reason string is not displayed.
                        showToast(R.string.get_data_failed);
                    }
                });
                break;
            case BEST_SINGER:
                HttpRequest.getBestUserRank("user_findBestUserRank", new Callback<FindBestUserRank>() {
                    @Override
                    public void onStart() {
                        showWaitingDialog(R.string.common_waiting_loading);
                    }

                    @Override
                    public void onSuccess(FindBestUserRank data) {
                        dismissWaitingDialog();
                        List<User> userList = data.getUsers();
                        if (userList != null && userList.size() > 0) {
                            mBestSingerRankAdapter.setItems(userList);
                        }
                    }

                    @Override
                    public void onFailed(String reason) {
                        dismissWaitingDialog();
                        showToast(R.string.get_data_failed);
                    }
                });
                break;
            case HOT_MUSIC:
                HttpRequest.getHotRecordRank("record_findHotRecordRank", new Callback<FindHotRecordRank>() {
                    @Override
                    public void onStart() {
                        showWaitingDialog(R.string.common_waiting_loading);
                    }

                    @Override
                    public void onSuccess(FindHotRecordRank data) {
                        dismissWaitingDialog();
                        // Record responses expose their lists under different getters,
                        // getHotRecordList here and getBestRecordList below, while both singer
                        // responses use getUsers.
                        List<UserRecord> recordList = data.getHotRecordList();
                        if (recordList != null && recordList.size() > 0) {
                            mHotRecordAdapter.setItems(recordList);
                        }
                    }

                    @Override
                    public void onFailed(String reason) {
                        dismissWaitingDialog();
                        showToast(R.string.get_data_failed);
                    }
                });
                break;
            case BEST_MUSIC:
                HttpRequest.getBestRecordRank("record_findBestRecordRank", new Callback<FindBestRecordRank>() {
                    @Override
                    public void onStart() {
                        showWaitingDialog(R.string.common_waiting_loading);
                    }

                    @Override
                    public void onSuccess(FindBestRecordRank data) {
                        dismissWaitingDialog();
                        List<UserRecord> recordList = data.getBestRecordList();
                        if (recordList != null && recordList.size() > 0) {
                            mBestRecordAdapter.setItems(recordList);
                        }
                    }

                    @Override
                    public void onFailed(String reason) {
                        dismissWaitingDialog();
                        showToast(R.string.get_data_failed);
                    }
                });
                break;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Adds no handling of its own; every message goes to the superclass.
        return super.handleMessage(msg);
    }

    @Override
    public void onFragmentResume() {
        // Reloads the page the pager last showed, so returning to this fragment refreshes the
        // visible ranking even when its adapter already has rows. For example, position 2 fetches
        // hot records.
        int lastPosition = mSingVp.getmLastPosition();
        switch (lastPosition) {
            case 0:
                initData(0, 24, Type.HOT_SINGER);
                break;
            case 1:
                initData(0, 24, Type.BEST_SINGER);
                break;
            case 2:
                initData(0, 24, Type.HOT_MUSIC);
                break;
            case 3:
                initData(0, 24, Type.BEST_MUSIC);
                break;
            // Any position outside 0 to 3 falls back to the hot-singers page, the one shown at
            // creation.
            default:
                initData(0, 24, Type.HOT_SINGER);
                break;
        }

        // The superclass resume runs after the reload request has started.
        super.onFragmentResume();
    }
}
