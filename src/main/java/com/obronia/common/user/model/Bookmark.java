package com.obronia.common.user.model;

/**
 * Holds a bookmark ID, a music ID and a music name, all set in the constructor, with no getters.
 */
public class Bookmark {
	int bookmarkID;
	int musicID;
	String musicName;

	public Bookmark(int bookmarkID, int musicID, String musicName) {
		this.bookmarkID = bookmarkID;
		this.musicID = musicID;
		this.musicName = musicName;
	}
}
