/*
 * Describes one song with ID, price, length, text labels, difficulty and bookmark and MV switches,
 * and turns it into a JSONObject for output. The no-argument constructor starts every string as
 * empty and difficulty at zero. The ID and copy constructors build on those defaults. The full
 * constructor sets each field directly, so null strings stay null. The JSON output renames some
 * fields, writes booleans as 1 or 0 and doubles difficulty.
 */
package com.obronia.common.music.model;

import org.json.JSONObject;

public class Music {

	int id;
	int duration;
	int price;
	boolean isBookMark;
	String name;
	String singerName;
	String languageName;
	String imageUrl;
	String version;
	float  difficulty;
	boolean isMV;

	public Music() {
		name = "";
		singerName = "";
		languageName = "";
		imageUrl = "";
		version = "";
		difficulty = 0.0f;
	}

	public Music(int id) {
		this();
		this.id = id;
	}

	/**
	 * With a null source the result keeps the empty-string defaults from this(); otherwise all
	 * eleven fields are copied and the string references are shared.
	 */
	public Music(Music snd) {
		this();
		if (snd != null) {
			this.id = snd.id;
			this.duration = snd.duration;
			this.price = snd.price;
			this.isBookMark = snd.isBookMark;
			this.name = snd.name;
			this.singerName = snd.singerName;
			this.languageName = snd.languageName;
			this.imageUrl = snd.imageUrl;
			this.version = snd.version;
			this.difficulty = snd.difficulty;
			this.isMV = snd.isMV;
		}
	}

	public Music(int id, int duration, int price, boolean isBookMark,
			String name, String singerName, String languageName,
			String imageUrl, String version, float difficulty, boolean mv) {
		this.id = id;
		this.duration = duration;
		this.price = price;
		this.isBookMark = isBookMark;
		this.name = name;
		this.singerName = singerName;
		this.languageName = languageName;
		this.imageUrl = imageUrl;
		this.version = version;
		this.difficulty = difficulty;
		this.isMV = mv;
	}

	/**
	 * Keys differ from field names: id goes out as musicID and duration as musicDuration.
	 */
	public JSONObject toJson() {

		JSONObject lJsonObject = new JSONObject();
		try {
			lJsonObject.put("musicID", id);
			lJsonObject.put("musicDuration", duration);
			lJsonObject.put("price", price);
			// Booleans become 1 or 0 rather than JSON true or false.
			lJsonObject.put("isBookMark", isBookMark ? 1 : 0);
			lJsonObject.put("name", name);
			lJsonObject.put("singerName", singerName);
			lJsonObject.put("languageName", languageName);
			lJsonObject.put("imageUrl", imageUrl);
			lJsonObject.put("version", version);
			// Scale is doubled on output, e.g. a stored 3.5 is written as 7.0 while getDifficulty
			// still returns 3.5.
			lJsonObject.put("difficulty", difficulty*2);
			lJsonObject.put("isMV", isMV?1:0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lJsonObject;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public boolean isBookMark() {
		return isBookMark;
	}

	public void setBookMark(boolean isBookMark) {
		this.isBookMark = isBookMark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public float getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(float difficulty) {
		this.difficulty = difficulty;
	}

	public boolean isMV() {
		return isMV;
	}

	public void setMV(boolean mv) {
		isMV = mv;
	}

	@Override
	public String toString() {
		return "Music [id=" + id + ", mv=" + isMV + ", duration=" + duration
				+ ", price=" + price + ", isBookMark=" + isBookMark + ", name="
				+ name + ", singerName=" + singerName + ", languageName="
				+ languageName + ", imageUrl=" + imageUrl + ", version="
				+ version + ", difficulty=" + difficulty + "]";
	}

}
