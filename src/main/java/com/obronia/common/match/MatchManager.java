/*
 * Fetches match data from the server: the list of matches for a flag, the songs of one match, and
 * one page of a match's ranking. Each public method fills RequestParams, sends a GET through
 * HttpRequest to a path under HttpRequest.KTV_URL, and passes an anonymous
 * JsonHttpResponseHandler. That handler parses the JSON reply with MatchJson or MusicJson and
 * reports to the caller's Callback. A single shared instance is created lazily by getInstance.
 * Within each handler method the callback is called at most once, and nothing is called when the
 * callback is null.
 */
package com.obronia.common.match;

import com.obronia.common.Callback;
import com.obronia.common.http.HttpRequest;
import com.obronia.common.match.model.FindMatchList;
import com.obronia.common.match.model.FindMatchMusic;
import com.obronia.common.match.model.FindMatchRank;
import com.obronia.common.match.model.Match;
import com.obronia.common.match.model.MatchRank;
import com.obronia.common.music.MusicJson;
import com.obronia.common.music.model.Music;
import com.obronia.kit.debug.AppLogger;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchManager {
	/**
	 * Created on the first getInstance call and shared by every later call.
	 */
	private static MatchManager instance;

	public static MatchManager getInstance() {
		if (instance == null) {
			instance = new MatchManager();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain a MatchManager.
	 */
	private MatchManager() {

	}

	/**
	 * Asks for the match list filtered by flag and delivers a FindMatchList; its count and match
	 * list are filled only when total is above zero, so for total 0 they stay unset.
	 */
	public void getFindMatchList(int flag,
			final Callback<FindMatchList> callback) {

		RequestParams params = new RequestParams();

		params.put(MatchJson.FLAG, flag);

		String url = HttpRequest.KTV_URL
				+ MatchJson.findMatchList;

		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				AppLogger.d("FindMatchList success" + statusCode + response);
				// Set just before the success callback so that the finally block knows not to
				// report a failure as well.
				boolean isConfirm = false;
				if (callback != null) {
					try {
						String result = response.getString("result");
						// Any result other than success leaves the try without returning, so the
						// finally block reports failure with the message error.
						if (result.equals("success")) {
							FindMatchList lfindMatchList = new FindMatchList();

							lfindMatchList.setResult(result);
							// optInt gives 0 when total is missing, and a total of 0 skips the
							// count and match parsing.
							lfindMatchList.setTotal(response.optInt("total"));
							if (lfindMatchList.getTotal() > 0) {
								lfindMatchList.setCount(response.optInt("count"));
								// getJSONArray throws JSONException if matches is absent; the
								// catch logs it and the finally block reports failure.
								JSONArray match = response
										.getJSONArray(MatchJson.matches);
								List<Match> matchArray = MatchJson
										.getMatch(match);
								lfindMatchList.setMatch(matchArray);
							}
							if (callback != null) {
								isConfirm = true;
								callback.onSuccess(lfindMatchList);
							}
							// The return still runs the finally block, but isConfirm is already
							// true by then.
							return;
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!isConfirm && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			// A top-level JSON array is not the expected reply shape; it is passed on as a null
			// success rather than as a failure.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (callback != null) {
					callback.onFailed("error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed("error");
				}
			}

			// Only this failure overload passes on the throwable's message; the other failure
			// overloads send error.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed((throwable == null) ? "error"
							: throwable.getLocalizedMessage());
				}
			}
		});

	}

	/**
	 * Asks for the songs of one match and delivers only the parsed Music list; the FindMatchMusic
	 * built alongside it is not passed to the callback.
	 */
	public void getFindMatchMusic(final int matchID,
			final Callback<List<Music>> callback) {

		RequestParams params = new RequestParams();

		params.put(MatchJson.MATCHID, matchID);

		String url = HttpRequest.KTV_URL
				+ "music_findMatchMusic?";

		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				AppLogger.d("FindMatchMusic success" + statusCode + response);
				boolean isConfirm = false;
				if (callback != null) {
					try {
						String result = response.getString("result");
						if (result.equals("success")) {
							FindMatchMusic lfindMatchMusic = new FindMatchMusic();

							lfindMatchMusic.setResult(result);
							lfindMatchMusic.setTotal(response.optInt("total"));

							lfindMatchMusic.setCount(response.optInt("count"));
							// Unlike the match list, musics is read whatever total says, so a
							// success reply without it is reported as failed.
							JSONArray musicArray = response
									.getJSONArray("musics");
							List<Music> musicList = MusicJson
									.getMusicList(musicArray);
							if (callback != null) {
								isConfirm = true;
								callback.onSuccess(musicList);
							}
							return;
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!isConfirm && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (callback != null) {
					callback.onFailed("error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed("error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed((throwable == null) ? "error"
							: throwable.getLocalizedMessage());
				}
			}
		});

	}

	/**
	 * Requests one page of a match's ranking, sending matchID, offset and count as strings, and
	 * delivers a FindMatchRank.
	 */
	public void getFindMatchRank(int matchID, int offset, int count,
			final Callback<FindMatchRank> callback) {

		RequestParams params = new RequestParams();

		params.put(MatchJson.MATCHID, String.valueOf(matchID));
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));

		String url = HttpRequest.KTV_URL
				+ "record_findMatchRank?";
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				AppLogger.d("FindMatchRank success" + statusCode + response);
				boolean isConfirm = false;
				if (callback != null) {
					try {
						String result = response.getString("result");
						if (result.equals("success")) {
							FindMatchRank lfindMatchRank = new FindMatchRank();
							lfindMatchRank.setResult(result);
							lfindMatchRank.setTotal(response.optInt("total"));

							// Stays -1 when total is 0; for example, a reply with total 0 yields
							// myRank -1 and no rank list.
							int myRank = -1;
							// orderBy is required on every success reply; if it is missing,
							// getString throws and the request is reported as failed.
							lfindMatchRank.setOrderBy(response.getString("orderBy"));
							if (lfindMatchRank.getTotal() > 0) {
								// With total above 0, myRank, count and matchRanks must all be
								// present, because getInt and getJSONArray throw on a missing key.
								myRank = response.getInt("myRank");
								lfindMatchRank.setCount(response.getInt("count"));
								JSONArray rankArray = response
										.getJSONArray("matchRanks");
								List<MatchRank> rankList = MatchJson
										.getMatchRank(rankArray);
								lfindMatchRank.setMatchRank(rankList);
							}

							lfindMatchRank.setMyRank(myRank);

							if (callback != null) {
								isConfirm = true;
								callback.onSuccess(lfindMatchRank);

							}
							return;
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!isConfirm && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (callback != null) {
					callback.onFailed("error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed("error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed((throwable == null) ? "error"
							: throwable.getLocalizedMessage());
				}
			}
		});

	}

	/**
	 * Possible flag values; getFindMatchList sends its flag argument unchanged under
	 * MatchJson.FLAG.
	 */
	public static final int FLAG_LIST_GOING=0;
	public static final int FLAG_LIST_PREPARE=-1;
	public static final int FLAG_LIST_ENDED=1;
	public static final int FLAG_LIST_ALL=2;
}
