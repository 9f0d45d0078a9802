/*
 * Data holder for one log entry tied to a user. Content, time, head image and user name can be
 * read through getters, while logID and userID are set through setters and are otherwise reachable
 * only within the package.
 */
package com.obronia.common.http.model;

public class FriendsLogs {
	String content;
	String time;
	String headImg;
	String userName;
	int logID;
	int userID;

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

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLogID(int logID) {
		this.logID = logID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}
}
