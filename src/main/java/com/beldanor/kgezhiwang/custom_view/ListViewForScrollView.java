/*
 * ListView that reports a height covering all of its rows, so a scrolling parent can hold it at
 * full length.
 */
package com.beldanor.kgezhiwang.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView, 测量出全部行的高度
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size must fit in the 30 bits below the mode bits, so Integer.MAX_VALUE >> 2
        // (536870911) serves as an effectively unbounded AT_MOST limit.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
