/*
 * Turns JSON arrays of singer categories and singers into model lists, and holds the request path
 * fragments and key names for the singer service. Each list method passes every array element to a
 * private parser. That parser reads four required keys and returns null after logging when one is
 * missing or has the wrong type. Both list methods return null, not an empty list, for a null or
 * empty array.
 */
package com.obronia.common.singer;

import com.obronia.common.singer.model.Singer;
import com.obronia.common.singer.model.SingerType;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerJson {
	public static final String findSingerByType = "singer_findSingerByType?";
	public static final String findSingerByAbbr = "singer_findSingerByAbbr?";
	public static final String findSingerByName = "singer_findSingerByName?";
	public static final String findSingerType = "singer_findSingerType";

	public static final String TYPES = "types";
	public static final String TYPEID = "typeID";
	public static final String NAME = "name";
	
	public static final String NAMEABBR = "nameAbbr";
	public static final String SINGERS = "singers";
	
	private static final String TAG = SingerJson.class.getSimpleName();

	private static final String VERSION = "version";
	private static final String IMAGEURL = "imageUrl";

	private static final String SINGERID = "singerID";

	/**
	 * Only getJSONObject can throw here, and its exception reaches the caller. Entries that
	 * parseSingerType could not read are still added as null, so [valid, {no name}] gives a list
	 * of size 2 whose second element is null.
	 */
	static List<SingerType> getSingerTypes(JSONArray jsonArray)
			throws JSONException {

		List<SingerType> ret = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			ret = new ArrayList<SingerType>(0);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				SingerType type = parseSingerType(obj);
				ret.add(type);
			}
		}

		return ret;
	}

	static List<Singer> getSingers(JSONArray jsonArray) throws JSONException {
		List<Singer> ret = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			ret = new ArrayList<Singer>(0);

			// A non-object element ends the loop with a warning, and singers parsed before it are
			// kept, so [ok, 5, ok] yields a one-element list. Objects that fail parseSinger are
			// skipped.
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);

					Singer singer = parseSinger(obj);
					if(singer != null)
					ret.add(singer);
				}

			} catch (Exception e) {
				AppLogger.w(TAG, e.getLocalizedMessage());
			}
		}

		return ret;
	}

	private static SingerType parseSingerType(JSONObject json) {

		SingerType singerType=null;

		try {

			int typeid = json.getInt(TYPEID);
			String name = json.getString(NAME);
			String url = json.getString(IMAGEURL);
			String version = json.getString(VERSION);

			singerType = new SingerType(typeid, name, url, version);

		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return singerType;
	}

	private static Singer parseSinger(JSONObject json) {
		
		Singer singer=null;
		
		try {

			int id = json.getInt(SINGERID);
			String name = json.getString(NAME);
			String url = json.getString(IMAGEURL);
			String version = json.getString(VERSION);

			singer = new Singer(id, name, url, version);

		} catch (Exception e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}

		return singer;
	}
}
