/*
 * Data holder for one entry with content text, time, user name, head image, remark, user and
 * discuss ids, and a zan flag. Only content, time and userName have getters; the other fields are
 * package-private and set-only from outside the package.
 */
package com.obronia.common.http.model;

public class Discuss {
	String content;
	String time;
	String userName;
	String headImg;
	String remark;
	int userID;
	int discussID;
	boolean zan;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setDiscussID(int discussID) {
		this.discussID = discussID;
	}

	public void setZan(boolean zan) {
		this.zan = zan;
	}
}
