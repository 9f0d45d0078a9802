/*
 * Holds a string result, a total and a list of User entries; only the user list has a getter.
 */
package com.obronia.common.http.response;

import com.obronia.common.user.model.User;

import java.util.List;

public class FindHotUserRank {
	String result;
	int total;
	List<User> users;

	public void setResult(String result) {
		this.result = result;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
