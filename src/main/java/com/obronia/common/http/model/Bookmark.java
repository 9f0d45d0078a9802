/*
 * Data holder for a bookmark id, a music id and a music name, filled only through setters.
 */
package com.obronia.common.http.model;

public class Bookmark {
	int bookmarkID;
	int musicID;
	String musicName;

	public void setBookmarkID(int bookmarkID) {
		this.bookmarkID = bookmarkID;
	}

	public void setMusicID(int musicID) {
		this.musicID = musicID;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}
}
