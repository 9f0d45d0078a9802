/*
 * Search screen with two pages, one for songs and one for singers, both built from the same
 * layout. Each page's text field starts a new search on every edit, and its list fetches further
 * pages of 24 when the user scrolls to the end. Queries go to MusicManager or SingerManager with
 * the keyword, offset and limit. A reply with offset 0 replaces the adapter's rows and any other
 * reply appends to them. The reported total is kept per type to decide whether more rows can be
 * fetched. Tapping a singer opens FSongs with that singer's id, name and image URL. One focus
 * listener on both text fields hides the hint while a field has focus and restores it afterwards.
 */
package com.beldanor.kgezhiwang.sing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.adapter.RankListAdapter;
import com.beldanor.kgezhiwang.adapter.RankListBySingerAdapter;
import com.beldanor.kgezhiwang.custom_view.SuperViewPager;
import com.beldanor.kgezhiwang.custom_view.ViewPagerItem;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.PageCallback;
import com.obronia.common.music.MusicManager;
import com.obronia.common.music.model.Music;
import com.obronia.common.singer.SingerManager;
import com.obronia.common.singer.model.Singer;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索歌曲
 */
public class FSearchSongs extends SGBaseFragment implements View.OnFocusChangeListener {

    /**
     * Total song matches reported by the last song query; scrolling stops asking for more once the
     * list holds this many.
     */
    private int mMusicTotal;
    /**
     * Total singer matches reported by the last singer query, used the same way for the singer
     * page.
     */
    private int mSingerTotal;
    /**
     * Reassigned on each initPagerView call, so after onCreateView it holds the singer page's
     * list; the listeners reach their data through the adapters.
     */
    private ListView mListView;
    private EditText mMusicSearchView;
    private SuperViewPager mSearchVp;
    private EditText mSingerSearchView;
    private RankListAdapter mMusicAdapter;
    private RankListBySingerAdapter mSingerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sys_super_view_pager, container, false);
        mSearchVp = (SuperViewPager) rootView.findViewById(R.id.view_pager);
        List<ViewPagerItem> mList = new ArrayList<>();
        mList.add(new ViewPagerItem(R.layout.v_search_songs, getString(R.string.music)));
        mList.add(new ViewPagerItem(R.layout.v_search_songs, getString(R.string.gexing)));
        mSearchVp.setData(mList, 0);
        SGBaseFragment.HeaderHolder titleHeader = getHeaderHolder(rootView);


        titleHeader.title.setVisibility(View.VISIBLE);
        titleHeader.title.setText(getString(R.string.sousuo));
        titleHeader.back.setVisibility(View.VISIBLE);

        // Both pages exist only after setData, so they are wired up here, song page first, then
        // singer page.
        initPagerView(mSearchVp.getView(0), Type.MUSIC);
        initPagerView(mSearchVp.getView(1), Type.SINGER);

        return rootView;
    }

    private void initPagerView(View view, Type type) {

        mListView = (ListView) view.findViewById(R.id.listview);
        switch (type) {

            case MUSIC:
                mMusicSearchView = (EditText) view.findViewById(R.id.searchView);
                mMusicSearchView.setOnFocusChangeListener(this);
                mListView.requestFocus();
                // The adapter starts with no rows; requestData fills it once the user types.
                mMusicAdapter = new RankListAdapter(getActivity(), new ArrayList<Music>(0), "");
                mListView.setAdapter(mMusicAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    boolean isLastRow = false;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // The offset is the number of rows already shown, and the keyword is
                            // read again from the field so the next page matches the current text.
                            requestData(mMusicAdapter.getCount(), 24, Type.MUSIC, mMusicSearchView.getText().toString());
                        }
                        isLastRow = false;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                            if (totalItemCount < mMusicTotal) {
                                isLastRow = true;
                            }
                        }
                    }
                });
                mMusicSearchView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        AppLogger.d("afterTextChanged");
                        // Every edit, including clearing the field, restarts at offset 0, so
                        // onSuccess drops the old results before adding new ones.
                        requestData(0, 24, Type.MUSIC, mMusicSearchView.getText().toString());
                    }
                });
                break;
            case SINGER:
                mSingerSearchView = (EditText) view.findViewById(R.id.searchView);
                mSingerSearchView.setOnFocusChangeListener(this);
                mListView.requestFocus();
                mSingerAdapter = new RankListBySingerAdapter(getActivity(), new ArrayList<Singer>(0), "");
                mListView.setAdapter(mSingerAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked position indexes the adapter directly, so a row always maps
                        // to the singer it displays.
                        Singer singer = mSingerAdapter.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_ID", singer.getId());
                        bundle.putString("KEY_NAME", singer.getName());
                        bundle.putString("KEY_HEADIMG", singer.getImageUrl());
                        // FSongs receives the singer through the bundle keys KEY_ID, KEY_NAME and
                        // KEY_HEADIMG.
                        showFragment(getFlag(), getName(), FSongs.class, bundle);
                    }
                });
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    boolean isLastRow = false;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            requestData(mSingerAdapter.getCount(), 24, Type.SINGER, mSingerSearchView.getText().toString());
                        }
                        isLastRow = false;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Arms a load only when the last visible row reaches the adapter's item
                        // count and the server reported more singers than are listed.
                        if (firstVisibleItem + visibleItemCount == mSingerAdapter.getCount() && totalItemCount > 0) {
                            if (totalItemCount < mSingerTotal) {
                                isLastRow = true;
                            }
                        }
                    }
                });
                mSingerSearchView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // As on the song page, each edit searches singers again from offset 0 with
                        // the field's full text.
                        requestData(0, 24, Type.SINGER, mSingerSearchView.getText().toString());
                    }
                });
                break;
        }
    }

    /**
     * Routes the query to the manager for the given type. The anonymous callbacks write the reply
     * into that type's adapter and total, so the two pages never share rows.
     */
    private void requestData(final int offset, final int limit, final Type type, String keyWord) {

        switch (type) {
            case SINGER:
                SingerManager.getInstance().requestFindSingerByName(keyWord, offset, limit, new PageCallback<List<Singer>>() {
                    @Override
                    public void onStart() {
                        showWaitingDialog(R.string.common_waiting_loading);
                    }

                    @Override
                    public void onSuccess(int id, int total, int offset, int limit, List<Singer> data) {
                        dismissWaitingDialog();
                        mSingerTotal = total;
                        // The server's echoed offset decides the mode: 0 means a new search, so
                        // the previous rows are discarded; any other value appends to them.
                        if (offset == 0) {
                            mSingerAdapter.getItems().clear();
                        }
                        // A null result keeps the rows already shown and reports no match. An
                        // empty non-null list adds nothing and shows no message.
                        if (data != null) {
                            mSingerAdapter.getItems().addAll(data);
                        } else {
                            showToast(R.string.search_no_result);
                        }
                        // Called whether data arrived or not, so a cleared list also redraws as
                        // empty.
                        mSingerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String message) {
                        dismissWaitingDialog();
                        showToast(R.string.get_data_failed);
                    }
                });
                break;
            case MUSIC:
                AppLogger.d("requestData" + keyWord);
                MusicManager.getInstance().requestFindMusicByName(keyWord, offset, limit, new PageCallback<List<Music>>() {
                    @Override
                    public void onStart() {
                        showWaitingDialog(R.string.common_waiting_loading);
                    }

                    @Override
                    public void onSuccess(int id, int total, int offset, int limit, List<Music> data) {
                        dismissWaitingDialog();
                        // Kept for the song page's scroll check; it is replaced by every reply,
                        // including follow-up pages.
                        mMusicTotal = total;
                        // The same offset rule as the singer branch: a first page replaces the
                        // song rows, and any later page appends to them.
                        if (offset == 0) {
                            mMusicAdapter.getItems().clear();
                        }
                        if (data != null) {
                            mMusicAdapter.getItems().addAll(data);

                        } else {
                            showToast(R.string.search_no_result);
                        }
                        mMusicAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String message) {
                        dismissWaitingDialog();
                        showToast(R.string.get_data_failed);
                    }
                });
                break;
        }
    }

    @Override
    protected int getFlag() {
        // This flag is passed with getName to showFragment when a singer is opened.
        return FragmentHelper.DIAN_CHANG;
    }

    @Override
    protected String getName() {
        return null;
    }

    @Override
    public void onFocusChange(View v,boolean hasFocus) {
        // Registered only on the two search fields, so the cast holds.
        EditText editText = (EditText) v;
        if (!hasFocus) {
            // Puts back the hint saved in the tag. This needs an earlier focus gain to have stored
            // it, or getTag returns null.
            editText.setHint(editText.getTag().toString());
        } else {
            // Saves the current hint in the tag before clearing it, so it can be restored when
            // focus leaves.
            String hint = editText.getHint().toString();
            editText.setTag(hint);
            editText.setHint("");
        }
    }

    /**
     * Selects which page initPagerView sets up and which manager requestData queries.
     */
    private enum Type {SINGER, MUSIC}
}
