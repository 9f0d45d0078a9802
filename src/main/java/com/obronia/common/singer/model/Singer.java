package com.obronia.common.singer.model;

/**
 * Holds an id, a name, an image URL and a version string, all set in the constructor; id, name and
 * image URL have getters.
 */
public class Singer {
	int id;
	String name;
	String imageUrl;
	String version;

	public Singer(int id, String name, String imageUrl, String version) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
		this.version = version;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
