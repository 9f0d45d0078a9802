/*
 * Binds Singer rows for a list, showing each singer's name and an avatar loaded through ExUtils
 * from the absolute form of the singer's image URL, with R.drawable.ic_avatar passed as the image
 * resource. Rows are recycled with a ViewHolder kept in each view's tag.
 */
package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.model.OnClickListenerByConn;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.obronia.common.http.URLHelper;
import com.obronia.common.singer.model.Singer;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class RankListBySingerAdapter extends BaseListAdapter<Singer> {

    Context context;

    public RankListBySingerAdapter(Context context, List<Singer> items,String tag) {
        super(context, items);
        this.context=context;
    }

    @Override
    public View getView(final Singer item, final int position,View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child lookups happen only when a row is first inflated; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.v_rank_list_by_singer_item, null);
            viewHolder.name= (TextView) convertView.findViewById(R.id.singer);
            viewHolder.head= (ImageView) convertView.findViewById(R.id.image_avatar);
            viewHolder.click= (ImageView) convertView.findViewById(R.id.icon_click);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(item.getName());
        // The avatar load runs on every bind, so a recycled row's image is requested again for the
        // singer now in that row.
        ExUtils.loadImage(getContext(), URLHelper.getAbsoluteUrl(item.getImageUrl()), R.drawable.ic_avatar, viewHolder.head);
        viewHolder.click.setOnClickListener(new OnClickListenerByConn() {
            @Override
            public void onClick(View v, boolean conn) {
            }
        });
        return convertView;
    }

    private class  ViewHolder{
        TextView name;
        ImageView head;
        ImageView click;
    }
}
