/*
 * Binds Music rows for a list and opens a per-row popup menu whose actions depend on the tag
 * string given to the constructor. getView fills each row's texts and three difficulty stars and
 * remembers the parent; a row click stores the row position in index and opens either the
 * three-button menu (tag "yidian": bookmark toggle, move to top, delete) or the two-button menu
 * (play, bookmark). Both menus share the single mPopupMenu field, so opening one dismisses any
 * popup still showing. Bookmark changes go through UserManager callbacks and are mirrored with
 * sendUpdateMusic when TcpManager reports a connection; move and delete edit items and refresh the
 * list.
 */
package com.beldanor.kgezhiwang.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.model.OnClickListenerByConn;
import com.beldanor.kgezhiwang.service.TcpManager;
import com.obronia.common.Callback;
import com.obronia.common.music.model.Music;
import com.obronia.common.user.UserManager;
import com.obronia.kit.debug.AppLogger;
import com.obronia.kit.ui.BaseListAdapter;

import java.util.List;

public class RankListAdapter extends BaseListAdapter<Music> implements View.OnClickListener{

    Context context;
    String tag;
    private ListView mListView;
    /**
     * Single popup shared by both menus; every open, button action and dismissal sets it back to
     * null, so at most one popup exists at a time.
     */
    private PopupWindow mPopupMenu;
    Music music;

    /**
     * Position of the last clicked row, shared by all rows; it is set before a popup opens and
     * read later by that popup's buttons and by its placement check.
     */
    int index;
    /**
     * Row-count threshold derived from screen width when a popup opens; a list with this many
     * items or fewer always gets the drop-down placement.
     */
    private int num;
    /**
     * The same list reference passed to the constructor; the top and delete actions reorder or
     * shrink it by index.
     */
    List<Music> items;
    /**
     * Screen width in pixels, refreshed on every getView call and read by the popup methods.
     */
    private int widthPixels;
    /**
     * Most recent parent passed to getView; the popup methods search it for the ListView used in
     * the placement check.
     */
    ViewGroup parent;
    public RankListAdapter(Context context, List<Music> items,String tag) {
        super(context, items);
        this.context=context;
        this.tag=tag;
        this.items=items;
    }

    @Override
    public View getView(final Music item, final int position,View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        this.parent=parent;
        widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // Child views are looked up only when a row is first inflated; a recycled row already
        // carries its ViewHolder in its tag, set just below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.v_rank_list_list_view_item, null);
            viewHolder.name= (TextView) convertView.findViewById(R.id.tv_song_name);
            viewHolder.singer= (TextView) convertView.findViewById(R.id.tv_singer_name);
            viewHolder.language= (TextView) convertView.findViewById(R.id.tv_language);
            viewHolder.iconStar1= (ImageView) convertView.findViewById(R.id.icon_star1);
            viewHolder.iconStar2= (ImageView) convertView.findViewById(R.id.icon_star2);
            viewHolder.iconStar3= (ImageView) convertView.findViewById(R.id.icon_star3);
            viewHolder.click= (ImageView) convertView.findViewById(R.id.icon_click);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(item.getName());
        viewHolder.singer.setText(item.getSingerName());
        viewHolder.language.setText(item.getLanguageName());
        // Difficulty maps to the three star slots in steps of 0.5: below 0.5 all slots show star2,
        // and each further step turns the next slot from star2 to star1 and then star0, left to
        // right. For example, 1.7 falls in the below-2.0 branch and gives star0, star1, star2; 3.0
        // or more gives star0 in all three.
        if (item.getDifficulty()<0.5) {
            viewHolder.iconStar1.setImageResource(R.drawable.star2);
            viewHolder.iconStar2.setImageResource(R.drawable.star2);
            viewHolder.iconStar3.setImageResource(R.drawable.star2);
        }else if (item.getDifficulty()<1.0f) {
            viewHolder.iconStar1.setImageResource(R.drawable.star1);
            viewHolder.iconStar2.setImageResource(R.drawable.star2);
            viewHolder.iconStar3.setImageResource(R.drawable.star2);
        }else if (item.getDifficulty()<1.5f) {
            viewHolder.iconStar1.setImageResource(R.drawable.star0);
            viewHolder.iconStar2.setImageResource(R.drawable.star2);
            viewHolder.iconStar3.setImageResource(R.drawable.star2);
        }else if (item.getDifficulty()<2.0f) {
            viewHolder.iconStar1.setImageResource(R.drawable.star0);
            viewHolder.iconStar2.setImageResource(R.drawable.star1);
            viewHolder.iconStar3.setImageResource(R.drawable.star2);
        }else if (item.getDifficulty()<2.5f) {
            viewHolder.iconStar1.setImageResource(R.drawable.star0);
            viewHolder.iconStar2.setImageResource(R.drawable.star0);
            viewHolder.iconStar3.setImageResource(R.drawable.star2);
        }else if (item.getDifficulty()<3.0f) {
            viewHolder.iconStar1.setImageResource(R.drawable.star0);
            viewHolder.iconStar2.setImageResource(R.drawable.star0);
            viewHolder.iconStar3.setImageResource(R.drawable.star1);
        }else {
            viewHolder.iconStar1.setImageResource(R.drawable.star0);
            viewHolder.iconStar2.setImageResource(R.drawable.star0);
            viewHolder.iconStar3.setImageResource(R.drawable.star0);
        }

        // A new listener is attached on every bind so it captures this row's position and item
        // rather than those of the row the view was recycled from. The conn flag is not consulted
        // here.
        convertView.setOnClickListener(new OnClickListenerByConn() {
            @Override
            public void onClick(View v, boolean conn) {
                if(tag.equals("yidian")){
                    // index must be set before the menu opens, because the menu's placement check
                    // and its top and delete buttons read the field rather than the captured
                    // position.
                    index=position;
                    showPopupYidianMenu(v,item);
                }else{
                    index=position;
                    showPopupMenu(v, item);
                }
            }
        });
        return convertView;
    }

    /**
     * Three-button menu: button_three toggles the bookmark, button_one sends the song up and moves
     * it to the front, button_two sends a delete and removes the row. The Music is stored as each
     * button's tag, and the handlers read it back from the clicked view.
     */
    private void showPopupYidianMenu(View v, Music mMusic) {
        // Closes any popup still open from an earlier click so that only one is ever shown.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
        View popMenu = LayoutInflater.from(context).inflate(R.layout.popmenu_button_three, null);
        Button favor = (Button) popMenu.findViewById(R.id.button_three);
        favor.setTag(mMusic);
        // The label reflects the current bookmark state, which is also what the click handler
        // tests to choose between remove and add.
        if(mMusic.isBookMark()){
            favor.setText(R.string.favori_cancel);
        }else{
            favor.setText(R.string.favori_add);
        }
        favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Music music= (Music) v.getTag();
                AppLogger.d("favor"+music.toString());
                if(music.isBookMark()){
                    UserManager.getInstance().requestRemoveBookmark(music.getId(), new Callback<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String data) {
                            Toast.makeText(context,"取消最爱成功",Toast.LENGTH_SHORT).show();
                            music.setBookMark(false);
                            // The update is only sent while TcpManager reports a connection;
                            // otherwise the change stays local to the Music object and
                            // UserManager.
                            if(TcpManager.getInstance().isConnected()) {
                                TcpManager.getInstance().sendUpdateMusic("taskFlag", music);
                            }
                        }

                        @Override
                        public void onFailed(String reason) {
                            Toast.makeText(context,"取消最爱失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    UserManager.getInstance().requestAddBookmark(music.getId(), new Callback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // Any success marks the song bookmarked, including a "failure" reply;
                            // that reply only gets a different toast and skips the TcpManager
                            // update.
                            music.setBookMark(true);
                            if(data.equals("failure")){
                                Toast.makeText(context,"您已经添加为最爱了",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context,"添加最爱成功",Toast.LENGTH_SHORT).show();
                                if(TcpManager.getInstance().isConnected()) {
                                    TcpManager.getInstance().sendUpdateMusic("taskFlag", music);
                                }
                            }
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFailed(String reason) {
                            Toast.makeText(context,"添加最爱失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // The popup is dismissed immediately, before the bookmark request's callback
                // arrives.
                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                    mPopupMenu = null;
                }
            }
        });

        Button top = (Button) popMenu.findViewById(R.id.button_one);
        top.setText(R.string.top);
        top.setTag(mMusic);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Music music= (Music) v.getTag();
                // index is read at button time, so it is the position of the row that opened this
                // popup.
                TcpManager.getInstance().sendUp("taskFlag",music,index);
                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                    mPopupMenu = null;
                }
                // Moves the song to the front: removing at index and inserting at 0 turns [A, B,
                // C, D] with index 3 into [D, A, B, C].
                items.remove(index);
                items.add(0,music);
                notifyDataSetChanged();
            }
        });

        Button delete = (Button) popMenu.findViewById(R.id.button_two);
        delete.setText(R.string.delete);
        delete.setTag(mMusic);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Music music= (Music) v.getTag();
                // The delete is sent with the same index that is then removed from items, so both
                // sides drop the same position.
                TcpManager.getInstance().sendDelete("taskFlag",music,index);
                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                    mPopupMenu = null;
                }
                items.remove(index);
                notifyDataSetChanged();
            }
        });

        // Width and height wrap the inflated menu; the last argument makes the popup focusable.
        mPopupMenu = new PopupWindow(popMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        // The ListView is looked up by three ids in turn; the parent must contain one of them,
        // because mListView is dereferenced in the placement check below.
        mListView= (ListView) parent.findViewById(R.id.listview);
        if(mListView==null){
            mListView= (ListView) parent.findViewById(R.id.list_view);
        }
        if(mListView==null){
            mListView= (ListView) parent.findViewById(R.id.v_rank_list_list_view);
        }
        // Thresholds: above 700 pixels gives 6, between 500 and 700 gives 5, below 500 gives 4. A
        // width of exactly 700 or 500 matches no branch, so num keeps its previous value (0 before
        // any assignment).
        if(widthPixels>700){
            num=6;
        }else if(widthPixels<700&&widthPixels>500){
            num=5;
        }else if(widthPixels<500){
            num=4;
        }
        // && binds tighter than ||, so the popup drops down under the row unless the row is one of
        // the last two visible and the list holds more than num items; then it is shown at the
        // parent's bottom edge. Example: last visible 9, count 20, num 6: index 9 or 8 goes to the
        // bottom, index 5 drops down.
        if(index!=mListView.getLastVisiblePosition()&&index!=mListView.getLastVisiblePosition()-1||mListView.getCount()<=num){
            mPopupMenu.showAsDropDown(v, context.getResources().getDisplayMetrics().widthPixels, -30);

        }else{
            mPopupMenu.showAtLocation((View) v.getParent(), Gravity.BOTTOM, context.getResources().getDisplayMetrics().widthPixels, 0);
        }
    }

    /**
     * Two-button menu for every tag other than "yidian": button_one orders the song and button_two
     * changes its bookmark. Both buttons route to this adapter's onClick, which tells them apart
     * by view id.
     */
    private void showPopupMenu(View v, Music mMusic) {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
        View popMenu = LayoutInflater.from(context).inflate(R.layout.popmenu_button_two, null);
        Button play = (Button) popMenu.findViewById(R.id.button_one);
        play.setText(R.string.play);
        play.setTag(mMusic);
        play.setOnClickListener(this);
        Button delete = (Button) popMenu.findViewById(R.id.button_two);
        // On the "favor" list every shown song is treated as bookmarked, so the button always
        // offers removal; other lists label it from isBookMark.
        if(tag.equals("favor")){
            delete.setText(R.string.favori_cancel);
        }else{
            if(mMusic.isBookMark()){
                delete.setText(R.string.favori_cancel);
            }else{
                delete.setText(R.string.favori_add);
            }
        }
        delete.setTag(mMusic);
        delete.setOnClickListener(this);
        mPopupMenu = new PopupWindow(popMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        // Same ListView lookup, width threshold and placement rule as the three-button menu.
        mListView= (ListView) parent.findViewById(R.id.listview);
        if(mListView==null){
            mListView= (ListView) parent.findViewById(R.id.list_view);
        }
        if(mListView==null){
            mListView= (ListView) parent.findViewById(R.id.v_rank_list_list_view);
        }
        if(widthPixels>700){
            num=6;
        }else if(widthPixels<700&&widthPixels>500){
            num=5;
        }else if(widthPixels<500){
            num=4;
        }
        if(index!=mListView.getLastVisiblePosition()&&index!=mListView.getLastVisiblePosition()-1||mListView.getCount()<=num){
            mPopupMenu.showAsDropDown(v, context.getResources().getDisplayMetrics().widthPixels, -30);

        }else{
            mListView.getChildAt(index);
            mPopupMenu.showAtLocation((View) v.getParent(), Gravity.BOTTOM, context.getResources().getDisplayMetrics().widthPixels, 0);
        }
    }

    /**
     * Handles the two-button menu; the Music comes from the clicked button's tag set in
     * showPopupMenu.
     */
    @Override
    public void onClick(View v) {
        final Music music= (Music) v.getTag();
        switch (v.getId()) {
            case R.id.button_one:
                // Ordering needs a connection; without one only a toast is shown and nothing is
                // sent.
                if(TcpManager.getInstance().isConnected()) {
                    // On the "favor" list the song is flagged bookmarked before it is sent, so the
                    // ordered copy carries that state.
                    if(tag.equals("favor")){
                        music.setBookMark(true);
                    }
                    TcpManager.getInstance().sendOrder("taskFlag", music);
                    Toast.makeText(context,"点播成功",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context,"没有连接盒子",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_two:
                // On the "favor" list the button always removes, and a successful removal also
                // drops the song from items by equality and refreshes the list.
                if(tag.equals("favor")){
                    UserManager.getInstance().requestRemoveBookmark(music.getId(), new Callback<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String data) {
                            music.setBookMark(false);
                            if(TcpManager.getInstance().isConnected()) {
                                TcpManager.getInstance().sendUpdateMusic("taskFlag", music);
                            }
                            Toast.makeText(context,"取消最爱成功",Toast.LENGTH_SHORT).show();
                            items.remove(music);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailed(String reason) {
                            Toast.makeText(context,"取消最爱失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }else{
                    // Other lists toggle: a bookmarked song is removed, otherwise it is added,
                    // with the same "failure" reply handling as the three-button menu.
                    if(music.isBookMark()){
                        UserManager.getInstance().requestRemoveBookmark(music.getId(), new Callback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                music.setBookMark(false);
                                if(TcpManager.getInstance().isConnected()) {
                                    TcpManager.getInstance().sendUpdateMusic("taskFlag", music);
                                }
                                Toast.makeText(context,"取消最爱成功",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFailed(String reason) {
                                Toast.makeText(context,"取消最爱失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        UserManager.getInstance().requestAddBookmark(music.getId(), new Callback<String>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String data) {
                                music.setBookMark(true);
                                if(data.equals("failure")){
                                    Toast.makeText(context,"您已经添加为最爱了",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(context,"添加最爱成功",Toast.LENGTH_SHORT).show();
                                    if(TcpManager.getInstance().isConnected()) {
                                        TcpManager.getInstance().sendUpdateMusic("taskFlag", music);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String reason) {
                                Toast.makeText(context,"添加最爱失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
                break;
            default:
                break;
        }
        // Runs after either button, right away, not after the bookmark callback.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    private class  ViewHolder{
        TextView name;
        TextView singer;
        TextView language;
        ImageView iconStar1;
        ImageView iconStar2;
        ImageView iconStar3;
        ImageView click;
    }
}
