/*
 * Pages through a fixed list of prebuilt Views. Each page object is the View itself, added to the
 * container when shown and removed when the pager drops it. The list is held by reference, so
 * changes to it need notifyDataSetChanged.
 */
package com.beldanor.kgezhiwang;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 显示给定View页面的PagerAdapter
 */
public class SGViewPagerAdapter extends PagerAdapter {
    private List<View> mList;

    public SGViewPagerAdapter(List<View> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View lView = mList.get(position);
        container.addView(lView);
        return lView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
