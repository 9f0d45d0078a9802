/*
 * Holds one match record: text fields, an ID and count, two dates kept as plain strings, a status
 * flag and an all-music switch. It is filled through the constructor and read or changed through
 * accessors. The status flag and the all-music switch have no setters, so they stay fixed once
 * constructed. Its three status checks all read the same flag, so a flag below zero means not
 * started, zero means going, and above zero means ended.
 */
package com.obronia.common.match.model;

import java.io.Serializable;

/**
 * Serializable, so every field, including flag and isAll, travels with the object when it is
 * written out.
 */
public class Match implements Serializable {

	String content;
	int matchID;
	String matchName;
	String imageUrl;
	String endDate;
	String beginDate;
	int matchNum;
	/**
	 * Sign of this value is the match state read by isStarted, isGoing and isEnded; only the
	 * constructor sets it.
	 */
	int flag;
	boolean isAll;

	public Match(String content, int matchID, String matchName,
			String imageUrl, String endDate, String beginDate, int matchNum,
			int flag, boolean isAll) {
		this.content = content;
		this.matchID = matchID;
		this.matchName = matchName;
		this.imageUrl = imageUrl;
		this.endDate = endDate;
		this.beginDate = beginDate;
		this.matchNum = matchNum;
		this.flag = flag;
		this.isAll = isAll;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMatchName() {
		return matchName;
	}

	public void setMatchName(String matchName) {
		this.matchName = matchName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public int getMatchID() {
		return matchID;
	}

	public void setMatchID(int matchID) {
		this.matchID = matchID;
	}

	public int getMatchNum() {
		return matchNum;
	}

	public void setMatchNum(int matchNum) {
		this.matchNum = matchNum;
	}

	/**
	 * True for both going and ended, e.g. flag 0 or 2 gives true and flag -1 gives false.
	 */
	public final boolean isStarted(){
		return flag>=0;
	}
	
	public final boolean isGoing(){
		return flag==0;
	}
	
	public final boolean isEnded(){
		return flag>0;
	}
	
	public boolean isAllMusic() {
		return isAll;
	}

	@Override
	public String toString() {
		// Leaves out flag and isAll, so two matches in different states can print the same text.
		return "Match [content=" + content + ", matchID=" + matchID
				+ ", matchName=" + matchName + ", imageUrl=" + imageUrl
				+ ", endDate=" + endDate + ", beginDate=" + beginDate
				+ ", matchNum=" + matchNum + "]";
	}

}
