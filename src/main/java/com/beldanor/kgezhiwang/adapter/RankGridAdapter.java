/*
 * Lays out RankListGridItem entries as square grid cells, each holding a resource image and a
 * name. The cell size is worked out from the display width on every getView call and applied as
 * AbsListView layout params. Names at positions 0 and 4 get black text.
 */
package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.model.RankListGridItem;
import com.obronia.kit.debug.AppLogger;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class RankGridAdapter extends BaseListAdapter<RankListGridItem>
{

	Context context;
	/**
	 * Re-read from the display metrics inside getView, so it holds the width seen when the last
	 * cell was bound.
	 */
	int screenWidth;


	public RankGridAdapter(Context context, List<RankListGridItem> items)
	{
		super(context, items);
		this.context = context;
	}

	/**
	 * Builds the adapter with no item list, leaving the list to whatever super(context) sets up.
	 */
	public RankGridAdapter(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public View getView(RankListGridItem item, int position, View convertView, ViewGroup parent)
	{
		AppLogger.d("item = " + item);
		ViewHolder lViewHolder;
		if (null == convertView)
		{
			lViewHolder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.v_rank_list_grid_item, null);
			lViewHolder.tv = (TextView) convertView.findViewById(R.id.v_rank_list_grid_item_text);
			lViewHolder.img = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(lViewHolder);
		}
		else
		{
			lViewHolder = (ViewHolder) convertView.getTag();
		}
		lViewHolder.img.setImageResource(item.getImageResId());
		lViewHolder.tv.setText(item.getName());
		// Only positions 0 and 4 set a colour, both the same black; every other cell keeps the
		// text colour its view already has.
		if (position == 0)
		{
			lViewHolder.tv.setTextColor(Color.parseColor("#000000"));
		}
		else if(position == 4)
		{
			lViewHolder.tv.setTextColor(Color.parseColor("#000000"));
		}

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		AppLogger.d("RankGridAdapter screenWidth=" + screenWidth);

		// square cells, each half the screen width
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenWidth / 2, screenWidth / 2);
		// AbsListView.LayoutParams is the params type a child of a list or grid takes. On a
		// 1080-pixel-wide display each cell is 540 by 540; integer division drops the remainder,
		// so a width of 1081 also gives 540.
		convertView.setLayoutParams(param);


		return convertView;
	}

	private class ViewHolder
	{
		ImageView img;
		TextView tv;

	}
}
