/*
 * Backs an Android list adapter with a List of items. The count, item lookup and row IDs all come
 * from that list, and the platform getView looks up the item and hands it to the subclass's typed
 * getView.
 */
package com.obronia.kit.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	/**
	 * Held by reference, so changes the caller makes to the list appear in the view only after
	 * notifyDataSetChanged.
	 */
	private List<T> mItems;

	public BaseListAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	/**
	 * items must not be null, or getCount and getItem throw.
	 */
	public BaseListAdapter(Context context, List<T> items) {
		mContext = context;
		mItems = items;
	}

	public Context getContext() {
		return mContext;
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(mContext);
	}

	/** 返回构造时传入的同一个List */
	public List<T> getItems() {
		return mItems;
	}

	public void setItems(List<T> items) {
		mItems = items;
		// Notifying here makes attached views redraw from the new list straight away.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are just positions, so an item's ID changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(getItem(position), position, convertView, parent);
	}

	public abstract View getView(T item, int position, View convertView, ViewGroup parent);
}
