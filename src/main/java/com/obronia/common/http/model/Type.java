/*
 * Data holder for a type id, a name, a version string and an image URL, filled through setters.
 */
package com.obronia.common.http.model;

public class Type {
	int typeID;
	String name;
	String version;
	String imageUrl;

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
