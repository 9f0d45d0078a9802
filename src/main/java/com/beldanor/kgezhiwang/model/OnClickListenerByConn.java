/*
 * Click listener that checks the TCP connection first and posts the no-connection tip message when
 * it is down. It then always passes the click and the connection flag on to the subclass's
 * two-argument onClick.
 */
package com.beldanor.kgezhiwang.model;

import android.view.View;

import com.beldanor.kgezhiwang.service.MessageWhats;
import com.beldanor.kgezhiwang.service.TcpManager;
import com.obronia.kit.core.MessageProxy;

public abstract class OnClickListenerByConn implements View.OnClickListener,
		MessageWhats {

	@Override
	public void onClick(View v) {
		boolean connected = TcpManager.getInstance().isConnected();
		if (!connected) {
			MessageProxy.sendEmptyMessage(WHAT_SHOW_NO_CONN_TIP);
		}
		// The subclass is called even when offline so it can choose its own fallback.
		onClick(v, connected);
	}

	public abstract void onClick(View v, boolean connected);
}
