/*
 * Data holder for a message record with content, time, seUserCode, head image, messageID, seUserID
 * and an isRead int. Content, time, seUserCode and headImg have getters; the ids and isRead are
 * set-only from outside the package.
 */
package com.obronia.common.http.model;

public class OnesMessage {
	String content;
	String time;
	String seUserCode;
	String headImg;
	int messageID;
	int seUserID;
	int isRead;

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

	public String getSeUserCode() {
		return seUserCode;
	}

	public void setSeUserCode(String seUserCode) {
		this.seUserCode = seUserCode;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	public void setSeUserID(int seUserID) {
		this.seUserID = seUserID;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
