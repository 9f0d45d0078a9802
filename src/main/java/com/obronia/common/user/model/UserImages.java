/*
 * Holds a user ID, an image ID and an image URL, all set in the constructor; only the image ID and
 * URL are readable.
 */
package com.obronia.common.user.model;

public class UserImages {
	int userID;
	int imageID;
	String imageUrl;

	public UserImages(int userID, int imageID, String imageUrl) {
		this.userID = userID;
		this.imageID = imageID;
		this.imageUrl = imageUrl;
	}

	public int getImageID() {
		return imageID;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
