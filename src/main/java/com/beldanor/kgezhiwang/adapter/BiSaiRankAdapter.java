/*
 * Fills rank rows for MatchRank items with a rank label, the music name and the user name. Rows
 * are recycled through the ViewHolder stored as the view tag, so all three texts are rewritten on
 * every call.
 */
package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.obronia.common.match.model.MatchRank;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class BiSaiRankAdapter extends BaseListAdapter<MatchRank>
{
	Context context;

	public BiSaiRankAdapter(Context context, List<MatchRank> lList)
	{
		super(context, lList);
		this.context = context;
	}

	@Override
	public View getView(MatchRank item, int position, View convertView, ViewGroup parent)
	{
		ViewHolder lViewHolder;
		if (null == convertView)
		{
			lViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.v_match_rank_item, null);
			lViewHolder.ImageAvatar = (ImageView) convertView.findViewById(R.id.icon_avatar);
			lViewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
			lViewHolder.musicName = (TextView) convertView.findViewById(R.id.music_name);
			lViewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(lViewHolder);
		}
		else
		{
			lViewHolder = (ViewHolder) convertView.getTag();
		}

		// The rank comes from position, not from the item, so list order defines the ranking:
		// position 0 formats R.string.match_no with 1, and position 4 formats it with 5.
		lViewHolder.rank.setText(getContext().getString(R.string.match_no, position + 1));

		lViewHolder.musicName.setText(item.getMusicName());
		lViewHolder.userName.setText(item.getUserName());

		return convertView;
	}

	private class ViewHolder
	{
		/**
		 * Looked up when the row is inflated, but getView never gives it an image.
		 */
		ImageView ImageAvatar;
		TextView rank;
		TextView musicName;
		TextView userName;

	}

}
