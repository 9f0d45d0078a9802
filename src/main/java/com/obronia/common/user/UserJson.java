/*
 * Holds the request path fragments and JSON key names for the user service, and turns its JSON
 * into User, SingHistory, Bookmark and UserImages models. Each model has a parser that reads fixed
 * keys from one object and returns null, after logging, when a required key is missing or has the
 * wrong type. Each list method walks an array through the matching parser and skips null results.
 * It returns null rather than an empty list for a null or empty array.
 */
package com.obronia.common.user;

import com.obronia.common.user.model.Bookmark;
import com.obronia.common.user.model.SingHistory;
import com.obronia.common.user.model.User;
import com.obronia.common.user.model.UserImages;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserJson {

	public static final String LOGIN_KTV = "user_addUser?";

	public static final String LOGOUT_KTV = "user_exit";

	public static final String LOGIN_TEST_USER = "user_login?user.userID=1";

	public static final String USER = "user";

	/**
	 * Holds the same value as the private USERID key.
	 */
	public static final String USER_ID = "userID";

	public static final String findUserInfo = "user_findUserInfo";

	private static final String TAG = UserJson.class.getSimpleName();

	public static final String USERIMAGES = "userImages";

	private static final String USERID = "userID";
	private static final String USERCODE = "userCode";
	private static final String USERLEVEL = "userLevel";
	private static final String WEALTHLEVEL = "wealthLevel";
	private static final String WEALTHRANK = "wealthRank";
	private static final String RECORDNUM = "recordNum";
	private static final String FOCUSNUM = "focusNum";
	private static final String FANSNUM = "fansNum";
	private static final String HEADIMG = "headImg";
	private static final String SEX = "sex";
	private static final String ISFOCUS = "isFocus";
	private static final String HEAT = "heat";
	private static final String GOLDNUM = "goldNum";
	private static final String RANKING = "ranking";
	private static final String MAXRENUM = "maxReNum";
	private static final String FLOWERNUM = "flowerNum";
	private static final String ORDERVALUE = "orderValue";
	private static final String ADDRESS = "address";

	private static final String PLATUSERID = "platUserID";

	public static final String uploadUserImage = "uploadUserImage.action";

	public static final String delUserImage = "user_delUserImage.action?";

	public static final String findUserImageList = "user_findUserImageList";

	public static final String addBookmark = "user_addBookmark?";
	public static final String addHistory = "user_addHistory?";
	public static final String findBookmark = "user_findBookmark?";
	public static final String findHistory = "user_findHistory?";
	public static final String removeBookmark = "user_removeBookmark?";

	public static final String HISTORYS = "historys";
	private static final String HISTORYID = "historyID";

	/**
	 * Read by both parseSingHistory and parseBookmark.
	 */
	public static final String MUSICID = "musicID";
	private static final String MUSICNAME = "musicName";
	public static final String SYSTEMGRADE = "systemGrade";
	private static final String TIME = "time";

	public static final String BOOKMARKS = "bookmarks";
	private static final String BOOKMARKID = "bookmarkID";

	public static final String TOKENKEY = "tokenKey";
	public static final String IMAGEURL = "imageUrl";
	public static final String GAMEID = "toGameID";
	public static final String REMARK = "remark";
	public static final String IMAGEID = "imageID";

	/**
	 * Every key is required except wealthLevel, which optInt turns into 0 when it is absent or not
	 * a number. So an object lacking only wealthLevel still yields a User, while one lacking
	 * address yields null. Values go to the User constructor in the order they are read.
	 */
	public static final User parseUser(JSONObject jsonObject) {

		User user = null;

		try {

			int userid = jsonObject.getInt(USERID);
			String userCode = jsonObject.getString(USERCODE);
			int userLevel = jsonObject.getInt(UserJson.USERLEVEL);
			int wealthLevel = jsonObject.optInt(UserJson.WEALTHLEVEL);
			int wealthRank = jsonObject.getInt(UserJson.WEALTHRANK);
			int recordNum = jsonObject.getInt(UserJson.RECORDNUM);
			int focusNum = jsonObject.getInt(UserJson.FOCUSNUM);
			int fansNum = jsonObject.getInt(UserJson.FANSNUM);

			String headImg = jsonObject.getString(UserJson.HEADIMG);
			String sex = jsonObject.getString(UserJson.SEX);
			String remark = jsonObject.getString(UserJson.REMARK);
			int isFocus = jsonObject.getInt(UserJson.ISFOCUS);

			int heat = jsonObject.getInt(UserJson.HEAT);
			int goldNum = jsonObject.getInt(UserJson.GOLDNUM);
			int ranking = jsonObject.getInt(UserJson.RANKING);

			int maxReNum = jsonObject.getInt(UserJson.MAXRENUM);
			int flowerNum = jsonObject.getInt(UserJson.FLOWERNUM);
			int orderValue = jsonObject.getInt(UserJson.ORDERVALUE);

			String address = jsonObject.getString(UserJson.ADDRESS);
			String platUserID = jsonObject.getString(UserJson.PLATUSERID);

			user = new User(userid, userCode, userLevel, wealthLevel,
					wealthRank, recordNum, focusNum, fansNum, headImg, sex,
					remark, isFocus, heat, goldNum, ranking, maxReNum,
					flowerNum, orderValue, address, platUserID);

		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return user;

	}

	/**
	 * A non-object element ends the loop with a warning, and histories already added are kept, so
	 * [ok, "x", ok] gives one entry. Objects that fail parseSingHistory are left out.
	 */
	static List<SingHistory> getSingHistories(JSONArray jsonArray) {
		List<SingHistory> ret = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			ret = new ArrayList<SingHistory>(0);

			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);

					SingHistory h = parseSingHistory(obj);
					if (h != null) {
						ret.add(h);
					}
				}

			} catch (Exception e) {
				AppLogger.w(TAG, e.getLocalizedMessage());
			}
		}

		return ret;
	}

	static SingHistory parseSingHistory(JSONObject jsonObject) {
		
		SingHistory singHistory=null;
		
		try {

			int hid = jsonObject.getInt(HISTORYID);
			int musicid = jsonObject.getInt(MUSICID);
			String musicname = jsonObject.getString(MUSICNAME);
			// Read as a double, so a grade such as 87.5 keeps its fraction; time stays the raw
			// string.
			double sysGrade = jsonObject.getDouble(SYSTEMGRADE);
			String time = jsonObject.getString(TIME);
			
			singHistory = new SingHistory(hid, musicid, musicname, sysGrade,
					time);

		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return singHistory;

	}

	/**
	 * Same walk as getSingHistories: null for a null or empty array, unreadable objects skipped,
	 * and a non-object element stops the loop with earlier bookmarks kept.
	 */
	static List<Bookmark> getBookmarks(JSONArray jsonArray) {
		List<Bookmark> ret = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			ret = new ArrayList<Bookmark>(0);

			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);

					Bookmark bookmark = parseBookmark(obj);
					if (bookmark != null) {
						ret.add(bookmark);
					}
				}

			} catch (Exception e) {
				AppLogger.w(TAG, e.getLocalizedMessage());
			}
		}

		return ret;
	}

	/**
	 * Needs bookmarkID, musicID and musicName; unlike a history, a bookmark carries no grade or
	 * time.
	 */
	static Bookmark parseBookmark(JSONObject jsonObject) {
		
		Bookmark bookmark=null;
		
		try {

			int bid = jsonObject.getInt(BOOKMARKID);
			int musicid = jsonObject.getInt(MUSICID);
			String musicname = jsonObject.getString(MUSICNAME);
			bookmark = new Bookmark(bid, musicid, musicname);

		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return bookmark;
	}

	/**
	 * Same walk as getBookmarks, over image records.
	 */
	static List<UserImages> getUserImages(JSONArray jsonArray) {
		List<UserImages> ret = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			ret = new ArrayList<UserImages>(0);

			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);

					UserImages mUserImages = parseUserImages(obj);
					if (mUserImages != null) {
						ret.add(mUserImages);
					}

				}

			} catch (Exception e) {
				AppLogger.w(TAG, e.getLocalizedMessage());
			}
		}

		return ret;
	}

	/**
	 * Reads the owner's userID along with imageID and imageUrl; a missing key gives null, which
	 * getUserImages drops.
	 */
	static UserImages parseUserImages(JSONObject jsonObject) {
		
		UserImages userImages=null;
		try {

			int userid = jsonObject.getInt(USERID);
			int imageID = jsonObject.getInt(IMAGEID);
			String imageUrl = jsonObject.getString(IMAGEURL);

			userImages = new UserImages(userid, imageID, imageUrl);

		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return userImages;
	}
}
