/*
 * Holds a best-record ranking reply: a result string, a total count and a list of UserRecord
 * entries, which can be replaced wholesale or extended one record at a time.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.UserRecord;

import java.util.List;

public class FindBestRecordRank {
	private String mResult = null;
	private int total;
	private List<UserRecord> mBestRecord;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String mResult) {
		this.mResult = mResult;
	}

	public List<UserRecord> getBestRecordList() {
		return mBestRecord;
	}

	public void setBestRecord(List<UserRecord> mBestRecord) {
		if (mBestRecord == null) {
			throw new IllegalArgumentException(
					"argument should not be null");
		}
		this.mBestRecord = mBestRecord;
	}

	/**
	 * Appends to the list given to setBestRecord; until that setter has run the field is null and
	 * this call throws NullPointerException.
	 */
	public void addRecord(UserRecord record) {
		mBestRecord.add(record);
	}

	@Override
	public String toString() {
		return "FindBestRecordRank [result=" + mResult + ", total=" + total
				+ ", users=" + mBestRecord + "]";
	}
}
