/*
 * Holds one string result, written only through setResult, with no getter.
 */
package com.obronia.common.http.response;

public class RemoveReBookmark {
	String result;

	public void setResult(String result) {
		this.result = result;
	}
}
