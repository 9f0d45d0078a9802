/*
 * Holds a string result with a total and a count, all written only through setters and never read
 * back here.
 */
package com.obronia.common.match.model;

public class FindMatchMusic {
	String result;
	int total;
	int count;

	public void setResult(String result) {
		this.result = result;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
