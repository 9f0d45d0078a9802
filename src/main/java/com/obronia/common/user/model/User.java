/*
 * Holds a serializable user profile of twenty fields covering identity, levels, counts, profile
 * text and flags. The public constructor and setUser both route through the private set method, so
 * every field is assigned in one place; adding a field means updating the field list, set and both
 * callers together. setUser overwrites this instance in place with another user's values, so
 * existing references to this object see the new data; passing null throws a NullPointerException.
 * Only some fields have getters, and only the fan count, focus count and isFocus flag can be
 * changed one at a time.
 */
package com.obronia.common.user.model;

import java.io.Serializable;

public class User implements Serializable {
	int userID;
	String userCode;
	int userLevel;
	int wealthLevel;
	int wealthRank;
	int recordNum;
	int focusNum;
	int fansNum;
	String headImg;
	String sex;
	String remark;
	int isFocus;
	int heat;
	int goldNum;
	int ranking;
	int maxReNum;
	int flowerNum;
	int orderValue;
	String address;
	String platUserID;

	public User(int userID, String userCode, int userLevel, int wealthLevel,
			int wealthRank, int recordNum, int focusNum, int fansNum,
			String headImg, String sex, String remark, int isFocus, int heat,
			int goldNum, int ranking, int maxReNum, int flowerNum,
			int orderValue, String address, String platUserID) {
		set(userID, userCode, userLevel, wealthLevel, wealthRank, recordNum,
				focusNum, fansNum, headImg, sex, remark, isFocus, heat, goldNum,
				ranking, maxReNum, flowerNum, orderValue, address, platUserID);
	}

	/**
	 * Getter names drop the field suffixes: getId returns userID, getCode returns userCode,
	 * getRecord returns recordNum, getFans returns fansNum and getFocus returns focusNum.
	 */
	public int getId() {
		return userID;
	}

	public String getCode() {
		return userCode;
	}

	public int getRecord() {
		return recordNum;
	}

	public int getFans() {
		return fansNum;
	}

	public int getFocus() {
		return focusNum;
	}

	/**
	 * isFocus is stored as an int rather than a boolean, so callers compare it against numbers.
	 */
	public int getIsFocus() {
		return isFocus;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public int getFlowerNum() {
		return flowerNum;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getRemark() {
		return remark;
	}

	public int getOrderValue() {
		return orderValue;
	}

	public void setFans(int fansNum) {
		this.fansNum = fansNum;
	}

	public void setFocus(int focusNum) {
		this.focusNum = focusNum;
	}

	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}

	/** Copies every field of u. */
	public void setUser(User u) {
		set(u.userID, u.userCode, u.userLevel, u.wealthLevel, u.wealthRank,
				u.recordNum, u.focusNum, u.fansNum, u.headImg, u.sex, u.remark,
				u.isFocus, u.heat, u.goldNum, u.ranking, u.maxReNum,
				u.flowerNum, u.orderValue, u.address, u.platUserID);
	}

	/**
	 * Assigns each of the twenty parameters to the field of the same name. Many neighbouring
	 * parameters share a type, so swapping two arguments in a caller still compiles and quietly
	 * stores values in the wrong fields.
	 */
	private void set(int userID, String userCode, int userLevel, int wealthLevel,
			int wealthRank, int recordNum, int focusNum, int fansNum,
			String headImg, String sex, String remark, int isFocus, int heat,
			int goldNum, int ranking, int maxReNum, int flowerNum,
			int orderValue, String address, String platUserID) {
		this.userID = userID;
		this.userCode = userCode;
		this.userLevel = userLevel;
		this.wealthLevel = wealthLevel;
		this.wealthRank = wealthRank;
		this.recordNum = recordNum;
		this.focusNum = focusNum;
		this.fansNum = fansNum;
		this.headImg = headImg;
		this.sex = sex;
		this.remark = remark;
		this.isFocus = isFocus;
		this.heat = heat;
		this.goldNum = goldNum;
		this.ranking = ranking;
		this.maxReNum = maxReNum;
		this.flowerNum = flowerNum;
		this.orderValue = orderValue;
		this.address = address;
		this.platUserID = platUserID;
	}
}
