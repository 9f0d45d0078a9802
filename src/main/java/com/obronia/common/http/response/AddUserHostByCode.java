/*
 * Holds a string result and a user id, both set through setters.
 */
package com.obronia.common.http.response;

public class AddUserHostByCode {
	String result;
	int userID;

	public void setResult(String result) {
		this.result = result;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}
}
