/*
 * Asks the server for app update records and reports, through a Callback, the one whose device
 * code matches the caller's. A lazily created single instance issues an asynchronous GET with the
 * device code as its parameter. The response handler parses the JSON with UpdateInfoJson and turns
 * each outcome into onSuccess or onFailed after onStart.
 */
package com.obronia.common.update;

import com.obronia.common.Callback;
import com.obronia.common.http.HttpRequest;
import com.obronia.common.update.model.UpdateInfo;
import com.obronia.kit.debug.AppLogger;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	public static int DEVICE_BOX = 0;
	public static int DEVICE_ANDROID_PHONE = 1;
	public static int DEVICE_IOS_PHONE = 2;

	private static UpdateManager sInstance;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static UpdateManager getInstance() {

		if (sInstance == null) {
			sInstance = new UpdateManager();
		}

		return sInstance;
	}

	private UpdateManager() {

	}

	public void getAppUpdateInfo(final int device,
			final Callback<UpdateInfo> callback) {

		RequestParams params = new RequestParams();

		// Sent under the type key; the same value picks the matching record in the response.
		params.put(UpdateInfoJson.DEVICE, device);

		HttpRequest.get(HttpRequest.KTV_URL + UpdateInfoJson.getUpdateInfo, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						if(callback !=null){
							callback.onStart();
						}
					}

					// A bare array body carries no record, so the callback gets null, just as when
					// no record matches.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						if(callback !=null){
							callback.onSuccess(null);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						 
						// Nothing is parsed when no callback was given. Each of these ends in
						// onFailed: a result other than success, a missing result or upgrade key,
						// or a non-object element in upgrade.
						if(callback !=null){
							try {

								String result = response.getString("result");

								if (result.equals("success")) {
									UpdateInfo[] infos = UpdateInfoJson.parse(response.getJSONArray(UpdateInfoJson.UPGRADE));

									if (infos != null) {
										UpdateInfo info = null;
										// Takes the first record whose type equals the requested
										// device. For device 1 and types [0, 1, 1], index 1 is
										// chosen. When none match, info stays null and is still
										// passed to onSuccess.
										for(int i=0;i<infos.length;i++){
											// entries that failed to parse are null
											if(infos[i] != null && infos[i].device == device){
												info = infos[i];
												break;
											}
											
										}
										callback.onSuccess(info);
										
									} else {
										callback.onFailed("error");
									}
								} else {
									callback.onFailed("error");
								}

							} catch (JSONException e) {
								AppLogger.e(e.getLocalizedMessage());
								callback.onFailed("error");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						if(callback !=null){
							callback.onFailed("error");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						if(callback !=null){
							callback.onFailed("error");
						}
					}

					// Only this failure overload passes on the throwable's message; the others
					// report a fixed "error".
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						if(callback !=null){
							callback.onFailed(throwable == null ? "error"
									: throwable.getLocalizedMessage());
						}
					}
				});

	}
}
