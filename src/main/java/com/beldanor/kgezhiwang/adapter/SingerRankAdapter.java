/*
 * Binds User rows for a ranking list: avatar, a rank number from the row position, the user's code
 * and an order value whose label depends on the tag given to the constructor. Rows are recycled
 * with a ViewHolder kept in each view's tag.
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
import com.obronia.common.user.model.User;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class SingerRankAdapter extends BaseListAdapter<User> {

    Context context;
    String tag;

    public SingerRankAdapter(Context context, List<User> items,String tag) {
        super(context, items);
        this.context=context;
        this.tag=tag;
    }

    @Override
    public View getView(final User item, int position,View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_rank_singer, null);
            viewHolder.ImageAvatar= (ImageView) convertView.findViewById(R.id.icon_avatar);
            viewHolder.rank= (TextView) convertView.findViewById(R.id.rank);
            viewHolder.userName= (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.order= (TextView) convertView.findViewById(R.id.order);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ExUtils.loadImage(getContext(), URLHelper.getAbsoluteUrl(item.getHeadImg()), R.drawable.ic_avatar, viewHolder.ImageAvatar);
        // Rank is the zero-based position plus one, so the first row shows 1 and the tenth shows
        // 10; it follows list order, not any field of the User.
        viewHolder.rank.setText(getContext().getString(R.string.match_no, position + 1));
        // The name field shows getCode, not a display name.
        viewHolder.userName.setText(item.getCode());
        // Tag "hot" formats the order value with the fans string; any other tag uses the flower
        // string, with the same number in both cases.
        if(tag.equals("hot")){
            viewHolder.order.setText(getContext().getString(R.string.rank_accord_fans,item.getOrderValue()));
        }else{
            viewHolder.order.setText(getContext().getString(R.string.rank_accord_flower,item.getOrderValue()));
        }
        return convertView;
    }

    private class  ViewHolder{
        ImageView ImageAvatar;
        TextView rank;
        TextView userName;
        TextView order;
    }
}
