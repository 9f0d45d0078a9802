/*
 * Binds OnesMessage items into item_message rows: the sender's avatar from the absolute head image
 * URL, the sender code, the time and the message content. Every item is cast to OnesMessage
 * without a check, so the list must hold only that type or getView throws ClassCastException. The
 * holder, tagged at inflation, also keeps the bound message.
 */
package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.obronia.common.http.URLHelper;
import com.obronia.common.http.model.OnesMessage;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class MessageAdapter extends BaseListAdapter
{

	/**
	 * Keeps no context of its own; inflation and image loading use the base class's getContext and
	 * getLayoutInflater.
	 */
	public MessageAdapter(Context context, List list)
	{
		super(context, list);
	}

	@Override
	public View getView(Object item, int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_message, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.icon_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.seUserCode);
			holder.time = (TextView) convertView.findViewById(R.id.text_date);
			holder.content = (TextView) convertView.findViewById(R.id.msg_content);

			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		ExUtils.loadImage(getContext(),
				URLHelper.getAbsoluteUrl(((OnesMessage) item).getHeadImg()),
				R.drawable.ic_avatar,
				holder.avatar);
		holder.name.setText(((OnesMessage) item).getSeUserCode());
		holder.time.setText(((OnesMessage) item).getTime());
		holder.content.setText(((OnesMessage) item).getContent());

		convertView.setBackgroundResource(R.drawable.item_list_bg_selector);
		// Refreshed on every bind, so the holder in the tag always refers to the message currently
		// shown.
		holder.message = (OnesMessage) item;

		return convertView;
	}

	private class ViewHolder
	{
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
		OnesMessage message;
	}
}
