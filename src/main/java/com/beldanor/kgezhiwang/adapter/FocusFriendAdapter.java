/*
 * Uses the same item_fans rows as the fans list, but is typed to User: each row shows the avatar,
 * the user code, the fan count and the mutual-follow button. The holder is tagged at inflation and
 * also keeps the bound User, so code that has a row can reach its user through the tag.
 */
package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.obronia.common.http.URLHelper;
import com.obronia.common.user.model.User;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class FocusFriendAdapter extends BaseListAdapter<User>
{

	/**
	 * Has no context field of its own; getContext() and getLayoutInflater() from the base class
	 * supply what getView needs.
	 */
	public FocusFriendAdapter(Context context, List<User> list)
	{
		super(context, list);
	}

	@Override
	public View getView(final User item, int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_fans, null);
			holder.headImageView = (ImageView) convertView.findViewById(R.id.image_avatar);
			holder.fansNameTextView = (TextView) convertView.findViewById(R.id.text_name);
			holder.fansNumTextView = (TextView) convertView.findViewById(R.id.text_fans_num);
			holder.eachFocusButton = (Button) convertView.findViewById(R.id.icon_remark);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		ExUtils.loadImage(getContext(),
				URLHelper.getAbsoluteUrl(item.getHeadImg()),
				R.drawable.ic_avatar,
				holder.headImageView);
		holder.fansNameTextView.setText(item.getCode());
		holder.fansNumTextView.setText(getContext().getString(R.string.fans_num, item.getFans()));

		// "互" marks a mutual follow
		if (item.getRemark().equals("互"))
		{

			holder.eachFocusButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.eachFocusButton.setVisibility(View.GONE);
		}

		// Overwritten on every bind, so the holder always matches the row's current item.
		holder.mUser = item;
		return convertView;
	}

	class ViewHolder
	{
		ImageView headImageView;
		TextView fansNameTextView;
		TextView fansNumTextView;
		Button eachFocusButton;
		User mUser;
	}

}
