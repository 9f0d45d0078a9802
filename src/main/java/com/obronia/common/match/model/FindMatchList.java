/*
 * Holds a list of Match entries with a string result, a total and a count; only the total and the
 * list itself can be read back.
 */
package com.obronia.common.match.model;

import java.util.List;

public class FindMatchList {
	String result;
	int total;
	int count;
	List<Match> match;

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

	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public List<Match> getMatch() {
		return match;
	}

	public void setMatch(List<Match> match) {
		this.match = match;
	}
}
