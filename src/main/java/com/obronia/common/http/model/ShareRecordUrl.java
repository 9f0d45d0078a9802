/*
 * Holds share text and a recording URL; ShareActivity passes both to ShareSDK.
 */
package com.obronia.common.http.model;

public class ShareRecordUrl {
	String content;
	String recordUrl;

	public void setContent(String content) {
		this.content = content;
	}

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	public String getContent() {
		return content;
	}

	public String getRecordUrl() {
		return recordUrl;
	}
}
