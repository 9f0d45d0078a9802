/*
 * Holds a string result and an integer record ID, both written only through setters.
 */
package com.obronia.common.http.response;

public class UploadRecording {
	String result;
	int recordID;

	public void setResult(String result) {
		this.result = result;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}
}
