/*
 * Holds one log entry's content, id and time; TrackAdapter reads the time and content.
 */
package com.obronia.common.http.model;

public class Logs {
	String content;
	int logID;
	String time;

	public void setContent(String content) {
		this.content = content;
	}

	public void setLogID(int logID) {
		this.logID = logID;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
