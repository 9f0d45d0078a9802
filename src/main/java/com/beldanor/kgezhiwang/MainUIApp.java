/*
 * Application object created before any activity. It sets up SdCardManager, a shared Picasso built
 * on its own LRU memory cache, and the crash handler, and holds a login ID for MainUI.
 */
package com.beldanor.kgezhiwang;

import android.app.Application;

import com.obronia.common.SdCardManager;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class MainUIApp extends Application {

	/**
	 * 0 after onCreate; MainUI exits the process on resume when it reads 1.
	 */
	private int LoginID;
	private CrashHandler crashHandler;
	public static Picasso mPicasso;
	public static LruCache mPicassoLruCache;

	public int getLoginID() {
		return LoginID;
	}

	public void setLoginID(int loginID) {
		LoginID = loginID;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SdCardManager.init(this);
		LoginID = 0;
		mPicassoLruCache = new com.squareup.picasso.LruCache(this);
		mPicasso = new Picasso.Builder(this).memoryCache(mPicassoLruCache).build();

		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
	
	@Override
	public void onLowMemory() {
		// Empties the shared Picasso memory cache before passing the low-memory call on.
		mPicassoLruCache.clear();
		super.onLowMemory();
	}
}
