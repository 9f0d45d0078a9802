/*
 * Holds an integer result, a num value and a list of Content entries, all set through setters.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.Content;

import java.util.List;

public class FindUserAvatar {
	int result;
	int num;
	List<Content> contents;

	public void setResult(int result) {
		this.result = result;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setContents(List<Content> contents) {
		this.contents = contents;
	}
}
