/*
 * Serializable bean for one user recording: who made it, which music it sings, and its grade,
 * ranking and audience counts, each read and written through plain getters and setters. set copies
 * every field from another record into this one. toJson exports only the music id, name and
 * difficulty, and toString prints a subset for logging.
 */
package com.obronia.common.http.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserRecord implements Serializable {
	/**
	 * All fields start at Java defaults (0, false, null) until a setter or set fills them, so
	 * string getters can return null.
	 */
	private String headImg;
	/**
	 * OrderItem uses this record ID as a record item's id and when matching record items.
	 */
	private int mRecordID;
	private int mSysGrade;
	private String mRecordUrl;
	private String mUploadTime;
	private int mUserID;
	private String userName;//用户名  
	private boolean isShared; //是否是分享
	private int mRanking; //排名
	
	/**
	 * OrderItem reads the music ID and name here for record-backed items.
	 */
	private int mMusicID;
	private String mMusicName;
	/** 录音难度 */
	private float difficulty;//难度
	/** 录音日期 */
	private String mRecordDate;
	private String mVersion;
	/** 听众的总数量 */
	private int mListenerNum;
	/** 鲜花数量 */
	private int flowerNum;
	/** 评论的数量 */
	private int mDiscussNum;
	/** 热度 */
	private int mHeat;
	/** 被收藏数量 */
	private int mMarkNum;
	/** 是否已标识 */
	private boolean isBookMark;
    /**
     * orderValue and the match id are only stored; set copies them and toString prints them.
     */
    private int orderValue;
	private int mMatchId;

	public final int getMarkNum() {
		return mMarkNum;
	}
	
	public final void setMarkNum(int markNum) {
		mMarkNum = markNum;
	}
	
	public final int getHeat() {
		return mHeat;
	}
	
	public final void setHeat(int heat) {
		mHeat = heat;
	}
	
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public int getRecordID() {
		return mRecordID;
	}
	public void setRecordID(int recordID) {
		mRecordID = recordID;
	}
	public int getSysGrade() {
		return mSysGrade;
	}
	public void setSysGrade(int sysGrade) {
		mSysGrade = sysGrade;
	}
	public int getUserID() {
		return mUserID;
	}
	
	public String getVersion() {
		return mVersion;
	}
	public void setVersion(String ver) {
		this.mVersion = ver;
	}
	public void setUserID(int userID) {
		mUserID = userID;
	}

	public boolean getIsShared() {
		return isShared;
	}

	public void setIsShared(boolean isShared) {
		this.isShared = isShared;
	}

	
	public int getListenerNum() {
		return mListenerNum;
	}
	public void setListenerNum(int listenerNum) {
		mListenerNum = listenerNum;
	}
	public int getFlowerNum() {
		return flowerNum;
	}
	public void setFlowerNum(int flowerNum) {
		this.flowerNum = flowerNum;
	}
	public int getDiscussNum() {
		return mDiscussNum;
	}
	public void setDiscussNum(int discussNum) {
		mDiscussNum = discussNum;
	}
	public boolean getIsBookMark() {
		return isBookMark;
	}
	
	public void setIsBookMark(boolean isBookMark) {
		this.isBookMark = isBookMark;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getMusicName() {
		return mMusicName;
	}
	public void setMusicName(String musicName) {
		mMusicName = musicName;
	}
	public String getRecordUrl() {
		return mRecordUrl;
	}
	public void setRecordUrl(String recordUrl) {
		mRecordUrl = recordUrl;
	}
	public String getRecordDate() {
		return mRecordDate;
	}
	public void setRecordDate(String date) {
		this.mRecordDate = date;
	}
	public int getRanking() {
		return mRanking;
	}
	public void setRanking(int ranking) {
		this.mRanking = ranking;
	}
	public int getMusicID() {
		return mMusicID;
	}
	public void setMusicID(int mID) {
		mMusicID = mID;
	}
	public float getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(float diff) {
		this.difficulty = diff;
	}
	
	public String getUploadTime() {
		return mUploadTime;
	}

	public void setUploadTime(String uploadTime) {
		mUploadTime = uploadTime;
	}

	public int getMatchID() {
		return mMatchId;
	}
	
	public void setMatchID(int id) {
		mMatchId = id;
	}
	
    public int getOrderValue() {
        return orderValue;
    }
    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }
    
    /**
     * Uses the keys musicID, name and difficulty. The float is widened to double, and org.json's
     * put throws JSONException for NaN or infinite doubles. The catch prints that exception and
     * returns the object with only the keys already added. A null name adds no key, because put
     * with a null value removes the mapping.
     */
    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("musicID", mMusicID);
            obj.put("name",    mMusicName);
            obj.put("difficulty", difficulty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
    
    /**
     * Overwrites all 22 fields with those of rec and shares its String references. A field added
     * to the class is not copied unless a line for it is added here. rec must not be null.
     */
    public void set(UserRecord rec){
        this.flowerNum      = rec.flowerNum   ;
        this.headImg        = rec.headImg     ;
        this.mRecordID      = rec.mRecordID   ;
        this.mMusicID       = rec.mMusicID    ;
        this.mSysGrade      = rec.mSysGrade   ;
        this.mMusicName     = rec.mMusicName  ;
        this.mRecordDate    = rec.mRecordDate ;
        this.mVersion       = rec.mVersion    ;
        this.mListenerNum   = rec.mListenerNum;
        this.mUserID        = rec.mUserID     ;
        this.userName       = rec.userName    ;
        this.isShared       = rec.isShared    ;
        this.isBookMark     = rec.isBookMark  ;
        this.mRanking       = rec.mRanking    ;
        this.mRecordUrl     = rec.mRecordUrl  ;
        this.mDiscussNum    = rec.mDiscussNum ;
        this.difficulty     = rec.difficulty;
        this.mMarkNum       = rec.mMarkNum;
        this.mHeat          = rec.mHeat;
        this.mUploadTime    = rec.mUploadTime;
        this.mMatchId       = rec.mMatchId;
        this.orderValue     = rec.orderValue;
    }

	@Override
	public String toString() {
		// Leaves out the record and music IDs, grade, ranking, difficulty, dates, version, heat,
		// mark count and the two boolean flags.
		return "Record [headImg=" + headImg + ", userID=" + mUserID
				+ ", listenerNum=" + mListenerNum + ", flowerNum=" + flowerNum
				+ ", orderValue=" + orderValue + ", matchId=" + mMatchId + ", discussNum="
				+ mDiscussNum + ", userName=" + userName + ", musicName="
				+ mMusicName + ", recordUrl=" + mRecordUrl
				+ "]";
	}
	
}
