/*
 * Shows FriendsLogs entries in item_track rows: name, time, content, and an avatar loaded from the
 * absolute head image URL. Items arrive untyped and are filtered with instanceof, so only
 * FriendsLogs fill the row. Any other object leaves a recycled row showing its previous entry.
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
import com.obronia.common.http.model.FriendsLogs;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class FriendTrackAdapter extends BaseListAdapter
{

	Context context;

	public FriendTrackAdapter(Context context, List items)
	{
		super(context, items);
		this.context = context;
	}

	@Override
	public View getView(Object item, int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_track, null);
			convertView.setTag(holder);

			holder.image_avatar = (ImageView) convertView.findViewById(R.id.image_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.friend_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.text_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.text_content);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (item instanceof FriendsLogs)
		{
			FriendsLogs mFriendsLogs = (FriendsLogs) item;
			holder.tv_name.setText(mFriendsLogs.getUserName());
			holder.tv_name.setVisibility(View.VISIBLE);
			holder.tv_time.setText(mFriendsLogs.getTime());
			holder.tv_content.setText(mFriendsLogs.getContent());
			// Name and avatar are both made visible on each bind, whatever state the layout or a
			// previous use of the row left them in.
			holder.image_avatar.setVisibility(View.VISIBLE);
			ExUtils.loadImage(getContext(),
					URLHelper.getAbsoluteUrl(mFriendsLogs.getHeadImg()),
					R.drawable.ic_avatar,
					holder.image_avatar);
		}

		// Applied on every call, so new and recycled rows share the same selector background.
		convertView.setBackgroundResource(R.drawable.item_list_bg_selector);

		return convertView;
	}

	private class ViewHolder
	{
		ImageView image_avatar;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}

}
