/*
 * Holds a single string result, with both a getter and a setter.
 */
package com.obronia.common.http.response;

public class CancelFocus {
	String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
