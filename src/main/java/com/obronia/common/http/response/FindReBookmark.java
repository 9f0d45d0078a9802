/*
 * Holds a reply with result text, total, count and a list of UserRecord items. total and records
 * have getters, result and count only setters, so a caller reads the full total alongside this
 * reply's records.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.UserRecord;

import java.util.List;

public class FindReBookmark {
	String result;
	int total;
	int count;
	List<UserRecord> records;

	public void setResult(String result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<UserRecord> getRecords() {
		return records;
	}

	public void setRecords(List<UserRecord> records) {
		this.records = records;
	}
}
