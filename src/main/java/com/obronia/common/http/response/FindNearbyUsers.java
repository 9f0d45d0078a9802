/*
 * Holds a string result, total and count integers, and a list of User entries, all filled through
 * setters.
 */
package com.obronia.common.http.response;

import com.obronia.common.user.model.User;

import java.util.List;

public class FindNearbyUsers {
	String result;
	int total;
	int count;
	List<User> users;

	public void setResult(String result) {
		this.result = result;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
