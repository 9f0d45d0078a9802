/*
 * Renders User items as fan rows: an avatar from the absolute head image URL, the user's code as
 * the name, a formatted fan count, and a mutual-follow button shown or hidden by the remark. The
 * list is untyped and every item is cast to User without a check, so a non-User item throws
 * ClassCastException.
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

public class FansAdapter extends BaseListAdapter
{
	private Context context;

	public FansAdapter(Context context, List items) {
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
			convertView = getLayoutInflater().inflate(R.layout.item_fans, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.image_avatar);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			holder.text_fans_num = (TextView) convertView.findViewById(R.id.text_fans_num);
			holder.iconRemark = (Button) convertView.findViewById(R.id.icon_remark);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		ExUtils.loadImage(getContext(), URLHelper.getAbsoluteUrl(((User) item).getHeadImg()),
				R.drawable.ic_avatar, holder.avatar);
		holder.text_name.setText(((User) item).getCode());
		// R.string.fans_num is formatted with getFans(), so a user with 12 fans gets the string's
		// placeholder filled with 12.
		holder.text_fans_num.setText(getContext().getString(R.string.fans_num, ((User) item).getFans()));
		// "互" marks a mutual follow
		if (((User) item).getRemark().equals("互"))
		{
			holder.iconRemark.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iconRemark.setVisibility(View.GONE);
		}
		// The tag is stored after binding, on every call. A recycled row already carries it from
		// its first bind, so getTag in the else branch still finds the holder.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder
	{
		ImageView avatar;
		TextView text_name;
		TextView text_fans_num;
		Button iconRemark;
	}
}
