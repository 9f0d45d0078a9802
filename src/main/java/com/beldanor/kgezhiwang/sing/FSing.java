/*
 * Runs the main sing screen as a three-page pager: a grid of six song-browsing entries, the queue
 * of songs already picked on the remote player, and the playback controls. Page switches and
 * connection changes ask TcpManager for the play list or the initial play state. The replies come
 * back as messages to handleMessage, which either updates the control labels or stores the play
 * list. A received play list is marked against the user's bookmarks, fetched through MusicManager,
 * before it replaces mMusicList and refreshes the queue adapter. The three init methods take their
 * root views from mSingVp.getView, so they run only after the pager has its pages.
 */
package com.beldanor.kgezhiwang.sing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.ShareActivity;
import com.beldanor.kgezhiwang.adapter.RankGridAdapter;
import com.beldanor.kgezhiwang.adapter.RankListAdapter;
import com.beldanor.kgezhiwang.custom_view.SuperViewPager;
import com.beldanor.kgezhiwang.custom_view.ViewPagerItem;
import com.beldanor.kgezhiwang.model.OnClickListenerByConn;
import com.beldanor.kgezhiwang.model.RankListGridItem;
import com.beldanor.kgezhiwang.service.MessageWhats;
import com.beldanor.kgezhiwang.service.TcpManager;
import com.obronia.common.PageCallback;
import com.obronia.common.music.MusicManager;
import com.obronia.common.music.model.Music;
import com.obronia.kit.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class FSing extends FSingBase {
    /**
     * Pager that holds the three pages; its window token is also used to hide the soft keyboard on
     * resume.
     */
    private SuperViewPager mSingVp;
    /**
     * Control-page buttons; handleMessage enables or disables them as status messages arrive.
     */
    LinearLayout lChongbo, lQiege, lRecord, lShare;
    private ListView mListView;
    private RankListAdapter mRankListAdapter;
    /**
     * mMusicList is the list the queue adapter shows and is only refilled in place after creation;
     * mSelectMusicList keeps the latest play list from the server until it is merged with
     * bookmarks.
     */
    private List<Music> mMusicList, mSelectMusicList;
    /**
     * Bookmarks from the last successful lookup in getfindfavorite.
     */
    private List<Music> mFavoriteMusicList;
    private GridView mRankGridView;
    /**
     * Labels whose texts are swapped by player, raw and record status messages.
     */
    private TextView mPause, mYuanchang, mRecord;
    private ImageView ImagePlay;

    /**
     * Pages are added in the order select, queue, control, so indexes 0, 1 and 2 here and in
     * onPagerChanged depend on this order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lSingView = inflater.inflate(R.layout.f_sing, container, false);
        mSingVp = (SuperViewPager) lSingView.findViewById(R.id.view_pager);
        List<ViewPagerItem> mList = new ArrayList<ViewPagerItem>();
        mList.add(new ViewPagerItem(R.layout.v_sing, this.getString(R.string.select_sing)));
        mList.add(new ViewPagerItem(R.layout.v_sing_list, this.getString(R.string.sing_list)));
        mList.add(new ViewPagerItem(R.layout.v_sing_control, this.getString(R.string.sing_control)));
        // The pages are set before the getView calls below read them.
        mSingVp.setData(mList, 0);
        initHeader(lSingView);
        initRankGridView(mSingVp.getView(0));
        initSingList(mSingVp.getView(1));
        initControl(mSingVp.getView(2));
        mSingVp.setViewPagerListener(new SuperViewPager.ISuperViewPager() {
            @Override
            public void onPagerChanged(int position) {
                // Opening the queue page with an empty list shows a waiting dialog with a 20000 ms
                // timeout, then requests the list, but only while connected. With a non-empty list
                // it refreshes quietly when connected, or empties the list when disconnected so a
                // stale queue is not left on screen.
                if (position == 1) {
                    if (mMusicList.size() == 0) {
                        if (TcpManager.getInstance().isConnected()) {
                            showWaitingDialog(R.string.geting_data, 20000, new WaitingDialog.OnTimeoutListener() {
                                @Override
                                public void onTimeout() {
                                    showToast(R.string.get_data_failed);
                                    dismissWaitingDialog();
                                }
                            });
                            TcpManager.getInstance().getPlayList("get_play_list");
                        }
                    } else {
                        if (TcpManager.getInstance().isConnected())
                            TcpManager.getInstance().getPlayList("get_play_list");
                        else {
                            mMusicList.clear();
                            mRankListAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (position == 2) {
                    if (TcpManager.getInstance().isConnected()) {
                        TcpManager.getInstance().getInitPlayState("lInit");
                    }
                }
            }
        });
        // Subscribes to the play-list reply; handleMessage registers it again on each connection
        // change.
        registerMessages(MessageWhats.WHAT_GET_PLAY_LIST);
        return lSingView;
    }

    /**
     * The adapter wraps mMusicList itself, so later clear and addAll calls on that list show up
     * after notifyDataSetChanged. Connection changes are subscribed here and re-run the same fetch
     * logic as opening page 1.
     */
    private void initSingList(View aRootView) {
        mListView = (ListView) aRootView.findViewById(R.id.list_view);
        mMusicList = new ArrayList<Music>();
        mRankListAdapter = new RankListAdapter(getActivity(), mMusicList, "yidian");
        mListView.setAdapter(mRankListAdapter);
        registerMessages(MessageWhats.WHAT_CONN_STATUS_CHANGE);
    }

    /**
     * Each control button sends one TcpManager command and changes nothing locally; texts and
     * enabled states change only when the matching status message reaches handleMessage.
     */
    private void initControl(View aRootView) {
        lChongbo = (LinearLayout) aRootView.findViewById(R.id.replay);
        lChongbo.setOnClickListener(new OnClickListenerByConn() {
            @Override
            public void onClick(View v, boolean conn) {
                TcpManager.getInstance().sendReplay("lChongbo");
            }
        });
        lQiege = (LinearLayout) aRootView.findViewById(R.id.switch_song);
        lQiege.setOnClickListener(new OnClickListenerByConn() {
            @Override
            public void onClick(View v, boolean conn) {
                TcpManager.getInstance().sendSwitch("lQiege");
            }
        });
        lShare = (LinearLayout) aRootView.findViewById(R.id.LShare);
        lShare.setOnClickListener(new OnClickListenerByConn() {
            @Override
            public void onClick(View v, boolean conn) {
                TcpManager.getInstance().sendShare("lShare");
            }
        });
        mPause = (TextView) aRootView.findViewById(R.id.pause);
        ImagePlay = (ImageView) aRootView.findViewById(R.id.ImagePlay);
        LinearLayout lZanting = (LinearLayout) aRootView.findViewById(R.id.play);
        lZanting.setOnClickListener(new OnClickListenerByConn() {
            @Override
            public void onClick(View v, boolean conn) {
                TcpManager.getInstance().sendPause("lZanting");
            }
        });
        mYuanchang = (TextView) aRootView.findViewById(R.id.yuanchang);
        LinearLayout lYuanchang = (LinearLayout) aRootView.findViewById(R.id.raw);
        lYuanchang.setOnClickListener(new OnClickListenerByConn() {
            @Override
            public void onClick(View v, boolean conn) {
                TcpManager.getInstance().sendRaw("lYuanchang");
            }
        });
        mRecord = (TextView) aRootView.findViewById(R.id.text_record);
        lRecord = (LinearLayout) aRootView.findViewById(R.id.record);
        lRecord.setOnClickListener(new OnClickListenerByConn() {
            @Override
            public void onClick(View v, boolean conn) {
                TcpManager.getInstance().sendRecord("lBanzou");
            }
        });
        // Subscribes to the status messages of every control, plus the upload-success message that
        // opens the share screen.
        registerMessages(MessageWhats.WHAT_PLAYER_STATUS_PAUSE, MessageWhats.WHAT_PLAYER_STATUS_PLAY,
                MessageWhats.WHAT_RAW_STATUS_BANCHANG, MessageWhats.WHAT_RAW_STATUS_YUANCHANG,
                MessageWhats.WHAT_RECORD_STATUS_RECORD, MessageWhats.WHAT_RECORD_STATUS_CANCEL,
                MessageWhats.WHAT_REPLAY_STATUS_UNREPLAY, MessageWhats.WHAT_REPLAY_STATUS_REPLAY,
                MessageWhats.WHAT_SHARE_STATUS_ENABLED, MessageWhats.WHAT_SHARE_STATUS_DISABLED,
                MessageWhats.WHAT_SHARE_UPLOAD_SUCCESS);

    }

    /**
     * The header holder may be null, in which case the title and connection indicator are skipped.
     */
    private void initHeader(View rootView) {
        HeaderHolder lHeaderHolder = getHeaderHolder(rootView);
        if (lHeaderHolder != null) {
            lHeaderHolder.title.setVisibility(View.VISIBLE);
            lHeaderHolder.title.setText(R.string.enjoy_sing);
            lHeaderHolder.conn.setVisibility(View.VISIBLE);
            setConn(lHeaderHolder.conn);
        }
    }

    /**
     * Builds six grid entries whose name, icon and target fragment share one index: lNames[i], the
     * drawable named rank_icon plus i, and lClassList.get(i). For example, tapping position 2
     * opens FFavoriteSongs with KEY_TITLE set to R.string.favori. Adding an entry means keeping
     * all three in step.
     */
    private void initRankGridView(View aRootView) {
        mRankGridView = (GridView) aRootView.findViewById(R.id.v_sing_grid_view);

        final List<RankListGridItem> lRankListGridItem = new ArrayList<RankListGridItem>();
        final int[] lNames = {R.string.bangdan, R.string.gexing, R.string.favori, R.string.zhuti, R.string.yuzhong, R.string.sousuo};
        final List<Class<? extends SGBaseFragment>> lClassList = new ArrayList<Class<? extends SGBaseFragment>>();//导航对应fragment数组集合
        lClassList.add(FRankList.class);
        lClassList.add(FRankListBySinger.class);
        lClassList.add(FFavoriteSongs.class);
        lClassList.add(FRankListByTheme.class);
        lClassList.add(FRankListByLanguage.class);
        lClassList.add(FSearchSongs.class);
        if (lNames.length > 0) {
            for (int i = 0; i < lNames.length; i++) {
                RankListGridItem lMRankListGridItem = new RankListGridItem();
                lMRankListGridItem.setName(getString(lNames[i]));
                // Icons are looked up by name at runtime, rank_icon0 through rank_icon5;
                // getIdentifier returns 0 when no drawable has that name.
                lMRankListGridItem.setImageResId(getResources().getIdentifier("rank_icon" + i, "drawable", getActivity()
                        .getPackageName()));
                lRankListGridItem.add(lMRankListGridItem);
            }
            mRankGridView.setAdapter(new RankGridAdapter(getActivity(), lRankListGridItem));
            mRankGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Class<? extends SGBaseFragment> cls = null;
                    try {
                        cls = lClassList.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle lBundle = new Bundle();
                    lBundle.putInt("KEY_TITLE", lNames[position]);
                    // The target fragment is opened under the flag and name from FSingBase, with
                    // the tapped entry's title string id in the bundle.
                    showFragment(getFlag(), getName(), cls, lBundle);
                }
            });
        }
    }

    /**
     * Handles the registered messages, then passes every message to the base class and returns its
     * result.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MessageWhats.WHAT_GET_PLAY_LIST:
                // A null obj means no play list was received; in both cases the waiting dialog is
                // closed here.
                mSelectMusicList = (List<Music>) msg.obj;
                if (mSelectMusicList != null) {
                    getfindfavorite();
                } else {
                    showToast(R.string.get_data_failed);
                }
                dismissWaitingDialog();
                break;
            case MessageWhats.WHAT_CONN_STATUS_CHANGE:
                // Same fetch logic as opening the queue page, so a reconnect refills the queue and
                // a disconnect empties it.
                if (mMusicList.size() == 0) {
                    if (TcpManager.getInstance().isConnected()) {
                        showWaitingDialog(R.string.geting_data, 20000, new WaitingDialog.OnTimeoutListener() {
                            @Override
                            public void onTimeout() {
                                showToast(R.string.get_data_failed);
                                dismissWaitingDialog();
                            }
                        });
                        TcpManager.getInstance().getPlayList("get_play_list");
                    }
                } else {
                    if (TcpManager.getInstance().isConnected())
                        TcpManager.getInstance().getPlayList("get_play_list");
                    else {
                        mMusicList.clear();
                        mRankListAdapter.notifyDataSetChanged();
                    }
                }
                registerMessages(MessageWhats.WHAT_GET_PLAY_LIST);
                break;
            // Both player states re-enable replay and switch the icon between play_control_play
            // and play_control_pause, together with the matching label.
            case MessageWhats.WHAT_PLAYER_STATUS_PAUSE:
                lChongbo.setEnabled(true);
                mPause.setText(R.string.playing);
                ImagePlay.setImageResource(R.drawable.play_control_play);
                break;
            case MessageWhats.WHAT_PLAYER_STATUS_PLAY:
                lChongbo.setEnabled(true);
                mPause.setText(R.string.zanting);
                ImagePlay.setImageResource(R.drawable.play_control_pause);
                break;
            // Switching to yuanchang also resets the record label and disables the record button.
            case MessageWhats.WHAT_RAW_STATUS_YUANCHANG:
                mYuanchang.setText(R.string.banchang);
                mRecord.setText(R.string.record);
                lRecord.setEnabled(false);
                break;
            case MessageWhats.WHAT_RAW_STATUS_BANCHANG:
                mYuanchang.setText(R.string.yuanchang);
                break;
            case MessageWhats.WHAT_RECORD_STATUS_RECORD:
                mRecord.setText(R.string.record_cancel);
                break;
            case MessageWhats.WHAT_RECORD_STATUS_CANCEL:
                mRecord.setText(R.string.record);
                break;
            case MessageWhats.WHAT_REPLAY_STATUS_UNREPLAY:
                lChongbo.setEnabled(false);
                break;
            // A replay puts every control back to the playing look and enables replay, switch and
            // record.
            case MessageWhats.WHAT_REPLAY_STATUS_REPLAY:
                lChongbo.setEnabled(true);
                lQiege.setEnabled(true);
                lRecord.setEnabled(true);
                mPause.setText(R.string.zanting);
                ImagePlay.setImageResource(R.drawable.play_control_pause);
                mYuanchang.setText(R.string.yuanchang);
                mRecord.setText(R.string.record_cancel);
                break;
            // msg.arg1 is passed as KEY_ID to ShareActivity; FLAG_ACTIVITY_SINGLE_TOP reuses an
            // instance already on top instead of stacking another.
            case MessageWhats.WHAT_SHARE_UPLOAD_SUCCESS:
                Intent intent = new Intent();
                intent.putExtra("KEY_ID", msg.arg1);
                intent.putExtra("KEY_CLASS", "wo");
                intent.setClass(getActivity(), ShareActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            // Enabling share also disables replay.
            case MessageWhats.WHAT_SHARE_STATUS_ENABLED:
                lShare.setEnabled(true);
                lChongbo.setEnabled(false);
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onFragmentResume() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the pager's window token to hide any soft keyboard left open by another screen.
        imm.hideSoftInputFromWindow(mSingVp.getWindowToken(), 0);
        super.onFragmentResume();
    }

    /**
     * Fetches bookmarks, clears every play-list entry's mark, then marks each entry whose id
     * equals a bookmark id. For example, play-list ids 3 and 7 with bookmark id 7 leave 3 unmarked
     * and 7 marked. With null data or a failure, the play list is shown as received. It is called
     * only after mSelectMusicList was checked non-null.
     */
    private void getfindfavorite() {
        MusicManager.getInstance().requestFindBookmark(0, 30000, new PageCallback<List<Music>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int typeID, int total, int offset, int count, List<Music> data) {
                if (data != null) {
                    mFavoriteMusicList = data;
                    // Marks are reset first so that a song no longer bookmarked loses the mark it
                    // had from an earlier merge.
                    for (Music music : mSelectMusicList){
                        music.setBookMark(false);
                    }
                    if (mFavoriteMusicList != null && mFavoriteMusicList.size() > 0) {
                        for (int i = 0; i < mFavoriteMusicList.size(); i++) {
                            for (int j = 0; j < mSelectMusicList.size(); j++) {
                                if (mSelectMusicList.get(j).getId() == (mFavoriteMusicList.get(i).getId())) {
                                    mSelectMusicList.get(j).setBookMark(true);
                                }
                            }
                        }
                    }
                    // Contents are replaced in place so the adapter, which holds this same list,
                    // sees the change.
                    mMusicList.clear();
                    mMusicList.addAll(mSelectMusicList);
                    mRankListAdapter.notifyDataSetChanged();
                } else {
                    mMusicList.clear();
                    mMusicList.addAll(mSelectMusicList);
                    mRankListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String reason) {
                mMusicList.clear();
                mMusicList.addAll(mSelectMusicList);
                mRankListAdapter.notifyDataSetChanged();
            }
        });
    }
}
