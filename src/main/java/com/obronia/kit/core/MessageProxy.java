/*
 * Routes integer message ids to every Handler registered for that id, through one static multimap
 * shared by all callers. register and unregister change the map. Each send gives every matching
 * handler its own fresh Message with arg1 and obj, and arg2 is always 0.
 */
package com.obronia.kit.core;

import android.os.Handler;

import com.obronia.kit.utils.SyncMultiMap;

import java.util.Vector;

/**
 * 全局消息总线：消息id -> 注册的Handler，线程安全
 */
public class MessageProxy {
	private static final SyncMultiMap<Integer, Handler> sHandlers = new SyncMultiMap<Integer, Handler>();

	public static void register(int what, Handler handler) {
		sHandlers.put(what, handler);
	}

	public static void unregister(int what, Handler handler) {
		sHandlers.remove(what, handler);
	}

	public static void sendEmptyMessage(int what) {
		send(what, 0, null);
	}

	public static void sendMessage(int what, Object obj) {
		send(what, 0, obj);
	}

	public static void sendMessage(int what, int arg1) {
		send(what, arg1, null);
	}

	private static void send(int what, int arg1, Object obj) {
		Vector<Handler> handlers = sHandlers.get(what);
		// With no handler registered for the id, the message is dropped; handlers that register
		// later never see it.
		if (handlers == null) {
			return;
		}
		// 每个Handler各自获得一个Message
		for (Handler handler : handlers) {
			handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}
}
