/*
 * Displays a connection panel with three mutually exclusive sections: a searching indicator, a
 * list of discovered servers and an exit confirmation. Callers drive it through setStatus and
 * addServerInfo, which switch sections and keep the view shown or hidden. Tapping a server posts a
 * connecting message that carries the chosen ServerInfo through MessageProxy. Confirming exit
 * sends a cut command, disconnects the shared TcpManager and broadcasts a status change. mLock
 * guards the server list, which is shared by the click handler, addServerInfo and setStatus.
 */
package com.beldanor.kgezhiwang.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.adapter.ConnViewAdapter;
import com.beldanor.kgezhiwang.model.ESearchServer;
import com.beldanor.kgezhiwang.model.ServerInfo;
import com.beldanor.kgezhiwang.service.MessageWhats;
import com.beldanor.kgezhiwang.service.TcpManager;
import com.obronia.kit.core.MessageProxy;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ConnView extends LinearLayout implements MessageWhats{
	private List<ServerInfo> mList;
	private ConnViewAdapter mConnViewAdapter;
	/**
	 * Monitor for every read and write of mList, so that a clear, a duplicate check or a
	 * tapped-item lookup never sees the list half updated.
	 */
	private Object mLock;
	private LinearLayout mSearchContainer;
	private LinearLayout mServerContainer;
	private LinearLayout mExitConainer;
	private ListView mServerListView;
	private TextView mExitTip;
	private Button mExitYes;
	private Button mExitNo;
	private String mTipString;
	
	public ConnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ConnView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context aContext) {
		// Used as a format string, with the connected server's name (or "TV") filled in when the
		// Exit status is shown.
		mTipString = aContext.getString(R.string.exit_tip);
		// Starts hidden; only addServerInfo or setStatus with Searching or Exit makes it visible.
		setVisibility(View.GONE);
		mLock = new Object();
		mList = new ArrayList<ServerInfo>();
		// Inflating with this as the root attaches the layout's children directly under this
		// LinearLayout, so the returned view is this.
		View lRootView = View.inflate(aContext, R.layout.v_conn, this);
		// search
		mSearchContainer = (LinearLayout) lRootView.findViewById(R.id.search_contaier);
		// conn
		mServerContainer = (LinearLayout) lRootView.findViewById(R.id.server_container);
		mServerListView = (ListView) lRootView.findViewById(R.id.list_view);
		// exit
		mExitConainer = (LinearLayout) lRootView.findViewById(R.id.exit_contaier);
		mExitTip = (TextView) lRootView.findViewById(R.id.exit_tip);
		mExitYes = (Button) lRootView.findViewById(R.id.yes);
		mExitNo = (Button) lRootView.findViewById(R.id.no);
		mExitYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The cut command goes out before the connection is closed, because once
				// disconnection runs there is no link left to send it on.
				TcpManager.getInstance().sendCut("lCut");
				TcpManager.getInstance().disconnection();
				// Notifies listeners only after the link is down, so they observe the disconnected
				// state.
				MessageProxy.sendEmptyMessage(WHAT_CONN_STATUS_CHANGE);
				setVisibility(View.GONE);
			}
		});
		mExitNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
		initServerListView(aContext);
	}

	private void initServerListView(Context aContext) {
		mConnViewAdapter =  new ConnViewAdapter(aContext, mList);
		mServerListView.setAdapter(mConnViewAdapter);
		mServerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Holding the lock keeps a concurrent Searching reset from clearing the list
				// between the empty check and get(position).
				synchronized (mLock) {
					if (!mList.isEmpty()) {
						MessageProxy.sendMessage(WHAT_CONN_STATUS_CONNECTING, mList.get(position));
					} else {
						AppLogger.e("conn error ~ size = 0 !");
						setVisibility(View.GONE);
					}
				}
			}
		});
	}

	public void addServerInfo(ServerInfo aServerInfo) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		
		if (mSearchContainer.getVisibility() != View.GONE) {
			mSearchContainer.setVisibility(View.GONE);
		}
		
		if (mExitConainer.getVisibility() != View.GONE) {
			mExitConainer.setVisibility(View.GONE);
		}
		
		if (mServerContainer.getVisibility() != View.VISIBLE) {
			mServerContainer.setVisibility(View.VISIBLE);
		}
		
		synchronized (mLock) {
			AppLogger.d("add server info : " + aServerInfo);
			if (mList.size() > 0) {
				// skip servers whose IP is already listed
				boolean lAdd = true;
				for (int i=0; i<mList.size(); i++) {
					if (mList.get(i).getIp().equals(aServerInfo.getIp())) {
						lAdd = false;
						break;
					}
				}
				if (lAdd) {
					mList.add(aServerInfo);
					mConnViewAdapter.notifyDataSetChanged();
				}
			} else {
				mList.add(aServerInfo);
				mConnViewAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Searching empties the list and shows only the search section. SearchComplete hides the whole
	 * view only if no server arrived. Exit shows only the confirmation section with its tip text.
	 */
	public void setStatus(ESearchServer eSearchServer) {
		switch (eSearchServer) {
		case Searching:
			synchronized (mLock) {
				mList.clear();
				mConnViewAdapter.notifyDataSetChanged();
			}
			if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);
			}
			if (mSearchContainer.getVisibility() != View.VISIBLE) {
				mSearchContainer.setVisibility(View.VISIBLE);
			}
			if (mServerContainer.getVisibility() == View.VISIBLE) {
				mServerContainer.setVisibility(View.GONE);
			}
			if (mExitConainer.getVisibility() != View.GONE) {
				mExitConainer.setVisibility(View.GONE);
			}
			break;
		case SearchComplete:
			int size;
			// Only the size is read under the lock; the visibility change that follows works from
			// that snapshot.
			synchronized (mLock) {
				size = mList.size();
			}
			if (size == 0) {
				if (getVisibility() != View.GONE) {
					setVisibility(View.GONE);
				}
			}
			break;
		case Exit:
			if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);
			}
			if (mSearchContainer.getVisibility() != View.GONE) {
				mSearchContainer.setVisibility(View.GONE);
			}
			if (mServerContainer.getVisibility() != View.GONE) {
				mServerContainer.setVisibility(View.GONE);
			}
			if (mExitConainer.getVisibility() != View.VISIBLE) {
				mExitConainer.setVisibility(View.VISIBLE);
			}
			ServerInfo lServerInfo = TcpManager.getInstance().getServerInfo();
			// Falls back to the literal "TV" when TcpManager holds no server info.
			String serverName = lServerInfo == null ? "TV" : lServerInfo.getName();
			mExitTip.setText(String.format(mTipString, serverName));
			break;
		}
	}
}
