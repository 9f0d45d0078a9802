/*
 * Builds a tab strip above a ViewPager. A horizontally scrollable row of text tabs sits over a
 * sliding highlight bar (mTextFlag), and the pages fill the space beneath. setData inflates one
 * page and one tab per item and sizes the tabs. After layout, it records each tab's starting x in
 * mTextStart. Tab clicks and page swipes both use those offsets to animate the bar, and a page
 * change also recolours the tabs, scrolls the strip and notifies the optional ISuperViewPager.
 */
package com.beldanor.kgezhiwang.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGViewPagerAdapter;
import com.obronia.kit.ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SuperViewPager extends LinearLayout {
	private Context mContext;
	/**
	 * Zero means the screen width is divided evenly among the tabs; -2 and -1 equal the platform's
	 * WRAP_CONTENT and MATCH_PARENT values.
	 */
	public static final int WIDTH_AUTO_SPLIT = 0;
	public static final int WIDTH_WRAP_CONTENT = -2;
	public static final int WIDTH_MATCH_PARENT = -1;
	private HorizontalScrollView mTextScroll;
	private LinearLayout mTextContainer;
	private TextView mTextFlag;
	private ViewPager mViewPager;
	private List<View> mViewPagerList;
	private List<View> mTextViewList;
	private int mWidth = WIDTH_AUTO_SPLIT;
	private int[] mTextStart;
	private int mLastPosition = 0;
	private int screenWidth;

	public SuperViewPager(Context context) {
		super(context);
		init(context);
	}

	public SuperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setViewPagerListener(ISuperViewPager iSuperViewPager) {
		this.iSuperViewPager = iSuperViewPager;
	}

	public interface ISuperViewPager {
		public void onPagerChanged(int position);
	}

	private ISuperViewPager iSuperViewPager;

	private void init(Context context) {
		mContext = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		setOrientation(VERTICAL);
		// ************************************* 上面 ****************************************
		mTextScroll = new HorizontalScrollView(context);
		mTextScroll.setHorizontalScrollBarEnabled(false);
		mTextScroll.setHorizontalFadingEdgeEnabled(false);
		RelativeLayout lTempLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lTempLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lTempLayout.setLayoutParams(lTempLayoutParams);
		LayoutParams lTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTextContainer = new LinearLayout(context);
		mTextContainer.setLayoutParams(lTextParams);
		// A fixed id lets the flag be placed with ALIGN_BOTTOM against the tab container inside
		// the RelativeLayout.
		mTextContainer.setId(5987498);
		mTextFlag = new TextView(context);
		mTextFlag.setTextColor(Color.WHITE);
		mTextFlag.setSingleLine(true);
		// mWidth is still WIDTH_AUTO_SPLIT at this point, so the centre branch is the one taken;
		// setData can switch it later.
		if (mWidth == WIDTH_WRAP_CONTENT) {
			mTextFlag.setGravity(Gravity.LEFT);
		} else {
			mTextFlag.setGravity(Gravity.CENTER);
		}
		mTextFlag.setTextSize(20);
		RelativeLayout.LayoutParams lTextFlagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				ViewHelper.dp2px(mContext, 40));
		lTextFlagParams.addRule(RelativeLayout.ALIGN_BOTTOM, 5987498);
		mTextFlag.setLayoutParams(lTextFlagParams);
		lTempLayout.addView(mTextContainer);
		lTempLayout.addView(mTextFlag);
		mTextScroll.addView(lTempLayout);
		addView(mTextScroll);
		// ****************************************** 下面 *********************************************
		LayoutParams lVPParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewPager = new ViewPager(context);
		mViewPager.setLayoutParams(lVPParams);
		addView(mViewPager);

		mViewPagerList = new ArrayList<View>();
		mTextViewList = new ArrayList<View>();

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Resets every tab to grey on black, then marks the selected one.
				for (int i = 0; i < mTextViewList.size(); i++) {
					((TextView) mTextViewList.get(i).findViewById(R.id.text)).setTextColor(Color.parseColor("#adadad"));
					((TextView) mTextViewList.get(i).findViewById(R.id.text)).setBackgroundColor(Color.BLACK);
				}
				((TextView) mTextViewList.get(position).findViewById(R.id.text)).setTextColor(Color.WHITE);
				((TextView) mTextViewList.get(position).findViewById(R.id.text)).setBackgroundResource(R.drawable.top_btn_press);
				// keep the selected tab centred in the scroll strip
				mTextScroll.smoothScrollTo(mTextStart[position] - (screenWidth - mWidth) / 2, 0);
				// Slides the bar from the previous tab's start to the new one; setFillAfter keeps
				// it there once the animation ends.
				Animation lAnim = new TranslateAnimation(mTextStart[mLastPosition], mTextStart[position], 0, 0);
				lAnim.setDuration(200);
				lAnim.setFillAfter(true);
				mTextFlag.startAnimation(lAnim);
				mLastPosition = position;
				if (iSuperViewPager != null) {
					iSuperViewPager.onPagerChanged(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public View getView(int position) {
		return mViewPagerList.get(position);
	}

	/**
	 * Replaces all pages and tabs. A null list leaves everything unchanged.
	 */
	public void setData(List<ViewPagerItem> aList, int aWidth) {
		if (aList == null)
			return;
		mViewPagerList.clear();
		mTextViewList.clear();
		mTextContainer.removeAllViews();
		View lView = null;
		int len = aList.size();
		boolean lAutoSplit = aWidth == WIDTH_AUTO_SPLIT;
		if (lAutoSplit) {
			// For example, 1080 px and 4 items give tabs 270 px wide.
			aWidth = screenWidth / len;
		}
		mWidth = aWidth;
		LayoutParams lTextItemParams = new LayoutParams(aWidth, ViewHelper.dp2px(mContext, 40));
		lTextItemParams.gravity = Gravity.CENTER;
		ViewPagerItem lViewPagerItem;
		for (int i = 0; i < len; i++) {
			lViewPagerItem = aList.get(i);
			// Null entries are skipped, yet they still count in len for the width split.
			if (lViewPagerItem == null)
				continue;
			if (i == len - 1 && lAutoSplit) {
				// 最后一个标签单独取剩余宽度, 其余标签共用的参数不变
				lTextItemParams = new LayoutParams(screenWidth - (len - 1) * aWidth, ViewHelper.dp2px(mContext, 40));
				lTextItemParams.gravity = Gravity.CENTER;
			}
			mViewPagerList.add(View.inflate(mContext, lViewPagerItem.getLayoutResId(), null));
			lView = View.inflate(mContext, R.layout.super_view_pager_text_item, null);
			// Each tab's listener captures its own index, which selects the matching page on
			// click.
			lView.setTag(i);
			lView.setOnClickListener(new COnClickListener(i));
			TextView lTextView = (TextView) lView.findViewById(R.id.text);
			lTextView.setText(lViewPagerItem.getTextName());
			lView.setLayoutParams(lTextItemParams);
			mTextViewList.add(lView);
			mTextContainer.addView(lView);
		}

		if (aWidth == WIDTH_WRAP_CONTENT) {
			mTextFlag.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		// The bar is as wide as one tab.
		mTextFlag.setWidth(aWidth);
		// tab start offsets are only known after layout
		lView.post(new Runnable() {
			@Override
			public void run() {
				int len = mTextContainer.getChildCount();
				mTextStart = new int[len + 1];
				int offset = 0;
				mTextStart[0] = 0;
				for (int i = 0; i < len; i++) {
					// Running sum of tab widths: widths 270, 270 and 270 give offsets 0, 270, 540
					// and 810, one more entry than there are tabs.
					mTextStart[i + 1] = mTextContainer.getChildAt(i).getWidth() + offset;
					offset = mTextStart[i + 1];
				}
				((TextView) mTextViewList.get(0).findViewById(R.id.text)).setTextColor(Color.WHITE);
				((TextView) mTextViewList.get(0).findViewById(R.id.text)).setBackgroundResource(R.drawable.top_btn_press);
			}
		});
		// The adapter receives the same list that getView reads from.
		mViewPager.setAdapter(new SGViewPagerAdapter(mViewPagerList));
	}

	/**
	 * On a tab click, animates the bar to the tapped tab, records it as the last position and
	 * moves the pager there with a smooth scroll.
	 */
	private class COnClickListener implements OnClickListener {
		private int position = 0;

		public COnClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Animation lAnim = new TranslateAnimation(mTextStart[mLastPosition], mTextStart[position], 0, 0);
			lAnim.setDuration(150);
			lAnim.setFillAfter(true);
			mTextFlag.startAnimation(lAnim);
			mLastPosition = position;
			mViewPager.setCurrentItem(position, true);
		}
	}

	/**
	 * Returns the index most recently set by a tab click or a page selection, which starts at 0.
	 */
	public int getmLastPosition() {
		return mLastPosition;
	}

}
