/*
 * Holds a single integer result value, set through its setter.
 */
package com.obronia.common.http.response;

public class AddWeiXin {
	int result;

	public void setResult(int result) {
		this.result = result;
	}
}
