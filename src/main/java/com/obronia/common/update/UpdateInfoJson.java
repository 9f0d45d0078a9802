/*
 * Reads update records from the server's upgrade response. The single-object parse needs
 * apkVersion, apkUrl, description and an integer type, and returns null if any is missing. The
 * array parse applies it to each element by index.
 */
package com.obronia.common.update;

import com.obronia.common.update.model.UpdateInfo;
import com.obronia.kit.debug.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateInfoJson {

	private static final String TAG = UpdateInfoJson.class.getSimpleName();

	private static final String DES = "description";
	private static final String TYPE = "type";
	private static final String VERSION = "apkVersion";
	private static final String URL = "apkUrl";

	/**
	 * Same key as TYPE: the device code sent as the request parameter is read back under that key
	 * in each record.
	 */
	static final String DEVICE = "type";

	static final String UPGRADE = "upgrade";
	static final String getUpdateInfo="other_findUpgrade";

	public static final UpdateInfo parse(JSONObject jsonObject) {
		UpdateInfo ret = null;
		try {

			String version = jsonObject.getString(VERSION);
			String url = jsonObject.getString(URL);
			String des = jsonObject.getString(DES);
			
			int device = jsonObject.getInt(TYPE);

			ret = new UpdateInfo(version, url, des,device);

		} catch (JSONException e) {
			AppLogger.w(TAG, e.getLocalizedMessage());
		}
		return ret;
	
	}

	/**
	 * jsonArray must not be null. A non-object element makes the whole result null, discarding
	 * earlier entries. An object missing a field leaves a null slot at its index.
	 */
	public static final UpdateInfo[] parse(JSONArray jsonArray) {
		
		UpdateInfo[] infos = new UpdateInfo[jsonArray.length()];
		int len = infos.length;
		if (len == 0) {
			return infos;
		}

		try {
			for (int i = 0; i < len; i++) {
				infos[i] = parse(jsonArray.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return infos;
	}

}
