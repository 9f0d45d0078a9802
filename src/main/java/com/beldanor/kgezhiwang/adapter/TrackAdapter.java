/*
 * Binds each Logs entry to an item_track row showing its time and content. Recycled rows are
 * reused through a ViewHolder stored as the view's tag.
 */
package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.obronia.common.http.model.Logs;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

/** 用户动态 */
public class TrackAdapter extends BaseListAdapter<Logs>
{

	public TrackAdapter(Context context, List<Logs> items)
	{
		super(context, items);
	}

	@Override
	public View getView(Logs item, int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated and its two TextViews are looked up once. A recycled row returns
		// the holder from its tag, so the lookups are skipped.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_track, null);
			convertView.setTag(holder);
			holder.tv_time = (TextView) convertView.findViewById(R.id.text_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.text_content);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_time.setText(item.getTime());
		holder.tv_content.setText(item.getContent());
		// Set on every bind, whether the row is new or recycled.
		convertView.setBackgroundResource(R.drawable.item_list_bg_selector);

		return convertView;
	}

	/**
	 * Cached child views of one row.
	 */
	private class ViewHolder
	{
		TextView tv_time;
		TextView tv_content;
	}

}
