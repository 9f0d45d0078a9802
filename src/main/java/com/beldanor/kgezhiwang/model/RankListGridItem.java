/*
 * Mutable pair of a display name and an image resource id, with plain getters and setters.
 */
package com.beldanor.kgezhiwang.model;

/** 点歌首页的分类格子 */
public class RankListGridItem {
	private String name;
	private int imageResId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
}
