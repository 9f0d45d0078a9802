/*
 * Holds one KTV song entry around an OrderItem, which can be a catalogue song, a user recording,
 * or a song with a PK opponent record, and tracks its download state: percent, rate, error and
 * local file path. The download side reports progress through setDownloadProgress and the finished
 * file through setPath. Callers read getPath, which returns the path only once the percent reaches
 * 100. Most info getters read the Music when the item has one and otherwise fall back to the
 * UserRecord.
 */
package com.beldanor.kgezhiwang.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obronia.common.http.model.OrderItem;
import com.obronia.common.http.model.UserRecord;
import com.obronia.common.music.model.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Ktv歌曲源
 */
public class KtvSource {

	/**
	 * Source of every song, record and PK detail returned by the getters below.
	 */
	private OrderItem mOrderItem;

	/**
	 * Kept in 0..100 by setDownloadProgress; 100 means the file can be played.
	 */
	private int mPercent = 0;

	/**
	 * Never negative once set through setDownloadProgress.
	 */
	private long mRate = 0;

	private String mError;

	/**
	 * Local file path, hidden by getPath until the percent reaches 100.
	 */
	private String mPath;

	public KtvSource(OrderItem orderItem) {
		this.mOrderItem = orderItem;
	}

	public KtvSource(UserRecord music) {
		this.mOrderItem = new OrderItem(music);
		// A negative record ID marks a local recording, so the file is checked at once: if it
		// exists the entry starts ready at 100, otherwise the error is set and the percent stays
		// 0.
		if (music.getRecordID() < 0) {
			File file = new File(music.getRecordUrl());
			if (file.exists() && file.isFile()) {
				mPath = music.getRecordUrl();
				mPercent = 100;
			} else {
				mError = "Not Found!";
			}
		}
	}

	public KtvSource(Music music, int deviceType, UserRecord pkRecord) {
		this.mOrderItem = new OrderItem(music, OrderItem.DEVICE_BOX, pkRecord);
	}

	public final Music getMusic() {
		return this.mOrderItem.getMusic();
	}

	public final UserRecord getRecord() {
		return this.mOrderItem.getRecord();
	}

	/**
	 * Uses the music ID when there is a Music, otherwise the record ID, so a record-only item must
	 * carry a record.
	 */
	final int getId() {
		return mOrderItem.getMusic() != null ? mOrderItem.getMusic().getId() : mOrderItem.getRecord().getRecordID();
	}

	/** 重置 歌曲下载进度信息 */
	public void reset() {
		mPercent = 0;
		mError = null;
	}

	/** 歌曲是否下载完成，可以进行播放 */
	public final boolean isReady() {
		// Readiness depends on the percent alone, so a path set before 100 stays unused.
		return getPercent() >= 100;
	}

	/** 歌曲下载进度 */
	public final int getPercent() {
		// isMV returns false here, so the stored percent is returned unchanged.
		if (isMV()) {
			mPercent = 100;
		}
		return mPercent;
	}

	/** 歌曲下载速度 */
	public long getDownloadRate() {
		return mRate;
	}

	/**
	 * Out-of-range input is clamped, not rejected: percent 130 becomes 100, -5 becomes 0, and a
	 * rate of -20 becomes 0.
	 */
	void setDownloadProgress(int percent, long rate) {
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		this.mPercent = percent;
		this.mRate = rate < 0 ? 0 : rate;
	}

	/** 歌曲下载错误信息 */
	public String getError() {
		return mError;
	}

	public void setError(String error) {
		this.mError = error;
	}

	/** 歌曲序号 */
	public int getMusicId() {
		return this.mOrderItem.getMusicId();
	}

	/** 歌曲歌名 */
	public String getTitle() {
		return this.mOrderItem.getTitle();
	}

	/** 音乐是否为 mv */
	public final boolean isMV() {
		return false;
	}

	/** 获取播放地址，若有，意味着播放文件已经下载完成 */
	public String getPath() {
		// With percent at 60 this returns null even after setPath was called.
		return isReady() ? mPath : null;
	}

	void setPath(String path) {
		this.mPath = path;
	}

	@Override
	public String toString() {
		return "KtvSource [percent=" + mPercent + ", error=" + mError + ", path=" + mPath + "]";
	}

	// ------歌曲的一些信息---------------
	public float getDifficulty() {
		// A record-only item falls back to the record's difficulty.
		return mOrderItem.getMusic() != null ? mOrderItem.getMusic().getDifficulty() : mOrderItem.getRecord()
				.getDifficulty();
	}

	public String getVersion() {
		// The record keeps its version as a number, which String.valueOf turns into text.
		return mOrderItem.getMusic() != null ? mOrderItem.getMusic().getVersion() : String.valueOf(mOrderItem
				.getRecord().getVersion());
	}

	public String[] getLiveWallpapers() {
		return mOrderItem.getLives();
	}

	public Object getObject() {
		return mOrderItem;
	}

	public String getSinger() {
		// Without a Music, the recording user's name stands in for the singer.
		return mOrderItem.getMusic() != null ? mOrderItem.getMusic().getSingerName() : mOrderItem.getRecord()
				.getUserName();
	}

	// --------------PK歌曲--------------------

	public int getPkUserId() {
		// The three PK getters return 0 or null when there is no PK record.
		return mOrderItem.getPkRecord() == null ? 0 : mOrderItem.getPkRecord().getUserID();
	}

	public String getPkUserName() {
		return mOrderItem.getPkRecord() == null ? null : mOrderItem.getPkRecord().getUserName();
	}

	public int getPkUserScore() {
		return mOrderItem.getPkRecord() == null ? 0 : mOrderItem.getPkRecord().getSysGrade();
	}

	public int getMatchId() {
		return mOrderItem.getMatchId();
	}

	// ----------musicInfo---------------
	private static Bitmap getImage(String path) {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			// The connection is kept only when it is HTTP, because disconnect exists only on
			// HttpURLConnection.
			connection = conn instanceof HttpURLConnection ? (HttpURLConnection) conn : null;
			conn.setConnectTimeout(5000);
			conn.connect();
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is, null, null);
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// ----------------------UserRecord---------------

	public int getRecScore() {
		// The three record getters return 0 when the item has no record.
		return mOrderItem.getRecord() != null ? mOrderItem.getRecord().getSysGrade() : 0;
	}

	public int getRecFavNum() {
		return mOrderItem.getRecord() != null ? mOrderItem.getRecord().getDiscussNum() : 0;
	}

	public int getRecFlowerNum() {
		return mOrderItem.getRecord() != null ? mOrderItem.getRecord().getFlowerNum() : 0;
	}

	/**
	 * Reads the record directly, so the item must carry a record.
	 */
	public String dump() {
		return "mRecord [mRecordID=" + mOrderItem.getRecord().getRecordID() + ", mRecordName="
				+ mOrderItem.getRecord().getRecordUrl() + ", path=" + mPath + "]";
	}
}
