/*
 * Shows another user's profile page with a title, counters, avatar, follow and report actions, and
 * a paged list of that user's tracks. onCreate reads the User from the arguments, so mUser is set
 * before onCreateView uses it. onCreateView wires the views and calls initData, which fills the
 * counters from that object and starts a profile refresh and the first track-page request. The
 * network callbacks then update mUser and the views in place. Reporting uses two popups that share
 * mPopupMenu: a five-reason picker, then a confirm popup that sends the chosen reason's text.
 */
package com.beldanor.kgezhiwang.pai_hang_bang;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.TrackAdapter;
import com.beldanor.kgezhiwang.custom_view.ListViewForScrollView;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.beldanor.kgezhiwang.wo.FFans;
import com.beldanor.kgezhiwang.wo.FFocus;
import com.beldanor.kgezhiwang.wo.FWorks;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.URLHelper;
import com.obronia.common.http.response.AddReport;
import com.obronia.common.http.response.FindUserLog;
import com.obronia.common.user.UserManager;
import com.obronia.common.user.model.User;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;

/**
 * Acts as the click listener for the follow and report buttons, the three counter layouts and the
 * five reason buttons of the report popup, and onClick dispatches on the view id.
 */
public class FTaHome extends SGBaseFragment implements View.OnClickListener {
    /**
     * Profile being shown. It comes from the arguments and is changed in place by requesUserInfo
     * and the follow callbacks, so later clicks read the latest follow state and counts.
     */
    private User mUser;
    private TextView text_fans;
    private TextView text_works;
    private TextView text_follows;
    private TextView text_flower;
    private TextView text_gold;

    private Button focus_button;
    private Button report_button;

    /**
     * Holds at most one popup at a time: each show method dismisses the previous one first, and
     * the report and cancel paths set it to null after dismissing.
     */
    private PopupWindow mPopupMenu;
    private ListViewForScrollView mTrackListView;
    private TrackAdapter mTrackAdapter;
    /**
     * Total track count reported by the server, compared with the adapter count to decide whether
     * another page exists. It stays 0 until the first page arrives.
     */
    private int mTrackTotal;
    
	LinearLayout actionLayout;
	LinearLayout avatarLayout;
	LinearLayout fansLayout;
	LinearLayout focusLayout;
	LinearLayout worksLayout;
	LinearLayout goldLayout;
	
	private ScrollView mScrollView;
	private ImageView image_avatar;

    /**
     * Report reason picked in the first popup; showPopupMenuThree maps each value to a string
     * resource.
     */
    private enum Type {
        ADVERTISING_ARASSMENT, VERSION_TROUBLE, OTHER_REASON, POLITICAL_REASON, BAD_DISCUSS;
    }

    /**
     * Set in onClick just before showPopupMenuThree reads it.
     */
    private Type mType;
    /**
     * Text of the chosen reason, sent by requesReport when the confirm button is pressed.
     */
    private String content;
    /**
     * Captured in initData and passed to the works, focus and fans screens.
     */
    private int id;
    private String headImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lRootView = inflater.inflate(R.layout.f_ta_home, container, false);
        HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);

        // An empty code leaves the title as the layout has it, while the literal text "null" falls
        // back to the generic user-info string.
        String name = mUser.getCode();
        if (!TextUtils.isEmpty(name)) {
            lHeaderHolder.title.setVisibility(View.VISIBLE);
            if (name.equals("null")) {
                lHeaderHolder.title.setText(getString(R.string.user_info));
            } else {
                lHeaderHolder.title.setText(name);
            }
        }
        lHeaderHolder.back.setVisibility(View.VISIBLE);
        
        image_avatar = (ImageView) lRootView.findViewById(R.id.image_avatar);

        text_flower = (TextView) lRootView.findViewById(R.id.total_flower);
        text_works = (TextView) lRootView.findViewById(R.id.text_works);
        text_follows = (TextView) lRootView.findViewById(R.id.text_follows);
        text_fans = (TextView) lRootView.findViewById(R.id.text_fans);
        text_gold = (TextView) lRootView.findViewById(R.id.text_gold);

        focus_button = (Button) lRootView.findViewById(R.id.focus_button);
        focus_button.setOnClickListener(this);

        report_button = (Button) lRootView.findViewById(R.id.report_button);
        report_button.setOnClickListener(this);
        
        actionLayout = (LinearLayout) lRootView.findViewById(R.id.actionLayout);
        // Follow and report actions are hidden when the profile belongs to the signed-in user.
        if(mUser.getId() == UserManager.getInstance().getUserId()){
        	actionLayout.setVisibility(View.GONE);
        }
        
        avatarLayout = (LinearLayout) lRootView.findViewById(R.id.avatarLayout);
        
        worksLayout = (LinearLayout) lRootView.findViewById(R.id.worksLayout);
        worksLayout.setOnClickListener(this);
        focusLayout = (LinearLayout) lRootView.findViewById(R.id.focusLayout);
        focusLayout.setOnClickListener(this);
        fansLayout = (LinearLayout) lRootView.findViewById(R.id.fansLayout);
        fansLayout.setOnClickListener(this);

        mScrollView = (ScrollView) lRootView.findViewById(R.id.scrollView);
        // Load the next page of tracks when the touch ends with the list's last item visible
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Example: with 24 items loaded and a total of 50, the last visible position
                    // 23 plus 1 equals 24, and 24 is below 50, so the next 24 tracks are requested
                    // from offset 24. mTrackListView is assigned below, but touches only arrive
                    // after onCreateView returns.
                    if (mTrackListView.getLastVisiblePosition() + 1 == mTrackAdapter.getCount()) {
                        if (mTrackAdapter.getCount() < mTrackTotal) {
                            requesTrackData(mTrackAdapter.getCount(), 24);
                        }
                    }
                    break;
                }
                // Returning false leaves the touch to the scroll view, so scrolling still works.
                return false;
            }
        });

        mTrackListView = (ListViewForScrollView) lRootView.findViewById(R.id.listview);
        // Keeps the embedded list from taking focus inside the scroll view.
        mTrackListView.setFocusable(false);

        // Starts empty; requesTrackData appends each page to the adapter's items.
        mTrackAdapter = new TrackAdapter(getActivity(), new ArrayList<>());
        mTrackListView.setAdapter(mTrackAdapter);

        mTrackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });

        mTrackListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the list smooth-scrolls to the position after the first
                // visible one, so if item 3 is first, item 4 is scrolled into view.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mTrackListView.smoothScrollToPosition(mTrackListView.getFirstVisiblePosition() + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        // Must run after every view above is found, because initData writes into them.
        initData();

        return lRootView;
    }
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the image-loading reference held for the avatar once the view hierarchy is gone.
		ExUtils.clearPicassoReference(image_avatar);
	}

    private void initData() {

        // Counters show the passed-in values until requesUserInfo returns fresher fans and flower
        // counts.
        text_works.setText(Integer.toString(mUser.getRecord()));
        text_fans.setText(Integer.toString(mUser.getFans()));
        text_follows.setText(Integer.toString(mUser.getFocus()));
        text_gold.setText(Integer.toString(mUser.getGoldNum()));
        
        // Relative head-image paths are made absolute, and the default avatar is used as the
        // placeholder.
        ExUtils.loadImage(getActivity(), URLHelper.getAbsoluteUrl(mUser.getHeadImg()), R.drawable.ic_avatar, image_avatar);
        
        id = mUser.getId();
        headImg = mUser.getHeadImg();

        // Both requests are started here without waiting on each other. The first page uses the
        // same size of 24 as the scroll loader.
        requesUserInfo();
        requesTrackData(0, 24);
    }

    private void requesCancelFocus() {

        HttpHelper.getInstance().getCancelFocus(mUser.getId(), new Callback<String>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(String response) {
                // A null response changes nothing but still closes the waiting dialog.
                if (response != null) {
                    mUser.setIsFocus(0);
                    focus_button.setText(R.string.focus);
                    showToast(R.string.cancel_focus_success);
                    // The local fan count is never lowered below zero.
                    if (mUser.getFans() > 0) {
                        mUser.setFans(mUser.getFans() - 1);
                        text_fans.setText(Integer.toString(mUser.getFans()));
                    }

                    // The signed-in user's follow count is updated locally, but only when a user
                    // id above 0 is present and a current user object exists.
                    if (UserManager.getInstance().getUserId() > 0) {
                        User user = UserManager.getInstance().getCurrent();
                        if (user != null) {
                            if (user.getFocus() > 0) {
                                user.setFocus(user.getFocus() - 1);
                            }
                        }
                    }
                }

                dismissWaitingDialog();
            }

            @Override
            public void onFailed(String reason) {
                showToast(R.string.cancel_focus_failed);
                dismissWaitingDialog();
            }
        });
    }

    private void requesReport(String content) {

        HttpHelper.getInstance().getAddReport(mUser.getId(), content, 1, new Callback<AddReport>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(AddReport response) {
                // The success toast needs a non-null response, but the popup is closed either way.
                if (response != null) {
                    showToast(R.string.add_report_success);
                }

                dismissWaitingDialog();

                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                    mPopupMenu = null;
                }
            }

            @Override
            public void onFailed(String reason) {
                showToast(R.string.add_report_failed);
                dismissWaitingDialog();

                // On failure the confirm popup is closed as well, so it never stays open after a
                // request ends.
                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                    mPopupMenu = null;
                }
            }
        });
    }

    private void requesFocusUser() {

        HttpHelper.getInstance().getFocusUser(mUser.getId(), new Callback<String>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    mUser.setIsFocus(1);
                    focus_button.setText(R.string.cancel_focus);
                    showToast(R.string.focus_success);
                    // Unlike cancelling, following adds one without a bound check.
                    mUser.setFans(mUser.getFans() + 1);
                    text_fans.setText(Integer.toString(mUser.getFans()));

                    if (UserManager.getInstance().getUserId() > 0) {
                        User user = UserManager.getInstance().getCurrent();
                        if (user != null) {
                            user.setFocus(user.getFocus() + 1);
                        }
                    }
                }

                dismissWaitingDialog();
            }

            @Override
            public void onFailed(String reason) {
                showToast(R.string.focus_failed);
                dismissWaitingDialog();
            }
        });
    }

    private void requesTrackData(int offset, int count) {

        // Pages are appended, not replaced, so the offsets from the scroll listener match the
        // items already shown. The total is refreshed with every page.
        HttpHelper.getInstance().getFindUserLog(mUser.getId(), offset, count, new Callback<FindUserLog>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(FindUserLog response) {
                if (response != null) {
                    mTrackTotal = response.getTotal();
                    mTrackAdapter.getItems().addAll(response.getLogs());
                    mTrackAdapter.notifyDataSetChanged();
                }

                dismissWaitingDialog();
            }

            // The loaded count stays the same, so the next touch at the bottom asks for the same
            // offset again.
            @Override
            public void onFailed(String reason) {
                dismissWaitingDialog();
            }
        });
    }

    @Override
    protected int getFlag() {
        // Uses the flag from the arguments, or the ranking-list flag when none was given.
        return getArguments().getInt("KEY_FRAGMENT_FLAG", FragmentHelper.PAI_HANG_BANG);
    }

    @Override
    protected String getName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, which uses mUser on its first lines.
        initExtra();
    }

    private void initExtra() {
        Bundle args = getArguments();
        // The arguments must hold a User under this key; otherwise mUser is null and onCreateView
        // throws when it reads the code.
        mUser = (User) args.getSerializable("KEY_BESTSINGER");
    }

    @Override
    public void onClick(View v) {
        // Built on every click, but only the three layout cases fill and pass it.
        Bundle lBundle = new Bundle();
        switch (v.getId()) {
        case R.id.focus_button:
            // An isFocus of 0 means not yet followed; any other value sends an unfollow.
            if (mUser.getIsFocus() == 0) {
                requesFocusUser();
            } else {
                requesCancelFocus();
            }
            break;

        case R.id.report_button:
            showPopupMenuFive(v);
            AppLogger.d("report_button");
            break;

        // These ids belong to the five-button popup, whose buttons use this fragment as their
        // listener. Each records a reason and opens the confirm popup.
        case R.id.button_one:
            mType = Type.POLITICAL_REASON;
            showPopupMenuThree(v);
            break;
        case R.id.button_two:
            mType = Type.ADVERTISING_ARASSMENT;
            showPopupMenuThree(v);
            break;
        case R.id.button_three:
            mType = Type.VERSION_TROUBLE;
            showPopupMenuThree(v);
            break;
        case R.id.button_four:
            mType = Type.BAD_DISCUSS;
            showPopupMenuThree(v);
            break;
        case R.id.button_five:
            mType = Type.OTHER_REASON;
            showPopupMenuThree(v);
            break;

        // The works screen also gets the avatar path and the user's code. All three screens get
        // the id and the "paihangbang" tag.
        case R.id.worksLayout:
            lBundle.putInt("KEY_ID", id);
            lBundle.putString("KEY_HEADIMG", headImg);
            lBundle.putString("KEY_CLASS", "paihangbang");
            lBundle.putString("KEY_NAME", mUser.getCode());
            showFragment(getFlag(), getName(), FWorks.class, lBundle);
            break;
        case R.id.focusLayout:
            lBundle.putInt("KEY_ID", id);
            lBundle.putString("KEY_CLASS", "paihangbang");
            showFragment(getFlag(), getName(), FFocus.class, lBundle);
            break;
        case R.id.fansLayout:
            lBundle.putInt("KEY_ID", id);
            lBundle.putString("KEY_CLASS", "paihangbang");
            showFragment(getFlag(), getName(), FFans.class, lBundle);
            break;

        default:
            break;
        }
    }

    private void showPopupMenuFive(View v) {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }

        // Inflated with no parent, because the popup window supplies its own container.
        View popMenu = LayoutInflater.from(getActivity()).inflate(R.layout.popmenu_button_five, null);

        Button one = (Button) popMenu.findViewById(R.id.button_one);
        one.setOnClickListener(this);

        Button two = (Button) popMenu.findViewById(R.id.button_two);
        two.setOnClickListener(this);

        Button three = (Button) popMenu.findViewById(R.id.button_three);
        three.setOnClickListener(this);

        Button four = (Button) popMenu.findViewById(R.id.button_four);
        four.setOnClickListener(this);

        Button five = (Button) popMenu.findViewById(R.id.button_five);
        five.setOnClickListener(this);

        // Created focusable and given a background drawable, so touches outside the popup can
        // close it.
        mPopupMenu = new PopupWindow(popMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
        // Anchored under the report button, not the clicked view v.
        mPopupMenu.showAsDropDown(report_button);
    }

    private void showPopupMenuThree(View v) {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }

        // Every enum value is covered, so content is always set from a string resource before the
        // popup is shown.
        switch (mType) {
        case ADVERTISING_ARASSMENT:
            content = getString(R.string.advertising_arassment);
            break;
        case VERSION_TROUBLE:
            content = getString(R.string.version_trouble);
            break;
        case OTHER_REASON:
            content = getString(R.string.other_reason);
            break;
        case POLITICAL_REASON:
            content = getString(R.string.political_reason);
            break;
        case BAD_DISCUSS:
            content = getString(R.string.bad_discuss);
            break;
        default:
            break;
        }

        View popMenu = LayoutInflater.from(getActivity()).inflate(R.layout.popmenu_button_three_title, null);

        Button one = (Button) popMenu.findViewById(R.id.button_one);
        // The first button is disabled, so only the second and third buttons act.
        one.setEnabled(false);

        Button two = (Button) popMenu.findViewById(R.id.button_two);
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads content when clicked, which is the reason chosen for this popup.
                requesReport(content);
            }
        });
        two.requestFocus();

        Button three = (Button) popMenu.findViewById(R.id.button_three);
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup, and no report is sent.
                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                    mPopupMenu = null;
                }
            }
        });

        mPopupMenu = new PopupWindow(popMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
        mPopupMenu.showAsDropDown(report_button);
    }

    private void requesUserInfo() {

        UserManager.getInstance().requestFindUserInfo(mUser.getId(), new Callback<User>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(User response) {
                if (response != null) {
                    // After the response is passed to setUser, the follow state and counters are
                    // read back from mUser.
                    mUser.setUser(response);
                    if (mUser.getIsFocus() == 1) {
                        focus_button.setText(R.string.cancel_focus);
                    } else {
                        // Uses a different label string from the one the unfollow callback sets.
                        focus_button.setText(R.string.focus_singger);
                    }

                    text_fans.setText(Integer.toString(mUser.getFans()));
                    text_flower.setText(Integer.toString(mUser.getFlowerNum()));
                }
            }

            @Override
            public void onFailed(String reason) {
                // Failure is only logged, and the page keeps its earlier values.
                AppLogger.d("fundUserInfo onFailure---" + reason);
            }
        });
    }

    @Override
    public void onFragmentResume() {
        // Each resume refreshes the profile and scrolls back to the top while keeping the
        // horizontal offset.
        requesUserInfo();

        mScrollView.scrollTo(mScrollView.getScrollX(), 0);

        super.onFragmentResume();
    }
}
