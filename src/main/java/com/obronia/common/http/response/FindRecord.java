/*
 * Holds result text, total, count and a UserRecord list named mUserRecord, whose setter is
 * setmUserRecord; no field has a getter.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.UserRecord;

import java.util.List;

public class FindRecord {
	String result;
	int total;
	int count;
	List<UserRecord> mUserRecord;

	public void setResult(String result) {
		this.result = result;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setmUserRecord(List<UserRecord> mUserRecord) {
		this.mUserRecord = mUserRecord;
	}
}
