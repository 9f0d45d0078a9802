/*
 * Holds a string result that can be read and set, plus an integer flower count that can only be
 * set.
 */
package com.obronia.common.http.response;

public class SendFlower {
	String result;
	int flowerNum;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setFlowerNum(int flowerNum) {
		this.flowerNum = flowerNum;
	}
}
