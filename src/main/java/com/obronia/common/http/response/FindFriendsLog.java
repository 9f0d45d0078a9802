/*
 * Holds a string result, a total, a count and a list of FriendsLogs. Only the total and the list
 * can be read back through getters.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.FriendsLogs;

import java.util.List;

public class FindFriendsLog {
	String result;
	int total;
	int count;
	List<FriendsLogs> friendsLogs;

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

	public List<FriendsLogs> getFriendsLogs() {
		return friendsLogs;
	}

	public void setFriendsLogs(List<FriendsLogs> friendsLogs) {
		this.friendsLogs = friendsLogs;
	}
}
