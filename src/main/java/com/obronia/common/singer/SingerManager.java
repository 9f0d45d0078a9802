/*
 * Fetches singer lists from the KTV server by reusing MusicManager's static helpers. The helpers
 * receive SingerJson paths, keys and parsers in place of the music ones. The type list goes
 * through requestList, so it must be non-empty. Singers by type or by name go through requestPage,
 * so the callback gets onStart and then the echoed id, offset and count with the list.
 */
package com.obronia.common.singer;

import com.obronia.common.Callback;
import com.obronia.common.PageCallback;
import com.obronia.common.music.MusicManager;
import com.obronia.common.music.MusicManager.Parser;
import com.obronia.common.singer.model.Singer;
import com.obronia.common.singer.model.SingerType;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Singer catalogue of the KTV server; same request and callback rules as MusicManager. */
public class SingerManager {

	/**
	 * Shared by both paged singer requests; reads the array under SingerJson.SINGERS.
	 */
	private static final Parser<Singer> SINGERS = new Parser<Singer>() {
		public List<Singer> parse(JSONObject response) throws JSONException {
			return SingerJson.getSingers(response.optJSONArray(SingerJson.SINGERS));
		}
	};

	private static SingerManager sInstance;

	public static SingerManager getInstance() {
		if (sInstance == null) {
			sInstance = new SingerManager();
		}
		return sInstance;
	}

	private SingerManager() {
	}

	public void requestFindSingerType(Callback<List<SingerType>> callback) {
		MusicManager.requestList(SingerJson.findSingerType, callback, new Parser<SingerType>() {
			public List<SingerType> parse(JSONObject response) throws JSONException {
				List<SingerType> list = SingerJson.getSingerTypes(response.optJSONArray(SingerJson.TYPES));
				// removeAll with a singleton of null drops every null entry, so [A, null, B, null]
				// becomes [A, B]. If no entry survives, requestList's non-empty check turns the
				// reply into onFailed("no data").
				if (list != null) {
					list.removeAll(Collections.singleton(null)); // unparsable entries
				}
				return list;
			}
		});
	}

	public void requestFindSingerByType(int typeId, int offset, int count, PageCallback<List<Singer>> callback) {
		MusicManager.requestPage(SingerJson.findSingerByType, SingerJson.TYPEID, typeId, typeId, offset, count,
				callback, SINGERS);
	}

	public void requestFindSingerByName(String keyword, int offset, int count, PageCallback<List<Singer>> callback) {
		// Name search has no numeric id, so 0 is echoed back to the callback.
		MusicManager.requestPage(SingerJson.findSingerByName, SingerJson.NAME, keyword, 0, offset, count, callback,
				SINGERS);
	}
}
