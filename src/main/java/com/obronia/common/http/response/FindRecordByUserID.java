/*
 * Holds a per-user record reply: a result string, a total count and a list of UserRecord entries,
 * each set through its own setter.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.UserRecord;

import java.util.List;

public class FindRecordByUserID {
	private String mResult = null;
	int total;
	private List<UserRecord> mUserRecordList;
	
	public FindRecordByUserID() {
	}
	
	public String getmResult() {
		return mResult;
	}

	public void setmResult(String mResult) {
		this.mResult = mResult;
	}
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<UserRecord> getUserRecordList() {
		return mUserRecordList;
	}

	/**
	 * Unlike the ranking holders, this setter accepts null, and the class has no method to append
	 * single records.
	 */
	public void setmUserRecordList(List<UserRecord> userRecordList) {
		this.mUserRecordList = userRecordList;
	}

	/**
	 * Reads the same field as getmResult, so both getters always return the same value.
	 */
	public String getResult() {
		return mResult;
	}

	@Override
	public String toString() {
		return "FindBestRecordRank [result=" + mResult+ ", users=" + mUserRecordList + "]";
	}

}
