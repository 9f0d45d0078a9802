/*
 * Holds a string result, total and count integers, and a list of Bookmark entries, all filled
 * through setters.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.Bookmark;

import java.util.List;

public class FindBookmark {
	String result;
	int total;
	int count;
	List<Bookmark> bookmarks;

	public void setResult(String result) {
		this.result = result;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setBookmarks(List<Bookmark> bookmarks) {
		this.bookmarks = bookmarks;
	}
}
