package com.obronia.common.http;

import com.obronia.common.http.model.UserRecord;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordJson {
    private static final String TAG = RecordJson.class.getSimpleName();
    public static final String OTHER_USER = "otherUserID";
    /**
     * Both names hold the same endpoint; the second ends with ? so query parameters can be
     * appended directly.
     */
    public static final String findRecordOwn = "record_findRecordByUserID";
    public static final String findRecordByUserID = "record_findRecordByUserID?";
    // 变量名信息
    private static final String RECORD_ID = "recordID";
    private static final String SYSTEM_GRADE = "systemGrade";
    private static final String RECORD_URL = "recordUrl";
    private static final String RECORD_TIME = "recordTime";
    private static final String UPLOAD_TIME = "uploadTime";
    private static final String DIFFICULTY = "difficulty";
    private static final String USER_ID = "userID";
    private static final String USER_NAME = "userName";
    private static final String HEAD_IMG = "headImg";
    private static final String MUSIC_ID = "musicID";
    private static final String MUSIC_NAME = "musicName";
    private static final String FLOWER_NUM = "flowerNum";
    private static final String LISTENER_NUM = "listenerNum";
    private static final String DISCUSS_NUM = "discussNum";
    private static final String HEAT = "heat";
    private static final String MARK_NUM = "markNum";
    private static final String IS_SHARED = "isShared";
    private static final String IS_BOOKMARK = "isBookMark";
    private static final String ORDERVALUE = "orderValue";
    private static final String MATCH_ID = "matchID";

	/**
	 * Builds one record from a server object. A missing or mistyped required key throws inside, so
	 * the whole record is dropped and null is returned. heat, markNum, isBookMark and matchID are
	 * optional and become 0 (false) when absent.
	 */
	public static final UserRecord parseRecord(JSONObject json) {
		UserRecord r = null;
		try {
			r = new UserRecord();
			r.setRecordID(json.getInt(RECORD_ID));
			r.setSysGrade(json.getInt(SYSTEM_GRADE));
			r.setRecordUrl(json.getString(RECORD_URL));
			r.setRecordDate(json.getString(RECORD_TIME));
            r.setUploadTime(json.getString(UPLOAD_TIME));
			// The integer is halved: 7 becomes 3.5, so difficulty moves in steps of 0.5.
			r.setDifficulty(json.getInt(DIFFICULTY) / 2f);
			r.setUserID(json.getInt(USER_ID));
			r.setUserName(json.getString(USER_NAME));
			r.setHeadImg(json.getString(HEAD_IMG));
			r.setMusicID(json.getInt(MUSIC_ID));
			r.setMusicName(json.getString(MUSIC_NAME));
			r.setFlowerNum(json.getInt(FLOWER_NUM));
			r.setListenerNum(json.getInt(LISTENER_NUM));
			r.setDiscussNum(json.getInt(DISCUSS_NUM));
			r.setHeat(json.optInt(HEAT));
            r.setMarkNum(json.optInt(MARK_NUM));
			r.setIsShared(json.getInt(IS_SHARED) != 0);
			r.setIsBookMark(json.optInt(IS_BOOKMARK) != 0);
			r.setOrderValue(json.getInt(ORDERVALUE));
			r.setMatchID(json.optInt(MATCH_ID));
		} catch (JSONException e) {
            AppLogger.w(TAG, e.getLocalizedMessage());
			r = null;
		}
		return r;
	}

    /**
     * Never returns null: a null array gives an empty list, and records that fail to parse are
     * skipped. A non-object element ends the loop, keeping the records read before it.
     */
    static List<UserRecord> parseRecordList(JSONArray array) {
        List<UserRecord> records = new ArrayList<UserRecord>(0);
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject json = array.getJSONObject(i);
                    UserRecord r = parseRecord(json);
                    if (r != null) {
                        records.add(r);
                    }
                }
            } catch (Exception e) {
                AppLogger.w(TAG, e.getLocalizedMessage());
            }
        }
        return records;
    }
}
