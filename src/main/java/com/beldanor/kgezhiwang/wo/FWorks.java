/*
 * Lists one user's recordings. The user id comes from the KEY_ID argument, the list is filled by a
 * single HttpRequest call once the activity exists, and tapping a row opens FRecordPlayer with
 * that record. The KEY_CLASS argument is passed along to the player and decides which module
 * stack, PAI_HANG_BANG or WO, the screens are pushed on.
 */
package com.beldanor.kgezhiwang.wo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.WorksAdapter;
import com.beldanor.kgezhiwang.pai_hang_bang.FRecordPlayer;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpRequest;
import com.obronia.common.http.response.FindRecordByUserID;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户的作品(录音)
 */
public class FWorks extends SGBaseFragment {
    private WorksAdapter mAdapter;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lRootView = inflater.inflate(R.layout.v_wo_works, container, false);
        HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
        lHeaderHolder.back.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setText(getString(R.string.works));

        mListView = (ListView) lRootView.findViewById(R.id.listview);
        // Starts empty; rows arrive later from initData.
        mAdapter = new WorksAdapter(getActivity(), new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle lBundle = new Bundle();
                // The item is cast to Serializable to fit in the Bundle, so WorksAdapter items
                // must implement it. KEY_CLASS is forwarded so the player opens in the same
                // module.
                lBundle.putSerializable("KEY_RECORD", (Serializable) mAdapter.getItem(position));
                lBundle.putString("KEY_CLASS", getArguments().getString("KEY_CLASS"));
                // getName supplies the stack key for the screen opened here.
                showFragment(getFlag(), getName(), FRecordPlayer.class, lBundle);
            }
        });
        return lRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        HttpRequest.getFindRecordByUserID(getArguments().getInt("KEY_ID"), new Callback<FindRecordByUserID>() {
            @Override
            public void onStart() {
                showWaitingDialog(R.string.common_waiting_loading);
            }

            @Override
            public void onSuccess(FindRecordByUserID data) {
                dismissWaitingDialog();
                if (data != null) {
                    // Results are appended to the existing rows rather than replacing them. A null
                    // response body leaves the list as it is.
                    mAdapter.getItems().addAll(data.getUserRecordList());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String reason) {
                dismissWaitingDialog();
            }
        });
    }

    @Override
    protected int getFlag() {
        // Only the exact value paihangbang selects PAI_HANG_BANG; a missing or any other KEY_CLASS
        // falls back to WO.
        return getArguments().getString("KEY_CLASS") != null && getArguments().getString("KEY_CLASS").equals("paihangbang") ? FragmentHelper.PAI_HANG_BANG : FragmentHelper.WO;
    }

    @Override
    protected String getName() {
        return "作品";
    }
}
