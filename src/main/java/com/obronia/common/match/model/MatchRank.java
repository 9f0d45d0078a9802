/*
 * Holds one ranking row linking a match, a user, a recording and a music entry with the value it
 * is ordered by. All fields are set in the constructor, and only the record ID, user name and
 * music name have getters.
 */
package com.obronia.common.match.model;

public class MatchRank {
	int matchID;
	int userID;
	int recordID;
	String userName;
	String musicName;
	int musicID;
	int orderValue;

	public MatchRank(int matchID, int userID, int recordID, String userName,
			String musicName, int musicID, int orderValue) {
		this.matchID = matchID;
		this.userID = userID;
		this.recordID = recordID;
		this.userName = userName;
		this.musicName = musicName;
		this.musicID = musicID;
		this.orderValue = orderValue;
	}

	public int getRecordID() {
		return recordID;
	}

	public String getUserName() {
		return userName;
	}

	public String getMusicName() {
		return musicName;
	}
}
