/*
 * Binds Match items to rows that show a single image. getView takes the ViewHolder from a recycled
 * row's tag, or inflates v_bi_sai_list_item and tags it. Either way it then loads the match's
 * image URL, made absolute by URLHelper, into that row.
 */
package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.obronia.common.http.URLHelper;
import com.obronia.common.match.model.Match;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class BiSaiAdapter extends BaseListAdapter<Match>
{

	/**
	 * A copy of the constructor's context; getView uses the base class's mContext and getContext()
	 * rather than this field.
	 */
	Context context;

	public BiSaiAdapter(Context context, List<Match> lList)
	{
		super(context, lList);
		this.context = context;
	}

	@Override
	public View getView(Match item, int position, View convertView, ViewGroup parent)
	{
		ViewHolder lViewHolder;
		if (null == convertView)
		{
			lViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.v_bi_sai_list_item, null);
			lViewHolder.matchImage = (ImageView) convertView.findViewById(R.id.icon_match);
			convertView.setTag(lViewHolder);
		}
		else
		{
			lViewHolder = (ViewHolder) convertView.getTag();
		}

		// This runs for new and recycled rows alike, so a reused row is pointed at the current
		// match's image instead of keeping the previous one.
		ExUtils.loadImage(getContext(), URLHelper.getAbsoluteUrl(item.getImageUrl()), R.drawable.match,
				lViewHolder.matchImage);

		return convertView;
	}

	private class ViewHolder
	{
		ImageView matchImage;

	}
}
