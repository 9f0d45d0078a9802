/*
 * Builds the "me" screen as a four-page pager: the user's own tracks under a block of profile
 * counters, favourite records, friends' tracks, and messages. Each page has its own list and
 * adapter, which is filled from a server request. Setting up the first page asks for the user's
 * info, and only its success stores the id, head image and name and then requests the first page
 * of tracks, because the track request reads that id. Scroll listeners fetch further pages using
 * totals kept from the latest replies. Tapping the avatar runs a pick, resample and upload cycle,
 * and resuming refreshes the follows counter and, after a favourite was opened, the favourites
 * list.
 */
package com.beldanor.kgezhiwang.wo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.SelectPicActivity;
import com.beldanor.kgezhiwang.adapter.FriendTrackAdapter;
import com.beldanor.kgezhiwang.adapter.MessageAdapter;
import com.beldanor.kgezhiwang.adapter.RecordAdapter;
import com.beldanor.kgezhiwang.adapter.TrackAdapter;
import com.beldanor.kgezhiwang.custom_view.ListViewForScrollView;
import com.beldanor.kgezhiwang.custom_view.SuperViewPager;
import com.beldanor.kgezhiwang.custom_view.ViewPagerItem;
import com.beldanor.kgezhiwang.pai_hang_bang.FRecordPlayer;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.beldanor.kgezhiwang.utils.ImageUtils;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.URLHelper;
import com.obronia.common.http.response.FindFriendsLog;
import com.obronia.common.http.response.FindOnceAllMessage;
import com.obronia.common.http.response.FindReBookmark;
import com.obronia.common.http.response.FindUserLog;
import com.obronia.common.user.UserManager;
import com.obronia.common.user.model.User;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks: the avatar and the three counter layouts on the track page all use this
 * onClick.
 */
public class FWo extends SGBaseFragment implements View.OnClickListener {
    HeaderHolder headerHolder;
    LinearLayout fansLayout;
    LinearLayout focusLayout;
    LinearLayout worksLayout;
    LinearLayout avatarLayout;
    /**
     * Read from the default shared preferences under "last_user" just before an avatar upload,
     * then reused for the login call after a successful upload; null when that key is absent.
     */
    String tokenKey;
    private String name;
    private String headImg;
    /**
     * Stays 0 until the user-info reply arrives; the track request and the works, focus and fans
     * fragments all receive this value.
     */
    private int id;
    /**
     * Request code given to the picture picker; onActivityResult only handles results carrying it.
     */
    public static final int TO_SELECT_PHOTO = 1;
    private String picPath = null;
    private TextView text_flower;
    private TextView text_works;
    private TextView text_follows;
    private TextView text_fans;
    private TextView text_gold;
    private ImageView image_avatar;
    private SuperViewPager mMeVp;
    private TextView track;

    private ListViewForScrollView mTrackListView;
    private TrackAdapter mTrackAdapter;
    private ListView mFavoriteListView;
    private RecordAdapter mRecordAdapter;
    private ListView mFriendTrackListView;
    private FriendTrackAdapter mFriendTrackAdapter;
    private boolean isLastRow = false;
    /**
     * Total track count from the last track reply; paging stops once the adapter holds this many.
     */
    private int mTrackTotal;
    /**
     * Total favourite count from the last favourites reply, compared in onScroll before asking for
     * more.
     */
    private int mRecordTotal;
    /**
     * Total friend-track count from the last reply; the friend list's scroll listener needs to see
     * fewer items than this before it marks the last row.
     */
    private int mFriendTrackTotal;
    private ListView mMessageListView;
    private MessageAdapter mMessageAdapter;
    private int mMessageTotal;
    private ScrollView mScrollView;
    /**
     * Set when a favourite is opened so that onFragmentResume reloads the favourites from offset 0
     * on return.
     */
    private boolean isUpdateFavorite = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the pager and the header; page views come from the pager in
        // the order they are added below.
        View meView = inflater.inflate(R.layout.sys_super_view_pager, container, false);
        mMeVp = (SuperViewPager) meView.findViewById(R.id.view_pager);
        List<ViewPagerItem> mList = new ArrayList<ViewPagerItem>();
        mList.add(new ViewPagerItem(R.layout.v_wo_track, getString(R.string.track)));
        mList.add(new ViewPagerItem(R.layout.sys_list_view_no_header, getString(R.string.favor)));
        mList.add(new ViewPagerItem(R.layout.sys_list_view_no_header, getString(R.string.friend_track)));
        mList.add(new ViewPagerItem(R.layout.sys_list_view_no_header, getString(R.string.message)));
        // Pages are indexed 0 to 3 in insertion order, which the getView calls below depend on:
        // tracks, favourites, friend tracks, messages.
        mMeVp.setData(mList, 0);
        // Runs before initMeTrack so headerHolder is set before the user-info reply writes the
        // user's code into the title.
        initHeader(meView);
        initMeTrack(mMeVp.getView(0));
        initMeFavorite(mMeVp.getView(1));
        initMeFriendTrack(mMeVp.getView(2));
        initMeMessage(mMeVp.getView(3));
        mMeVp.setViewPagerListener(new SuperViewPager.ISuperViewPager() {
            @Override
            public void onPagerChanged(int position) {
                // Coming back to the track page resets its scroll view to the top and keeps the
                // horizontal offset.
                if (position == 0) {
                    mScrollView.scrollTo(mScrollView.getScrollX(), 0);
                }
            }
        });
        return meView;
    }

    /**
     * Shows the header title and sets it to the "me" string until the user-info reply replaces it
     * with the user's code.
     */
    private void initHeader(View rootView) {
        headerHolder = getHeaderHolder(rootView);
        headerHolder.title.setVisibility(View.VISIBLE);
        headerHolder.title.setText(getString(R.string.me));
    }

    /**
     * Binds the counters, avatar and track list of page 0, which sit together inside one
     * ScrollView. That is why paging is driven by the scroll view's touches and not by the list's
     * own scroll events. It ends by requesting the user info, which in turn loads the tracks.
     */
    private void initMeTrack(View aRootView) {
        image_avatar = (ImageView) aRootView.findViewById(R.id.image_avatar);
        image_avatar.setOnClickListener(this);
        text_flower = (TextView) aRootView.findViewById(R.id.total_flower);
        text_works = (TextView) aRootView.findViewById(R.id.text_works);
        text_follows = (TextView) aRootView.findViewById(R.id.text_follows);
        text_fans = (TextView) aRootView.findViewById(R.id.text_fans);
        text_gold = (TextView) aRootView.findViewById(R.id.text_gold);
        avatarLayout = (LinearLayout) aRootView.findViewById(R.id.avatarLayout);
        worksLayout = (LinearLayout) aRootView.findViewById(R.id.worksLayout);
        worksLayout.setOnClickListener(this);
        focusLayout = (LinearLayout) aRootView.findViewById(R.id.focusLayout);
        focusLayout.setOnClickListener(this);
        fansLayout = (LinearLayout) aRootView.findViewById(R.id.fansLayout);
        fansLayout.setOnClickListener(this);
        mScrollView = (ScrollView) aRootView.findViewById(R.id.scrollView);
        mScrollView.scrollTo(mScrollView.getScrollX(), 0);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Load the next page once the last loaded track is visible
                        int last = mTrackListView.getLastVisiblePosition();
                        // For example, with 24 tracks loaded, last visible index 23 and a total of
                        // 60, this asks for offset 24, count 24. Returning false afterwards lets
                        // the scroll view still handle the touch.
                        if (last + 1 == mTrackAdapter.getCount() && mTrackAdapter.getCount() < mTrackTotal) {
                            requesTrackData(mTrackAdapter.getCount(), 24);
                        }
                        break;
                }
                return false;
            }
        });
        track = (TextView) aRootView.findViewById(R.id.track);
        mTrackListView = (ListViewForScrollView) aRootView.findViewById(R.id.listview);
        mTrackListView.setFocusable(false);
        mTrackAdapter = new TrackAdapter(getActivity(), new ArrayList<>());
        mTrackListView.setAdapter(mTrackAdapter);
        requesUserInfo();
    }

    /**
     * The user id sent is 0 when UserManager reports no positive user id; otherwise it is the
     * current user's id. On success all five counters, the title and the avatar are filled, and
     * the fields needed later by the click handlers are stored.
     */
    private void requesUserInfo() {
        int userID = 0;
        if (UserManager.getInstance().getUserId() > 0) {
            User user = UserManager.getInstance().getCurrent();
            userID = user.getId();
        }
        UserManager.getInstance().requestFindUserInfo(userID, new Callback<User>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(User data) {
                dismissWaitingDialog();
                if (data != null) {
                    text_flower.setText(Integer.toString(data.getFlowerNum()));
                    text_works.setText(Integer.toString(data.getRecord()));
                    text_fans.setText(Integer.toString(data.getFans()));
                    text_follows.setText(Integer.toString(data.getFocus()));
                    text_gold.setText(Integer.toString(data.getGoldNum()));
                    headerHolder.title.setText(data.getCode());
                    AppLogger.d("getHeadImg"+data.getHeadImg());
                    // The head image path from the reply is made absolute before loading, with the
                    // default avatar drawable used as the placeholder.
                    ExUtils.loadImage(getActivity(), URLHelper.getAbsoluteUrl(data.getHeadImg()), R.drawable.ic_avatar, image_avatar);
                    id = data.getId();
                    headImg = data.getHeadImg();
                    name = data.getCode();
                    // Issued only here, after id is assigned, since requesTrackData sends id; a
                    // failed user-info request therefore leaves the track list empty.
                    requesTrackData(0, 24);
                }

            }

            @Override
            public void onFailed(String reason) {
                AppLogger.d("fundUserInfo onFailure---" + reason);
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Appends each reply's logs after the items already held and never clears, so callers pass the
     * current adapter count as the offset.
     */
    private void requesTrackData(final int offset, final int count) {
        HttpHelper.getInstance().getFindUserLog(id, offset, count, new Callback<FindUserLog>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(FindUserLog data) {
                if (data != null) {
                    // The total is replaced with every reply, so later paging checks use the
                    // newest server value.
                    mTrackTotal = data.getTotal();
                    mTrackAdapter.getItems().addAll(data.getLogs());
                    mTrackAdapter.notifyDataSetChanged();
                }
                dismissWaitingDialog();
            }

            @Override
            public void onFailed(String reason) {
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Sets up the favourites page, which pages by its own scroll events because it is a plain
     * ListView, and requests the first 24 records.
     */
    private void initMeFavorite(View aRootView) {
        mFavoriteListView = (ListView) aRootView.findViewById(R.id.listview);
        mRecordAdapter = new RecordAdapter(getActivity(), new ArrayList<>());
        mFavoriteListView.setAdapter(mRecordAdapter);
        mFavoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must be set before showing the player so that the next onFragmentResume reloads
                // this list.
                isUpdateFavorite = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_RECORD", mRecordAdapter.getItem(position));
                // The player receives the tapped record plus the class tag "shoucang" under
                // KEY_CLASS.
                bundle.putString("KEY_CLASS", "shoucang");
                showFragment(getFlag(), getName(), FRecordPlayer.class, bundle);

            }
        });
        mFavoriteListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the list smooth-scrolls toward the row just after the
                // first visible one.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mFavoriteListView.smoothScrollToPosition(mFavoriteListView.getFirstVisiblePosition() + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires while the last loaded row is on screen and more remain. For example, with
                // rows 16 to 23 visible out of 24 loaded and a total of 50, 16 + 8 == 24, so it
                // asks for offset 24 with a count of 24 + 24 = 48.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount < mRecordTotal) {
                    AppLogger.d("onScroll");
                    requesFavoriteRecordData(totalItemCount, mFavoriteListView.getCount() + 24);
                }
            }
        });
        requesFavoriteRecordData(0, 24);
    }

    /**
     * Dismisses the waiting dialog as soon as any reply arrives. Records are appended only when
     * the offset matches the current size, so repeated onScroll requests for the same offset add a
     * page once.
     */
    private void requesFavoriteRecordData(final int offset, final int count) {
        HttpHelper.getInstance().getFindReBookmark(offset, count, new Callback<FindReBookmark>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(FindReBookmark data) {
                dismissWaitingDialog();
                if (data != null) {
                    AppLogger.d("FindReBookmark success " + data.toString());
                    mRecordTotal = data.getTotal();
                    // Offset 0 means a full reload, as after returning from the player. The list
                    // is cleared, so the size becomes 0 and the guard below lets the first page
                    // in.
                    if (offset == 0) {
                        mRecordAdapter.getItems().clear();
                    }
                    // onScroll asks again while a page is on its way: a page lands only where the list ends
                    if (offset == mRecordAdapter.getItems().size())
                        mRecordAdapter.getItems().addAll(data.getRecords());
                    mRecordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String reason) {
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Sets up the friend-track page. Its row taps do nothing, and more rows are loaded in two
     * steps: onScroll notes that the end is visible, and the next idle state issues the request.
     */
    private void initMeFriendTrack(View aRootView) {
        mFriendTrackListView = (ListView) aRootView.findViewById(R.id.listview);
        mFriendTrackAdapter = new FriendTrackAdapter(getActivity(), new ArrayList<>());
        mFriendTrackListView.setAdapter(mFriendTrackAdapter);
        mFriendTrackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mFriendTrackListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Held by this listener instance alone, so it only links this list's onScroll calls to
            // its own state changes.
            boolean isFriendTrackLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // For example, with 24 loaded of 30 and the end reached during a fling, the flag
                // is set, and on idle this asks for offset 24, count 24.
                if (isFriendTrackLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    requestFriendTrackData(mFriendTrackAdapter.getCount(), 24);
                }
                // Cleared after every state change, so another load needs a fresh onScroll that
                // reaches the end.
                isFriendTrackLastRow = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount < mFriendTrackTotal) {
                    isFriendTrackLastRow = true;
                }
            }
        });
        requestFriendTrackData(0, 24);
    }

    /**
     * Appends the friends' logs from each reply and updates the total that the scroll listener
     * compares against.
     */
    private void requestFriendTrackData(final int offset, final int count) {
        HttpHelper.getInstance().getFindFriendsLog(offset, count, new Callback<FindFriendsLog>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(FindFriendsLog data) {
                dismissWaitingDialog();
                if (data != null) {
                    mFriendTrackTotal = data.getTotal();
                    mFriendTrackAdapter.getItems().addAll(data.getFriendsLogs());
                    mFriendTrackAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String reason) {
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Sets up the messages page with no-op row taps, the same nudge on idle as the favourites
     * list, and an initial request when the page is built.
     */
    private void initMeMessage(View aRootView) {
        mMessageListView = (ListView) aRootView.findViewById(R.id.listview);
        mMessageAdapter = new MessageAdapter(getActivity(), new ArrayList<>());
        mMessageListView.setAdapter(mMessageAdapter);
        mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mMessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mMessageListView.smoothScrollToPosition(mMessageListView.getFirstVisiblePosition() + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses the same end-of-list test as the favourites list, here compared with
                // mMessageTotal.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount < mMessageTotal) {
                    requestMessageData(totalItemCount, mMessageListView.getCount() + 24);
                }
            }
        });
        requestMessageData(0, 24);
    }

    /**
     * Each successful reply's messages are appended to the adapter; the waiting dialog is
     * dismissed only after the list is updated.
     */
    private void requestMessageData(int offset, int count) {
        HttpHelper.getInstance().getFindOnceAllMessage(new Callback<FindOnceAllMessage>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(FindOnceAllMessage data) {
                if (data != null) {
                    AppLogger.d("FindOnceAllMessage data+" + data.toString());
                    mMessageAdapter.getItems().addAll(data.getMessage());
                    mMessageAdapter.notifyDataSetChanged();
                }
                dismissWaitingDialog();
            }

            @Override
            public void onFailed(String reason) {
                dismissWaitingDialog();
            }


        });
    }

    @Override
    protected int getFlag() {
        // Passed as the first argument of every showFragment call made from this fragment.
        return FragmentHelper.WO;
    }

    @Override
    protected String getName() {
        // Returns null; this value is passed with getFlag whenever this fragment shows another
        // fragment.
        return null;
    }

    @Override
    public void onClick(View v) {
        // One bundle is made per click and filled according to which view was tapped; the avatar
        // case uses an Intent instead.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.image_avatar:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelectPicActivity.class);
                // The picker is told it was opened from "wo", and its result returns through
                // onActivityResult with TO_SELECT_PHOTO.
                intent.putExtra("KEY_CLASS", "wo");
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.worksLayout:
                // id, headImg and name are the values saved by the user-info reply; before that
                // reply they are 0 and null.
                bundle.putInt("KEY_ID", id);
                bundle.putString("KEY_HEADIMG", headImg);
                bundle.putString("KEY_NAME", name);
                bundle.putString("KEY_CLASS", "wo");
                showFragment(getFlag(), getName(), FWorks.class, bundle);
                break;
            case R.id.focusLayout:
                bundle.putInt("KEY_ID", id);
                showFragment(getFlag(), getName(), FFocus.class, bundle);
                break;
            case R.id.fansLayout:
                bundle.putInt("KEY_ID", id);
                showFragment(getFlag(), getName(), FFans.class, bundle);
                break;
        }
    }

    /**
     * Kept as a field so the upload callback decodes the same file that was uploaded.
     */
    private String newPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only a successful picker result with this request code triggers an upload; every result
        // still reaches the superclass below.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_SELECT_PHOTO) {
                picPath = data.getStringExtra("photo_path");
                AppLogger.d("最终选择的图片 = " + picPath);
                // A new file in the app cache directory, named from the current time in
                // milliseconds, receives the resampled image.
                newPath = getActivity().getCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg";
                try {
                    ImageUtils.resampleImageAndSaveToNewLocation(picPath, newPath);
                } catch (Exception e) {
                    // If resampling throws, the originally picked file is uploaded and later
                    // shown.
                    newPath = picPath;
                    e.printStackTrace();
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                tokenKey = sp.getString("last_user", null);
                UserManager.getInstance().updateUserAvatar(getActivity(), id, tokenKey, newPath, new Callback<String>() {
                    @Override
                    public void onStart() {
                        showWaitingDialog(R.string.waiting);
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissWaitingDialog();
                        // The avatar is redrawn from the local file rather than reloaded from the
                        // server.
                        Bitmap bitmap = BitmapFactory.decodeFile(newPath);
                        image_avatar.setImageBitmap(bitmap);
                        // Logs in again with the same token after the upload; all three callbacks
                        // are empty, so its result does not affect this screen.
                        UserManager.getInstance().login(tokenKey, new Callback<String>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String data) {

                            }

                            @Override
                            public void onFailed(String reason) {

                            }
                        });
                        // The toast shows the text the upload returned.
                        showToast(data);
                        AppLogger.d(data);
                    }

                    @Override
                    public void onFailed(String reason) {
                        dismissWaitingDialog();
                        showToast(R.string.upload_faild);
                        AppLogger.d(reason);
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the avatar's image-loader reference and bitmap, then the row images of the
        // favourites and friend-track lists, when the view is torn down.
        clearImageReference();
        clearAdapterReference();
    }

    private void clearImageReference() {
        ExUtils.clearPicassoReference(image_avatar);
        image_avatar.setImageBitmap(null);
    }

    private void clearAdapterReference() {
        // Walks the favourites rows; rows that getChildAt does not return as views are skipped.
        int listItems = mFavoriteListView.getCount();
        for (int index = 0; index < listItems; ++index) {
            View v = mFavoriteListView.getChildAt(index);
            if (v != null) {
                ImageView img = (ImageView) v.findViewById(R.id.image_avatar);
                ExUtils.clearPicassoReference(img);
            }
        }
        listItems = mFriendTrackListView.getCount();
        for (int index = 0; index < listItems; ++index) {
            View v = mFriendTrackListView.getChildAt(index);
            if (v != null) {
                ImageView img = (ImageView) v.findViewById(R.id.image_avatar);
                ExUtils.clearPicassoReference(img);
            }
        }
    }

    @Override
    public void onResume() {
        // Resets the track page to the top before the superclass resume.
        mScrollView.scrollTo(mScrollView.getScrollX(), 0);
        super.onResume();
    }

    @Override
    public void onFragmentResume() {
        mScrollView.scrollTo(mScrollView.getScrollX(), 0);
        // The flag is cleared before the reload so that only one reload follows each favourite
        // opened.
        if (isUpdateFavorite) {
            isUpdateFavorite = false;
            requesFavoriteRecordData(0, 24);
        }
        // Runs on every fragment resume and refreshes the follows counter, which can change while
        // the focus screen is open.
        updateUserInfo();
        super.onFragmentResume();
    }

    /**
     * Sends the same user-id choice as requesUserInfo, but shows no waiting dialog and updates
     * only the follows count; failures are just logged.
     */
    private void updateUserInfo() {
        int userID = 0;
        if (UserManager.getInstance().getUserId() > 0) {
            User user = UserManager.getInstance().getCurrent();
            userID = user.getId();
        }
        UserManager.getInstance().requestFindUserInfo(userID, new Callback<User>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(User data) {
                if (data != null) {
                    text_follows.setText(Integer.toString(data.getFocus()));
                }
            }

            @Override
            public void onFailed(String reason) {
                AppLogger.d("fundUserInfo onFailure---" + reason);
            }
        });
    }
}
