/*
 * Fetches song catalogue lists from the KTV server and hands them to callbacks on the main thread.
 * Each public request method picks a server path and a Parser. It then calls requestList, which
 * sends no parameters and demands a non-empty list, or requestPage, which adds offset and count
 * and adapts the reply to a PageCallback through a RequestTask. Both end in get, which reports
 * onStart, issues the HTTP GET and checks the reply's result field against HttpRequest.SUCCESS.
 * get then parses the list and passes success or failure to deliver. The singleton holds no state;
 * the two request helpers are static and are shared with SingerManager.
 */
package com.obronia.common.music;

import android.os.Handler;
import android.os.Looper;

import com.obronia.common.Callback;
import com.obronia.common.PageCallback;
import com.obronia.common.RequestTask;
import com.obronia.common.http.HttpRequest;
import com.obronia.common.music.model.Language;
import com.obronia.common.music.model.Music;
import com.obronia.common.music.model.MusicRank;
import com.obronia.common.music.model.MusicType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Song catalogue of the KTV server (session cookie of the shared client). */
public class MusicManager {

	/** Reads the list out of a "success" reply. */
	public interface Parser<T> {
		/**
		 * May throw; get catches any exception from parse and reports its text through onFailed.
		 */
		List<T> parse(JSONObject response) throws JSONException;
	}

	/**
	 * Shared by every song-list request. optJSONArray yields null when the reply lacks the
	 * MusicJson.MUSICS key, and that null is passed straight to getMusicList.
	 */
	private static final Parser<Music> MUSICS = new Parser<Music>() {
		public List<Music> parse(JSONObject response) throws JSONException {
			return MusicJson.getMusicList(response.optJSONArray(MusicJson.MUSICS));
		}
	};

	private static MusicManager sInstance;

	/**
	 * Created on first use; the instance carries no fields, so every caller gets the same
	 * behaviour.
	 */
	public static MusicManager getInstance() {
		if (sInstance == null) {
			sInstance = new MusicManager();
		}
		return sInstance;
	}

	private MusicManager() {
	}

	/**
	 * Rankings are read from the same TYPES key that requestFindMusicType uses, with a different
	 * parser.
	 */
	public void requestFindRankingType(Callback<List<MusicRank>> callback) {
		requestList(MusicJson.findRankingType, callback, new Parser<MusicRank>() {
			public List<MusicRank> parse(JSONObject response) {
				return MusicJson.getMusicRanks(response.optJSONArray(MusicJson.TYPES));
			}
		});
	}

	public void requestFindLanguage(Callback<List<Language>> callback) {
		requestList(MusicJson.findLanguageList, callback, new Parser<Language>() {
			public List<Language> parse(JSONObject response) {
				return MusicJson.getLanguages(response.optJSONArray(MusicJson.LANGUAGETYPES));
			}
		});
	}

	public void requestFindMusicType(Callback<List<MusicType>> callback) {
		requestList(MusicJson.findMusicType, callback, new Parser<MusicType>() {
			public List<MusicType> parse(JSONObject response) {
				return MusicJson.getMusicTypes(response.optJSONArray(MusicJson.TYPES));
			}
		});
	}

	/**
	 * rankingTypeId is used twice: once as the RANKINGTYPEID query value and once as the id echoed
	 * back in onSuccess.
	 */
	public void requestFindRankList(int rankingTypeId, int offset, int count, PageCallback<List<Music>> callback) {
		requestPage(MusicJson.findRankList, MusicJson.RANKINGTYPEID, rankingTypeId, rankingTypeId, offset, count,
				callback, MUSICS);
	}

	public void requestFindMusicByLanguage(int languageTypeId, int offset, int count,
			PageCallback<List<Music>> callback) {
		requestPage(MusicJson.findMusicByLan, MusicJson.LANGUAGETYPEID, languageTypeId, languageTypeId, offset,
				count, callback, MUSICS);
	}

	public void requestFindMusicByType(int typeId, int offset, int count, PageCallback<List<Music>> callback) {
		requestPage(MusicJson.findMusicByType, MusicJson.TYPEID, typeId, typeId, offset, count, callback, MUSICS);
	}

	public void requestFindMusicBySinger(int singerId, int offset, int count, PageCallback<List<Music>> callback) {
		requestPage(MusicJson.findMusicBySinger, MusicJson.SINGERID, singerId, singerId, offset, count, callback,
				MUSICS);
	}

	public void requestFindMusicByName(String keyword, int offset, int count, PageCallback<List<Music>> callback) {
		// A keyword has no numeric id, so 0 is the id echoed back to the callback.
		requestPage(MusicJson.findMusicByName, MusicJson.NAME, keyword, 0, offset, count, callback, MUSICS);
	}

	/** The session user's favourite songs, as Music items under "musics". */
	public void requestFindBookmark(int offset, int count, PageCallback<List<Music>> callback) {
		// With a null key only offset and count are sent; the server side picks the user from the
		// session.
		requestPage(MusicJson.findBookmark, null, null, 0, offset, count, callback, MUSICS);
	}

	/** Unpaged type list: a non-empty list, or onFailed. */
	public static <T> void requestList(String path, Callback<List<T>> callback, Parser<T> parser) {
		get(path, null, parser, true, callback);
	}

	/** Paged list: onSuccess(id, total, offset, count, list); list is null when the page is empty. */
	public static <T> void requestPage(String path, String key, Object value, int id, int offset, int count,
			final PageCallback<List<T>> callback, final Parser<T> parser) {
		// Parameters are built fresh for each call, so concurrent page requests never share a
		// parameter set.
		RequestParams params = new RequestParams();
		if (key != null) {
			params.put(key, String.valueOf(value));
		}
		// Sent unchanged: offset 20 and count 10 produce offset=20&count=10, and onSuccess later
		// echoes 20 and 10.
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		// Each call gets its own task, so the echoed id, offset and count cannot mix between
		// overlapping requests.
		final RequestTask<List<T>> task = new RequestTask<List<T>>(id, offset, count, callback);
		get(path, params, new Parser<T>() {
			public List<T> parse(JSONObject response) throws JSONException {
				// Runs on the reply path before deliver is queued, so total is set before
				// onSuccess reads it; a missing or non-numeric "total" gives 0.
				task.setTotal(response.optInt("total"));
				return parser.parse(response);
			}
		}, false, new Callback<List<T>>() {
			public void onStart() {
				callback.onStart();
			}

			public void onSuccess(List<T> data) {
				// For example, rank 7 on its third page of 10 arrives as onSuccess(7, total, 20,
				// 10, list).
				callback.onSuccess(task.getId(), task.getTotal(), task.getOffset(), task.getCount(), data);
			}

			public void onFailed(String reason) {
				callback.onFailed(reason);
			}
		});
	}

	// onStart, then exactly one of onSuccess/onFailed, all on the main thread.
	private static <T> void get(String path, RequestParams params, final Parser<T> parser, final boolean nonEmpty,
			final Callback<List<T>> callback) {
		// onStart is issued before the request is sent: run inline on the main thread, otherwise
		// posted to it.
		runOnMain(new Runnable() {
			public void run() {
				callback.onStart();
			}
		});
		// path is appended to KTV_URL; params is null for list requests, which then carry no
		// query.
		HttpRequest.get(HttpRequest.KTV_URL + path, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Any result other than HttpRequest.SUCCESS, including a missing one, fails with
				// that result text as the reason.
				String result = response.optString(HttpRequest.RESULT);
				if (!HttpRequest.SUCCESS.equals(result)) {
					deliver(callback, null, result);
					return;
				}
				List<T> list;
				try {
					// The catch covers any Exception, not only JSONException, so a faulty parser
					// still ends in onFailed rather than throwing on the network thread.
					list = parser.parse(response);
				} catch (Exception e) {
					deliver(callback, null, String.valueOf(e));
					return;
				}
				// With nonEmpty true (requestList), a null or empty list becomes onFailed("no
				// data"); with false (requestPage), that list is passed to onSuccess as is.
				deliver(callback, list, nonEmpty && (list == null || list.isEmpty()) ? "no data" : null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// A top-level JSON array lacks the result field, so it is treated as a failure.
				deliver(callback, null, "unexpected reply");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				deliver(callback, null, String.valueOf(throwable));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The raw response body is preferred as the reason when there is one; otherwise
				// the throwable's text is used.
				deliver(callback, null, responseString != null ? responseString : String.valueOf(throwable));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				deliver(callback, null, String.valueOf(throwable));
			}
		});
	}

	private static <T> void deliver(final Callback<List<T>> callback, final List<T> data, final String error) {
		// Exactly one callback runs per reply: onFailed when error is non-null, with data ignored,
		// and onSuccess otherwise.
		runOnMain(new Runnable() {
			public void run() {
				if (error != null) {
					callback.onFailed(error);
				} else {
					callback.onSuccess(data);
				}
			}
		});
	}

	private static void runOnMain(Runnable r) {
		// On the main thread the callback runs synchronously; elsewhere it is posted to the main
		// looper's queue, which keeps onStart ahead of the later delivery.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
