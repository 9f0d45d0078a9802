/*
 * Holds a single string result value, set through its setter.
 */
package com.obronia.common.http.response;

public class AddFeedback {
	String result;

	public void setResult(String result) {
		this.result = result;
	}
}
