/*
 * Shows one match in two swipeable pages: an introduction with an image and HTML text, and a
 * ranking list that loads 24 entries at a time as the user scrolls to its end. The Match comes
 * from the fragment arguments in onCreate, before onCreateView reads its name, image, content and
 * ID. Tapping a ranked entry fetches its record by ID and, if the view still exists, opens
 * FRecordPlayer with it. isCurrent tracks whether the view exists, so late network answers do not
 * navigate from a destroyed screen.
 */
package com.beldanor.kgezhiwang.bi_sai;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.BiSaiRankAdapter;
import com.beldanor.kgezhiwang.custom_view.SuperViewPager;
import com.beldanor.kgezhiwang.custom_view.ViewPagerItem;
import com.beldanor.kgezhiwang.pai_hang_bang.FRecordPlayer;
import com.beldanor.kgezhiwang.utils.ExUtils;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.URLHelper;
import com.obronia.common.http.model.UserRecord;
import com.obronia.common.match.MatchManager;
import com.obronia.common.match.model.FindMatchRank;
import com.obronia.common.match.model.Match;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class FBiSaiDetail extends SGBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
    private SuperViewPager mBiSaiVp;
    private ImageView mMatchPic;
    private TextView mMatchContent;
    private BiSaiRankAdapter mAdapter;
    private Match mMatch;
    private ListView mListView;
    /**
     * Total ranking entries reported by the latest response; it stays 0 until the first answer,
     * which blocks paging until then.
     */
    private int mTotal;
    /**
     * Set by onScroll when the last loaded row is visible and more exist; read and cleared on the
     * next scroll state change.
     */
    private boolean isLastRow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View lRootView = inflater.inflate(R.layout.sys_super_view_pager, container, false);

        // init pager view
        mBiSaiVp = (SuperViewPager) lRootView.findViewById(R.id.view_pager);
        List<ViewPagerItem> mList = new ArrayList<>();
        mList.add(new ViewPagerItem(R.layout.v_match_introduce, getString(R.string.match_introduce)));
        mList.add(new ViewPagerItem(R.layout.sys_list_view_no_header, getString(R.string.match_rank)));
        // Page order matters: getView(0) below is the introduction and getView(1) the rank list,
        // matching the order added here.
        mBiSaiVp.setData(mList, 0);

        // init title bar
        HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        // mMatch must already be set by initExtra in onCreate, which runs before this method.
        lHeaderHolder.title.setText(mMatch.getMatchName());
        lHeaderHolder.title.setTextSize(20);
        lHeaderHolder.back.setVisibility(View.VISIBLE);
        lHeaderHolder.back.setText(getString(R.string.match_title));

        // init introduce page
        initMatchIntroduce(mBiSaiVp.getView(0));

        // init match rank
        initMatchRank(mBiSaiVp.getView(1));

        isCurrent = true;
        return lRootView;
    }

    private void initMatchRank(View aRootView)
    {
        mListView = (ListView) aRootView.findViewById(R.id.listview);
        mAdapter = new BiSaiRankAdapter(getActivity(), new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // Loads the first page, offset 0 with 24 entries; later pages are requested from
        // onScrollStateChanged.
        requestData(0, 24);
    }

    private void initMatchIntroduce(View aRootView)
    {
        mMatchPic = (ImageView) aRootView.findViewById(R.id.icon_match);
        mMatchContent = (TextView) aRootView.findViewById(R.id.match_introduce);

        ExUtils.loadImage(getActivity(), URLHelper.getAbsoluteUrl(mMatch.getImageUrl()), R.drawable.match, mMatchPic);

        mMatchContent.setText(Html.fromHtml(mMatch.getContent()));
        // Lets the TextView scroll its own long text inside the pager page.
        mMatchContent.setMovementMethod(new ScrollingMovementMethod());
    }

    private void requestData(final int offset, final int count)
    {
        MatchManager.getInstance().getFindMatchRank(mMatch.getMatchID(), offset, count, new Callback<FindMatchRank>()
        {
            @Override
            public void onStart()
            {
                showWaitingDialog(R.string.waiting);
            }

            @Override
            public void onSuccess(FindMatchRank data)
            {
                mTotal = data.getTotal();
                if (data.getMatchRank() != null)
                {
                    AppLogger.d("FindMatchRank data+" + data.toString());
                    // Appends rather than replaces, since each later call fetches the next page
                    // starting at the current item count.
                    mAdapter.getItems().addAll(data.getMatchRank());
                    mAdapter.notifyDataSetChanged();
                }
                dismissWaitingDialog();
            }

            @Override
            public void onFailed(String reason)
            {
                dismissWaitingDialog();
                showToast(R.string.get_data_failed);
            }
        });

    }

    @Override
    protected int getFlag()
    {
        return FragmentHelper.BI_SAI;
    }

    @Override
    protected String getName()
    {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initExtra();
    }

    private void initExtra()
    {
        mMatch = (Match) getArguments().getSerializable("KEY_MATCH");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // An entry whose record ID is not above zero has nothing to play, so only a toast is
        // shown.
        if (mAdapter.getItem(position).getRecordID() > 0)
        {
            HttpHelper.getInstance().getRecordByID(mAdapter.getItem(position).getRecordID(), new Callback<UserRecord>()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onSuccess(UserRecord data)
                {
                    // The record arrives asynchronously; if the view was destroyed in the
                    // meantime, navigation is skipped.
                    if (isCurrent)
                    {
                        Bundle lBundle = new Bundle();
                        lBundle.putSerializable("KEY_RECORD", data);
                        lBundle.putString("KEY_CLASS", "bisai");
                        showFragment(getFlag(), getName(), FRecordPlayer.class, lBundle);
                    }
                }

                @Override
                public void onFailed(String reason)
                {
                    showToast(R.string.get_data_failed);
                }
            });
        }
        else
        {
            showToast(R.string.record_not_exist);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ExUtils.clearPicassoReference(mMatchPic);
        isCurrent = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * True from the end of onCreateView until onDestroyView.
     */
    private boolean isCurrent = false;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Example: with mTotal 50 and 24 rows loaded, the list settling at the bottom requests
        // offset 24 with count 24.
        if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            requestData(mAdapter.getCount(), 24);
        }
        // Cleared on every state change, so a load needs onScroll to report the end again after
        // the latest transition.
        isLastRow = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Example: 24 rows loaded, first visible 16 and 8 visible gives 16 + 8 = 24, the end; with
        // mTotal 50 more rows exist, so the flag is set. Once all 50 are loaded, 50 < 50 fails and
        // paging stops.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount < mTotal)
        {
            isLastRow = true;
        }
    }
}
