package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.model.ServerInfo;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class ConnViewAdapter extends BaseListAdapter<ServerInfo>
{

	/**
	 * Hides the base class's mContext; both refer to the constructor's context, and getView
	 * inflates with this one.
	 */
	private Context mContext;

	public ConnViewAdapter(Context context, List<ServerInfo> items)
	{
		super(context, items);
		mContext = context;
	}

	@Override
	public View getView(ServerInfo item, int position, View convertView, ViewGroup parent)
	{
		ViewHolder lViewHolder;
		if (null == convertView)
		{
			lViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.v_conn_view_item, null);
			lViewHolder.tv = (TextView) convertView.findViewById(R.id.tv);

			// Storing the holder as the tag lets a recycled row skip findViewById on later binds.
			convertView.setTag(lViewHolder);
		}
		else
		{
			lViewHolder = (ViewHolder) convertView.getTag();
		}
		lViewHolder.tv.setText(item.getName() + "-" + item.getIp());

		return convertView;
	}

	private class ViewHolder
	{
		TextView tv;
	}
}
