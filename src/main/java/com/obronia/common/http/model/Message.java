/*
 * Data holder for a message record: content, time, seUserCode, logID, messageID, seUserID and an
 * isRead int. All are set through setters; the fields are package-private and have no getters.
 */
package com.obronia.common.http.model;

public class Message {
	String content;
	String time;
	String seUserCode;
	int logID;
	int messageID;
	int seUserID;
	int isRead;

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSeUserCode(String seUserCode) {
		this.seUserCode = seUserCode;
	}

	public void setLogID(int logID) {
		this.logID = logID;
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
