/*
 * Holds a hot-record ranking reply: a result string, a total count and a list of UserRecord
 * entries, which can be replaced wholesale or extended one record at a time.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.UserRecord;

import java.util.List;

public class FindHotRecordRank {

	private String mResult = null;
	private int total;
	private List<UserRecord> mHotRecord;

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

	public List<UserRecord> getHotRecordList() {
		return mHotRecord;
	}

	public void setHotRecord(List<UserRecord> mHotRecord) {
		if (mHotRecord == null) {
			throw new IllegalArgumentException(
					"argument should not be null");
		}
		this.mHotRecord = mHotRecord;
	}

	/**
	 * Appends to the list given to setHotRecord; until that setter has run the field is null and
	 * this call throws NullPointerException.
	 */
	public void addRecord(UserRecord record) {
		mHotRecord.add(record);
	}

	@Override
	public String toString() {
		return "FindBestRecordRank [result=" + mResult + ", total=" + total
				+ ", users=" + mHotRecord + "]";
	}
}
