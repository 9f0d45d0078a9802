/*
 * Base fragment for tabbed lists: a SuperViewPager with one ListView per tab, each fed by an
 * adapter built by reflection over its own data list. onCreateView sets up the header and calls
 * initLabelData. The subclass calls initLabelDataOk once its tab labels are known; that builds the
 * pages, installs the listener from createViewPagerListener, fires page 0 and then calls onCreate.
 * mBaseListViews, mBaseAdapters and lBaseDatas are parallel lists indexed by tab position, and
 * refreshData writes into them by that index.
 */
package com.beldanor.kgezhiwang.sing;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.custom_view.SuperViewPager;
import com.beldanor.kgezhiwang.custom_view.ViewPagerItem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class FRankListBase<T> extends FSingBase {

    private View mRootView;
    private SuperViewPager mBaseSingVp;
    private List<ListView> mBaseListViews;
    /**
     * Holds the same list objects that were handed to each adapter, so changing an entry here and
     * calling notifyDataSetChanged updates that tab's rows.
     */
    private List<List<T>> lBaseDatas;
    private List<BaseAdapter> mBaseAdapters;
    private List<ViewPagerItem> mBaseItems;
    private ViewPagerListener mBaseViewPagerListener;

    protected abstract void onCreate();

    protected abstract void initHeader(HeaderHolder aHeaderHolder);

    protected abstract void initLabelData(List<ViewPagerItem> aList);

    @Override
    protected boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.f_rank_list, container, false);
        mBaseSingVp = (SuperViewPager) mRootView.findViewById(R.id.view_pager);
        lBaseDatas = new ArrayList<List<T>>();
        mBaseAdapters = new ArrayList<BaseAdapter>();
        mBaseItems = new ArrayList<ViewPagerItem>();
        mBaseListViews = new ArrayList<ListView>();
        SGBaseFragment.HeaderHolder lHeaderHolder = getHeaderHolder(mRootView);
        lHeaderHolder.back.setVisibility(View.VISIBLE);
        lHeaderHolder.conn.setVisibility(View.VISIBLE);
        setConn(lHeaderHolder.conn);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        // getArguments must return a bundle. The title is a string resource id stored under
        // KEY_TITLE, with R.string.none as the fallback.
        lHeaderHolder.title.setText(getArguments().getInt("KEY_TITLE", R.string.none));
        initHeader(lHeaderHolder);
        // Subclasses fill mBaseItems, possibly later from a callback, and signal that they are
        // done by calling initLabelDataOk.
        initLabelData(mBaseItems);
        return mRootView;
    }

    /**
     * Applies only to list views that exist when it is called, so it must follow
     * initRankListViews. A null listener changes nothing.
     */
    public void setOnItemClickListener(final IOnItemClickListener iOnItemClickListener) {
        if (iOnItemClickListener != null)
            for (int i = 0; i < mBaseListViews.size(); i++) {
                // Copied into a final local so that each listener reports its own tab index.
                final int index = i;
                ListView lListView = mBaseListViews.get(i);
                lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // The item is read from the tab's backing list, which matches the
                        // adapter's rows because they share that list.
                        iOnItemClickListener.onItemClick(index, position, lBaseDatas.get(index).get(position));
                    }
                });
            }
    }

    public void setOnScrollListener(final IOnScrollListener iOnScrollListener) {
        if (iOnScrollListener != null)
            for (int i = 0; i < mBaseListViews.size(); i++) {
                ListView lListView = mBaseListViews.get(i);
                // The adapter is passed on so the callback can use its count as the next paging
                // offset.
                final BaseAdapter lBaseAdapter = mBaseAdapters.get(i);
                lListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        iOnScrollListener.onScrollStateChanged(lBaseAdapter, scrollState);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        iOnScrollListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                });
            }
    }

    public abstract ViewPagerListener createViewPagerListener();

    /**
     * Posts the page setup to the UI thread because it touches the pager and its list views. For
     * example, four tabs on a screen 600 pixels wide pass -2 to setData, but on a screen 1080
     * pixels wide they pass 0.
     */
    protected void initLabelDataOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Narrow screens fit fewer tabs before the pager needs its scrolling mode
                if (getResources().getDisplayMetrics().widthPixels < 700)
                    mBaseSingVp.setData(mBaseItems, mBaseItems.size() <= 3 ? 0 : -2);
                else
                    mBaseSingVp.setData(mBaseItems, mBaseItems.size() <= 4 ? 0 : -2);
                // setData runs first because the pages must exist in the pager before their list
                // views are looked up.
                initRankListViews();
                mBaseViewPagerListener = createViewPagerListener();
                mBaseSingVp.setViewPagerListener(mBaseViewPagerListener);
                // Page 0 gets its first load directly here rather than waiting for a page change.
                if (mBaseViewPagerListener != null)
                    mBaseViewPagerListener.onPagerChanged(0);
                // onCreate runs last, after the load of the first page has been started.
                onCreate();
            }
        });
    }

    /**
     * An offset of 0 marks a fresh load and replaces the tab's rows; any other offset appends. Any
     * exception, such as a position with no tab yet, is printed and the update is skipped.
     */
    protected void refreshData(int position, int offset, List<T> lList) {
        try {
            if (0 == offset)
                lBaseDatas.get(position).clear();
            lBaseDatas.get(position).addAll(lList);
            mBaseAdapters.get(position).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRankListViews() {
        BaseAdapter lRankListAdapter = null;
        for (int i = 0; i < mBaseItems.size(); i++) {
            List<T> lList = new ArrayList<T>();
            try {
                // Each adapter class needs a public constructor taking (Context, List, String),
                // because getConstructor finds only public constructors.
                Constructor<? extends BaseAdapter> constructor = mBaseItems.get(i).getAdapter().getConstructor(Context.class, List.class, String.class);
                // The empty list passed here is the same object that is stored in lBaseDatas
                // below.
                lRankListAdapter = constructor.newInstance(getActivity(), lList, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListView lListView = (ListView) mBaseSingVp.getView(i).findViewById(R.id.v_rank_list_list_view);
            lListView.setAdapter(lRankListAdapter);
            // All three lists grow together, so index i always refers to tab i.
            mBaseListViews.add(lListView);
            mBaseAdapters.add(lRankListAdapter);
            lBaseDatas.add(lList);
        }
    }

    /**
     * Returns the pager's child at that index, which is found directly rather than through getView
     * as in initRankListViews.
     */
    protected View getPagerView(int position) {
        return mBaseSingVp.getChildAt(position);
    }

    protected abstract class ViewPagerListener implements SuperViewPager.ISuperViewPager {

        @Override
        public void onPagerChanged(int position) {
            // Turns a page index into the matching entries of the three parallel lists.
            onPageChanged(position, mBaseListViews.get(position), mBaseAdapters.get(position), lBaseDatas.get(position));
        }

        public abstract void onPageChanged(int position, ListView aListView, BaseAdapter aRankListAdapter, List<T> lList);
    }

    /**
     * Scroll callbacks for each tab. State changes also receive that tab's adapter.
     */
    public interface IOnScrollListener {
        void onScrollStateChanged(BaseAdapter lBaseAdapter, int scrollState);

        void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface IOnItemClickListener {
        void onItemClick(int aViewPosition, int position, Object aItem);
    }
}
