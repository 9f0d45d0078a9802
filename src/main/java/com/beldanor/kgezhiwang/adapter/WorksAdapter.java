/*
 * Binds a user's recorded works to list rows, each showing the song name, the listener, flower and
 * comment counts formatted through string resources, and a shortened publish time. getView
 * inflates item_works only for a new row, caches its five TextViews in a ViewHolder kept as the
 * view's tag, and reuses that holder when the row is recycled.
 */
package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.obronia.common.http.model.UserRecord;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class WorksAdapter extends BaseListAdapter
{
    /**
     * Cached lookups for one row's TextViews, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder
    {
        TextView text_music_name;
        TextView text_listen_count;
        TextView text_flowers;
        TextView text_comment;
        TextView text_publish_time;
    }

    public WorksAdapter(Context context, List items)
    {
        super(context, items);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_works, null);
            holder.text_music_name = (TextView) convertView.findViewById(R.id.text_music_name);
            holder.text_listen_count = (TextView) convertView.findViewById(R.id.text_listen_count);
            holder.text_flowers = (TextView) convertView.findViewById(R.id.text_flowers);
            holder.text_comment = (TextView) convertView.findViewById(R.id.text_comment);
            holder.text_publish_time = (TextView) convertView.findViewById(R.id.text_publish_time);
        }
        else
        {
            // A non-null convertView was returned by this method earlier, so its tag already holds
            // the holder set at the end of getView.
            holder = (ViewHolder) convertView.getTag();
        }

        if (item instanceof UserRecord)
        {
            UserRecord rec = (UserRecord) item;

            holder.text_music_name.setText(rec.getMusicName());
            holder.text_listen_count.setText(getContext().getString(R.string.listener_num, rec.getListenerNum()));
            holder.text_flowers.setText(getContext().getString(R.string.flowers_num, rec.getFlowerNum()));
            holder.text_comment.setText(getContext().getString(R.string.comment_num, rec.getDiscussNum()));
            // Keeps the first 16 characters of the record date; a date string shorter than that
            // makes substring throw.
            holder.text_publish_time.setText(rec.getRecordDate().substring(0, 16));
        }

        // Tagging after both branches means a freshly inflated row carries its holder when the
        // list hands it back.
        convertView.setTag(holder);
        return convertView;
    }
}
