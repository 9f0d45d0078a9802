/*
 * Shows the list of matches and opens a match's detail page when a row is tapped. onCreateView
 * builds the title bar and a list backed by an empty BiSaiAdapter. onActivityCreated then asks
 * MatchManager for the match list, and a successful answer replaces the adapter's items and
 * refreshes the list while a waiting dialog covers the request. A tapped row's item is passed as a
 * Serializable under "KEY_MATCH" to FBiSaiDetail, which is shown under the same fragment flag.
 */
package com.beldanor.kgezhiwang.bi_sai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.BiSaiAdapter;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.match.MatchManager;
import com.obronia.common.match.model.FindMatchList;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;

public class FBiSai extends SGBaseFragment
{
    private ListView mListView;
    private BiSaiAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View lRootView = inflater.inflate(R.layout.sys_list_view, container, false);

        // init title bar
        HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setText(getString(R.string.match_title));

        // init content views
        mListView = (ListView) lRootView.findViewById(R.id.list_view);
        // Starts empty so the view can render before the request answers; initData fills the items
        // in later.
        mAdapter = new BiSaiAdapter(getActivity(), new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Bundle lBundle = new Bundle();
                lBundle.putSerializable("KEY_MATCH", mAdapter.getItem(position));
                showFragment(getFlag(), getName(), FBiSaiDetail.class, lBundle);
            }
        });

        return lRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mAdapter already exists when the callback fills it.
        initData();
    }

    private void initData()
    {
        MatchManager.getInstance().getFindMatchList(2, new Callback<FindMatchList>()
        {
            @Override
            public void onStart()
            {
                showWaitingDialog(R.string.waiting);
            }

            @Override
            public void onSuccess(FindMatchList data)
            {
                if (data != null && data.getMatch() != null) // no matches: total 0 and no list
                {
                    AppLogger.d("FindMatchList data+" + data.toString());
                    // Clearing first makes each successful load replace the list rather than
                    // append to it; a null answer or a null match list leaves the current rows as
                    // they are.
                    mAdapter.getItems().clear();
                    mAdapter.getItems().addAll(data.getMatch());
                    mAdapter.notifyDataSetChanged();
                }
                // The dialog opened in onStart is closed on both the success and the failure path.
                dismissWaitingDialog();
            }

            @Override
            public void onFailed(String reason)
            {
                showToast(reason);
                dismissWaitingDialog();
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
        return "比赛";
    }
}
