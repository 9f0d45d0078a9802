package com.obronia.common.music;

import com.obronia.common.music.model.Language;
import com.obronia.common.music.model.Music;
import com.obronia.common.music.model.MusicRank;
import com.obronia.common.music.model.MusicType;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request names and JSON keys for the music API, plus static helpers that turn response arrays
 * into model lists.
 */
public class MusicJson {

	private final static String TAG = MusicJson.class.getSimpleName();

	/**
	 * findMusicBySingerMusic in header<br>
	 * Return musics by singerID and musicID
	 */
	public static final String findMusicBySingerMusic = "music_findMusicBySingerMusic?";
	/**
	 * findMusicByNameWords in header<br>
	 * Return musics by nameWords
	 */
	public static final String findMusicByNameWords = "music_findMusicByNameWords?";
	/**
	 * findMusicByType in header<br>
	 * Return musics by typeID
	 */
	public static final String findMusicByType = "music_findMusicByType?";
	/**
	 * findMusicByAbbr in header<br>
	 * Return musics by abbrName
	 */
	public static final String findMusicByAbbr = "music_findMusicByAbbr?";
	/**
	 * findMusicByLan in header<br>
	 * Return musics by LanTypeID
	 */
	public static final String findMusicByLan = "music_findMusicByLan?";
	/**
	 * findBookmark in header<br>
	 * Returned music bookmarks
	 */
	public static final String findBookmark = "user_findBookmark?";
	/**
	 * downLoadMusic in header<br>
	 * Get the music list downloaded
	 */
	public static final String downLoadMusic = "music_downLoadMusic?";
	/**
	 * findMusicType 
	 * Return musicType list
	 */
	public static final String findMusicType = "music_findMusicType";
	/**
	 * findLanguageList
	 * Return languageType list
	 */
	public static final String findLanguageList = "music_findLanguageList";
	/**
	 * findRankingType
	 * Return rankingType list
	 */
	public static final String findRankingType = "music_findRankingType";
	/**
	 * findMusicByName in header<br>
	 * Return musics by musicName
	 */
	public static final String findMusicByName = "music_findMusicByName?";
	/**
	 * findMusicBySinger in header<br>
	 * search Music by singerName
	 */
	public static final String findMusicBySinger = "music_findMusicBySinger?";
	/**
	 * findMusicById in header<br>
	 * search Music by musicID
	 */
	public static final String findMusicById = "music_selectMusicById?";
	
	/**
	 * findRankList<br>
	 * search rankMusicList
	 */
	public static final String findRankList = "music_findRankList?";

	/* reference fields */
	public static final String TYPES = "types";
	public static final String LANGUAGETYPES = "languageTypes";
	public static final String MUSICS = "musics";

	public static final String TYPEID = "typeID";
	public static final String LANGUAGETYPEID = "languageTypeID";
	public static final String MUSIC = "music";
	public static final String NAMEWORDS = "nameWords";
	public static final String NAME = "name";
	public static final String IMAGEURL = "imageUrl";
	public static final String VERSION = "version";
	public static final String DIFFICULTY = "difficulty";
	public static final String MUSICURL = "musicUrl";
	public static final String LANGUAGENAME = "languageName";
	/**
	 * Same key as MUSICID; parseMusic reads this one.
	 */
	public static final String MUSIC_ID = "musicID";
	public static final String MUSIC_DURATION = "musicDuration";
	public static final String PRICE = "price";
	public static final String ISBOOKMARK = "isBookMark";
	public static final String SINGERNAME = "singerName";
	public static final String RANKINGTYPEID = "rankingTypeID";
	public static final String SINGERMUSICNAME = "singerMusicName";
	public static final String SINGERID = "singerID";
	public static final String MUSICID = "musicID";
	public static final String ISMV = "isMV";

	/**
	 * A null or empty array gives null, not an empty list. An element that fails parseMusicType is
	 * skipped. A non-object element throws from getJSONObject, which stops the loop, and the items
	 * parsed so far are returned.
	 */
	static List<MusicType> getMusicTypes(JSONArray array) {
		List<MusicType> list = null;
		if (array == null || array.length() == 0) {
			return list;
		}

		list = new ArrayList<MusicType>(0);

		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				MusicType music = parseMusicType(obj);
				if (music != null) {
					list.add(music);
				}
			}
		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return list;

	}

	/**
	 * Same null and partial-list rules as getMusicTypes.
	 */
	static List<Language> getLanguages(JSONArray array) {
		List<Language> list = null;
		if (array == null || array.length() == 0) {
			return list;
		}

		list = new ArrayList<Language>(0);

		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Language language = parseLanguage(obj);
				if (language != null) {
					list.add(language);
				}
			}
		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return list;

	}

	/**
	 * Same null and partial-list rules as getMusicTypes.
	 */
	static List<MusicRank> getMusicRanks(JSONArray array) {
		List<MusicRank> list = null;
		if (array == null || array.length() == 0) {
			return list;
		}

		list = new ArrayList<MusicRank>(0);

		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				MusicRank rank = parseMusicRank(obj);
				if (rank != null) {
					list.add(rank);
				}
			}
		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return list;

	}

	/**
	 * Same null and partial-list rules as getMusicTypes. Errors are caught and logged inside, so
	 * the declared JSONException does not escape.
	 */
	public static List<Music> getMusicList(JSONArray array)
			throws JSONException {
		List<Music> musics = null;

		if (array == null || array.length() == 0) {
			return musics;
		}

		musics = new ArrayList<Music>(0);

		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Music music = parseMusic(obj);
				if (music != null) {
					musics.add(music);
				}
			}
		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return musics;
	}

	private static MusicType parseMusicType(JSONObject obj) {
		MusicType musicType = null;
		try {
			int typeID = obj.getInt(TYPEID);
			String name = obj.getString(NAME);
			String imageUrl = obj.getString(IMAGEURL);
			String version = obj.getString(VERSION);
			musicType = new MusicType(typeID, name, imageUrl, version);
		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return musicType;
	}

	/**
	 * The id comes from languageTypeID. The other type parsers read typeID instead.
	 */
	private static Language parseLanguage(JSONObject obj) {
		Language lan = null;
		try {
			
			int typeID = obj.getInt(LANGUAGETYPEID);
			String name = obj.getString(NAME);
			String imageUrl = obj.getString(IMAGEURL);
			String version = obj.getString(VERSION);
			lan = new Language(typeID, name, imageUrl, version);
		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return lan;
	}

	private static MusicRank parseMusicRank(JSONObject obj)
			throws JSONException {
		MusicRank rank = null;
		try {
			int typeID = obj.getInt(TYPEID);
			String name = obj.getString(NAME);
			String imageUrl = obj.getString(IMAGEURL);
			String version = obj.getString(VERSION);
			rank = new MusicRank(typeID, name, imageUrl, version);
		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return rank;
	}

	/**
	 * Returns null when any required key is missing or has the wrong type. Only isMV may be
	 * absent.
	 */
	public static Music parseMusic(JSONObject obj) {
		Music music = null;
		try {
			int id = obj.getInt(MUSIC_ID);
			int dur = obj.getInt(MUSIC_DURATION);
			int price = obj.getInt(PRICE);
			// Only exactly 1 means bookmarked; any other integer reads as false.
			boolean bookmark = obj.getInt(ISBOOKMARK) == 1;
			String name = obj.getString(NAME);
			String singer = obj.getString(SINGERNAME);
			String lan = obj.getString(LANGUAGENAME);
			// The server sends difficulty as an integer in half steps; for example, 7 becomes
			// 3.5f. toJson doubles it back.
			float difficulty = obj.getInt(DIFFICULTY)/2f;
			// optInt gives 0 for a missing or non-numeric value, so isMV is false in that case.
			// Any non-zero value counts as true.
			boolean isMV = obj.optInt(ISMV) == 0 ? false : true;
			
			// The JSON carries no image URL or version for a song here, so both are set to empty
			// strings.
			music = new Music(id, dur, price, bookmark, name, singer, lan,
					"", "", difficulty, isMV);
		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return music;
	}

}
