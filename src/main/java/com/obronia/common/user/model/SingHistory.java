package com.obronia.common.user.model;

/**
 * Holds one history row: a history ID, a music ID and name, a double system grade and a time kept
 * as a string, all set in the constructor.
 */
public class SingHistory {
	int historyID;
	int musicID;
	String musicName;
	double systemGrade;
	String time;

	public SingHistory(int historyID, int musicID, String musicName,
			double systemGrade, String time) {
		this.historyID = historyID;
		this.musicID = musicID;
		this.musicName = musicName;
		this.systemGrade = systemGrade;
		this.time = time;
	}
}
