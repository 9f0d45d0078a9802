/*
 * Holds a discussion list reply: a result string, the Discuss entries and two counters, count and
 * total, each stored exactly as its setter receives it.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.Discuss;

import java.util.List;

public class FindDiscussList {
	String result;
	List<Discuss> discussList;
	int count;
	int total;

	public List<Discuss> getDiscussList() {
		return discussList;
	}

	public void setDiscussList(List<Discuss> discussList) {
		this.discussList = discussList;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
}
