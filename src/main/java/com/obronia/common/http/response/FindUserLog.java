/*
 * Holds a string result, a total and a list of Logs entries; the total and the list have getters.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.Logs;

import java.util.List;

public class FindUserLog {
	String result;
	int total;
	List<Logs> logs;

	public void setResult(String result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Logs> getLogs() {
		return logs;
	}

	public void setLogs(List<Logs> logs) {
		this.logs = logs;
	}
}
