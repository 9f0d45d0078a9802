/*
 * Holds an avatar id and an avatar URL, set through setters.
 */
package com.obronia.common.http.model;

public class Content {
	int avatarID;
	String avatarUrl;

	public void setAvatarID(int avatarID) {
		this.avatarID = avatarID;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
