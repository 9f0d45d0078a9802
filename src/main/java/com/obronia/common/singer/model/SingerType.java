package com.obronia.common.singer.model;

/**
 * Holds an id, a name, an image URL and a version string, all set in the constructor; only id and
 * name are readable.
 */
public class SingerType {
	int id;
	String name;
	String imageUrl;
	String version;

	public SingerType(int id, String name, String imageUrl, String version) {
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
}
