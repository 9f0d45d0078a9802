/*
 * Holds the result of a music query: a result string, the returned songs, how many were returned,
 * and a total count. All four fields start as null or zero and are filled only through setters.
 * Nothing keeps the two counts in step with the list size.
 */
package com.obronia.common.music.model;

import java.util.List;

public class MusicResponse{
	
	String mResult = null;
	int mReturnNum = 0;
	List<Music> mMusicList = null;
	int mTotalNum = 0;

	public MusicResponse() {

	}

	public String getmResult() {
		return mResult;
	}

	public void setmResult(String mResult) {
		this.mResult = mResult;
	}

	public int getmReturnNum() {
		return mReturnNum;
	}

	public void setmReturnNum(int mReturnNum) {
		this.mReturnNum = mReturnNum;
	}

	public List<Music> getmMusicList() {
		return mMusicList;
	}

	public void setmMusicList(List<Music> mMusicList) {
		this.mMusicList = mMusicList;
	}

	public int getmTotalNum() {
		return mTotalNum;
	}

	public void setmTotalNum(int mTotalNum) {
		this.mTotalNum = mTotalNum;
	}

	@Override
	public String toString() {
		// The song list is left out, so only the result and the two counts appear.
		return "MusicResponse [mResult= " + mResult + ", mTotalNum= "
				+ mTotalNum + ", mReturnNum=" + mReturnNum + "]";
	}

}
