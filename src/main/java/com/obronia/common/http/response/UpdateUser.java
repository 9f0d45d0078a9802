/*
 * Holds one integer result, unlike the string results of sibling responses, set through setResult.
 */
package com.obronia.common.http.response;

public class UpdateUser {
	int result;

	public void setResult(int result) {
		this.result = result;
	}
}
