/*
 * Holds an integer result, a user id, a family id and a token key string, each set through its own
 * setter.
 */
package com.obronia.common.http.response;

public class LoginByCode {
	int result;
	int userID;
	int familyID;
	String tokenKey;

	public void setResult(int result) {
		this.result = result;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setFamilyID(int familyID) {
		this.familyID = familyID;
	}

	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}
}
