/*
 * Describes one pager entry: the layout to inflate for the page, the tab's text and an optional
 * adapter class.
 */
package com.beldanor.kgezhiwang.custom_view;

import android.widget.BaseAdapter;

import com.obronia.kit.ui.BaseListAdapter;

public class ViewPagerItem {
	private int layoutResId;
	private String textName;
	/**
	 * Set only by the three-argument constructor; it stays null otherwise.
	 */
	private Class<? extends BaseListAdapter<?>> adapter;

	public ViewPagerItem(int layoutResId, String textName) {
		super();
		this.layoutResId = layoutResId;
		this.textName = textName;
	}

	public ViewPagerItem(int layoutResId, String textName, Class<? extends BaseListAdapter<?>> adapter) {
		super();
		this.layoutResId = layoutResId;
		this.textName = textName;
		this.adapter = adapter;
	}

	public int getLayoutResId() {
		return layoutResId;
	}

	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	/**
	 * Returns null for items built without an adapter class.
	 */
	public Class<? extends BaseAdapter> getAdapter() {
		return adapter;
	}
}
