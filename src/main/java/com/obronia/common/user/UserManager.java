/*
 * Keeps the signed-in user as a lazily created singleton and wraps the account calls to the
 * server: login, logout, user lookup, paged sing history and bookmarks, bookmark changes, user
 * image listing and deletion, and avatar upload. Each request method builds parameters, sends them
 * through HttpRequest with an anonymous JsonHttpResponseHandler and reads the reply's "result"
 * field. Most methods then report to the caller's Callback or PageCallback, while the
 * fire-and-forget variants only log parse errors. The only shared state is mCurrent: token login
 * clears it first and fills it on success, logout clears it on success, and getUserId reads it.
 * Paged calls wrap their arguments in a RequestTask so each page comes back with its id, offset,
 * count and the server's total.
 */
package com.obronia.common.user;

import android.content.Context;

import com.obronia.common.Callback;
import com.obronia.common.PageCallback;
import com.obronia.common.RequestTask;
import com.obronia.common.http.HttpRequest;
import com.obronia.common.http.MultiPartEntity;
import com.obronia.common.user.model.Bookmark;
import com.obronia.common.user.model.SingHistory;
import com.obronia.common.user.model.User;
import com.obronia.common.user.model.UserImages;
import com.obronia.kit.debug.AppLogger;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
	/**
	 * Sent as the "toGameID" parameter of the token login.
	 */
	public static final String GAME_ID = "143";
	/**
	 * Null until a token login succeeds, and null again after a successful logout or at the start
	 * of the next token login.
	 */
	private User mCurrent;
	private static UserManager sInstance;
	private UserManager(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static UserManager getInstance(){
		if(sInstance==null)sInstance = new UserManager();
		return sInstance;
	}
	/**
	 * 0 stands for no signed-in user, so callers get a number even before login.
	 */
	public final int getUserId(){
		return mCurrent==null?0:mCurrent.getId();
    }
	public final User getCurrent(){
		return mCurrent;
	}
	// Logs in the fixed user 1; the result is only logged.
	public void login() {
		String url = HttpRequest.KTV_URL + UserJson.LOGIN_TEST_USER;
		HttpRequest.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (response != null) {
					try {
						String result = response.getString("result");
						if (result.equals("success")) {
							AppLogger.d("login", "user login success");
						} else {
							AppLogger.d("login", "user login failed");
						}
					} catch (JSONException e) {
						AppLogger.w("login", e.getLocalizedMessage());
					}
				} else {
					AppLogger.d("login", "user login failed");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
			}
		});
	}
	/**
	 * cb is used without a null check (onStart is called right away), so callers must pass one; on
	 * success it receives the same tokenKey it sent.
	 */
	public void login(final String tokenKey,final Callback<String> cb) {
		// Cleared before the request so that during the call, and after any failure, getCurrent
		// returns null rather than the previous user.
		mCurrent = null;
		RequestParams params = new RequestParams();
		params.put("toGameID", GAME_ID);
		params.put("tokenKey", tokenKey);
		cb.onStart();
		String url = HttpRequest.KTV_URL + UserJson.LOGIN_KTV;
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				cb.onFailed(throwable.getLocalizedMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// an empty response falls back to the error message
				if(responseString==null||responseString.length()==0)responseString = throwable.getLocalizedMessage();
				cb.onFailed(responseString);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Only a "result" of "success" counts, and mCurrent is set from the "user" object
				// before cb.onSuccess, so the callback can already read getCurrent; a missing key
				// throws JSONException and reaches cb.onFailed.
				if (response != null) {
					try {
						String result = response.getString("result");
						if (result.equals("success")) {
							AppLogger.d("login", "user login success");
							JSONObject obj = response.getJSONObject("user");
							mCurrent = UserJson.parseUser(obj);
							cb.onSuccess(tokenKey);
						} else {
							AppLogger.d("login","user login failed");
							cb.onFailed(result);
						}
					} catch (JSONException e) {
						AppLogger.w("login", e.getLocalizedMessage());
						cb.onFailed(e.getLocalizedMessage());
					}
				} else {
					AppLogger.d("login","user login failed");
					cb.onFailed("error");
				}
			}

			// An array reply, a plain-text success or an array failure ends in none of cb's
			// methods, so the caller gets onStart with no outcome.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
			}
		});
	}
	public void logout(final Callback<User> cb){
		// Captured before the request because mCurrent is cleared on success, yet the callback
		// still needs to receive the user who was signed in.
		final User user = mCurrent;
		String url = HttpRequest.KTV_URL + UserJson.LOGOUT_KTV;
		HttpRequest.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(cb!=null)cb.onFailed(throwable.getLocalizedMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				AppLogger.d("exit onFailure"+statusCode+responseString);
				if(cb!=null){
					cb.onFailed(responseString);
				}
			}

			
			// An array reply counts as a successful logout without being inspected.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				mCurrent = null;
				if(cb!=null)cb.onSuccess(user);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// An object reply needs "result" equal to "success" before the user is cleared;
				// any other value goes to onFailed and mCurrent stays as it was.
				AppLogger.d("fundUserInfo success"+statusCode+response);
				try {
					String result = response.getString("result");
					if (result.equals("success")) {
						mCurrent = null;
						if(cb!=null)cb.onSuccess(user);
					} else if(cb!=null)cb.onFailed(result);
				} catch (JSONException e) {
					AppLogger.d(e.getLocalizedMessage());
					if(cb!=null)cb.onFailed(e.getLocalizedMessage());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if(cb!=null)cb.onFailed(throwable.getLocalizedMessage());
			}
		});
	}
	
	public void requestFindUserInfo(int userID,final Callback<User> callback){
		// The id goes into the query string directly rather than through RequestParams.
		String url = HttpRequest.KTV_URL + UserJson.findUserInfo + "?userID="+userID;
		HttpRequest.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(callback!=null)callback.onFailed(throwable.getLocalizedMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				AppLogger.d("fundUserInfo onFailure"+statusCode+responseString);
				callback.onFailed(responseString);
			}

			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				// An array reply is reported as success with a null user.
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				AppLogger.d("fundUserInfo success"+statusCode+response);
				try {
					String result = response.getString("result");
					if (result.equals("success")) {
						// "user" is read as an array and only its first element is parsed; an
						// empty array produces no callback at all.
						JSONArray jsonArray = response.getJSONArray("user");
						if(jsonArray!=null&&jsonArray.length()>0){
							User user = UserJson.parseUser(jsonArray.getJSONObject(0));
							if(callback!=null)callback.onSuccess(user);
						}
					} else if(callback!=null)callback.onFailed(result);
				} catch (JSONException e) {
					AppLogger.d(e.getLocalizedMessage());
					if(callback!=null)callback.onFailed(e.getLocalizedMessage());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if(callback!=null)callback.onFailed(throwable.getLocalizedMessage());
			}
		});
	}
	/**
	 * userID is not part of the request, which carries only offset and count; it is kept in the
	 * RequestTask and returned as the page id.
	 */
	public void requestFindHistory(int userID,int offset,int count,final PageCallback<List<SingHistory>> callback){
		final RequestTask<List<SingHistory>> task = new RequestTask<List<SingHistory>>(userID,offset,count,callback);
		RequestParams params = new RequestParams();
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		
		HttpRequest.get(HttpRequest.KTV_URL + UserJson.findHistory, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(task.getCallback()!=null)task.getCallback().onFailed(throwable.getLocalizedMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(task.getCallback()!=null)task.getCallback().onFailed(responseString);
			}

			
			// An array reply produces no callback.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String result = response.getString("result");
					if (result.equals("success")) {
				// The total is stored on the task before the list is parsed so it can be echoed
				// back, e.g. offset 20, count 10 and total 45 call onSuccess(userID, 45, 20, 10,
				// list).
				task.setTotal(response.getInt("total"));
						JSONArray jsonArray = response.getJSONArray("historys");
						// A missing "historys" key throws JSONException and is reported through
						// onFailed; an empty array still yields onSuccess with an empty list.
						if(jsonArray!=null){
							List<SingHistory> list = UserJson.getSingHistories(jsonArray);
							if(task.getCallback()!=null)task.getCallback().onSuccess(task.getId(), task.getTotal(), task.getOffset(), task.getCount(), list);
						}
					} else if(task.getCallback()!=null)task.getCallback().onFailed(result);
				} catch (JSONException e) {
					AppLogger.d(e.getLocalizedMessage());
					if(task.getCallback()!=null)task.getCallback().onFailed(e.getLocalizedMessage());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if(task.getCallback()!=null)task.getCallback().onFailed(throwable.getLocalizedMessage());
			}
		});
	}
	
	/**
	 * Same paging flow as requestFindHistory, reading the "bookmarks" array instead.
	 */
	public void requestFindBookmark(int userID,int offset,int count,final PageCallback<List<Bookmark>> callback){
		final RequestTask<List<Bookmark>> task = new RequestTask<List<Bookmark>>(userID,offset,count,callback);
		RequestParams params = new RequestParams();
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		HttpRequest.get(HttpRequest.KTV_URL + UserJson.findBookmark, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(task.getCallback()!=null)task.getCallback().onFailed(throwable.getLocalizedMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(task.getCallback()!=null)task.getCallback().onFailed(responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String result = response.getString("result");
					if (result.equals("success")) {
				// The total is stored before parsing so the callback gets it together with the
				// caller's offset and count.
				task.setTotal(response.getInt("total"));
						JSONArray jsonArray = response.getJSONArray("bookmarks");
						if(jsonArray!=null){
							List<Bookmark> list = UserJson.getBookmarks(jsonArray);
							if(task.getCallback()!=null)task.getCallback().onSuccess(task.getId(), task.getTotal(), task.getOffset(), task.getCount(), list);
						}
					} else if(task.getCallback()!=null)task.getCallback().onFailed(result);
				} catch (JSONException e) {
					AppLogger.d(e.getLocalizedMessage());
					if(task.getCallback()!=null)task.getCallback().onFailed(e.getLocalizedMessage());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if(task.getCallback()!=null)task.getCallback().onFailed(throwable.getLocalizedMessage());
			}

		
		});
	}
	/**
	 * Nothing is returned to the caller; the grade goes out as String.valueOf of the double, e.g.
	 * 85 is sent as "85.0".
	 */
	public void requestAddHistory(int musicID,double sysGrade,String remark){
		RequestParams params = new RequestParams();
		params.put("musicID", String.valueOf(musicID));
		params.put("systemGrade", String.valueOf(sysGrade));
		params.put("remark", remark);
		HttpRequest.get(HttpRequest.KTV_URL + UserJson.addHistory, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// The result is read only so that a malformed reply gets logged; its value is
					// ignored.
					response.getString("result");
				} catch (Exception e) {
					AppLogger.d(e.getLocalizedMessage());
				}
			}
		});
	}
	/**
	 * All failure paths but the array one report the fixed text "error" instead of the server's
	 * message.
	 */
	public void requestAddBookmark(int musicID,final Callback<String> callback){
		
		RequestParams params = new RequestParams();
		params.put("musicID", String.valueOf(musicID));
		HttpRequest.get(HttpRequest.KTV_URL + UserJson.addBookmark, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// Forwarded after the base handler's own start handling.
				if(callback!=null)callback.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(callback!=null)callback.onFailed("error");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(callback!=null)callback.onFailed("error");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String result = response.getString("result");
					// Every "result" value, including a failure string, goes to onSuccess, so the
					// caller has to check the string itself.
					callback.onSuccess(result);
				} catch (Exception e) {
					AppLogger.d(e.getLocalizedMessage());
					if(callback!=null)callback.onFailed("error");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				// Falls back to "error" when no throwable is given.
				if(callback!=null)callback.onFailed(throwable==null?"error":throwable.getLocalizedMessage());
			}
		});
	}
	/**
	 * Fire-and-forget variant: the outcome is only logged on a parse error.
	 */
	public void requestAddBookmark(int musicID){
		RequestParams params = new RequestParams();
		params.put("musicID", String.valueOf(musicID));
		
		HttpRequest.get(HttpRequest.KTV_URL + UserJson.addBookmark, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						response.getString("result");
					} catch (Exception e) {
						AppLogger.d(e.getLocalizedMessage());
					}
				}
		});
	}
	/**
	 * Fire-and-forget removal; the reply is read only to log a parse error.
	 */
	public void requestRemoveBookmark(int musicID){
		RequestParams params = new RequestParams();
		params.put("musicID", String.valueOf(musicID));
		
		HttpRequest.get(HttpRequest.KTV_URL + UserJson.removeBookmark, params, new JsonHttpResponseHandler() {
	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					response.getString("result");
				} catch (Exception e) {
					AppLogger.d(e.getLocalizedMessage());
				}
			}
		});
	}
	/**
	 * Unlike the add-with-callback variant, only a "result" of "success" reaches onSuccess and any
	 * other value goes to onFailed.
	 */
	public void requestRemoveBookmark(int musicID,final Callback<String> callback){
		RequestParams params = new RequestParams();
		params.put("musicID", String.valueOf(musicID));
		
		HttpRequest.get(HttpRequest.KTV_URL + UserJson.removeBookmark, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				if(callback!=null)callback.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(callback!=null)callback.onFailed("error");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(callback!=null)callback.onFailed("error");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String result = response.getString("result");
					if(result.equals("success")){
						// onSuccess receives the literal result string "success".
						callback.onSuccess(result);
					}else if(callback!=null)callback.onFailed(result);
				} catch (Exception e) {
					AppLogger.d(e.getLocalizedMessage());
					if(callback!=null)callback.onFailed("error");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if(callback!=null)callback.onFailed(throwable==null?"error":throwable.getLocalizedMessage());
			}
		});
	}
	
	/**
	 * Apart from onStart, the handlers call callback without a null check, so a callback is
	 * required.
	 */
	public void requestFindUserImageList(final Callback<List<UserImages>> callback){
		HttpRequest.get(HttpRequest.KTV_URL + UserJson.findUserImageList, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				// The failure is reported first and then passed on to the base handler.
				callback.onFailed(responseString);
				 super.onFailure(statusCode, headers, responseString,
						throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				callback.onFailed(errorResponse.toString());
				 super.onFailure(statusCode, headers, throwable,
						errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				callback.onFailed(throwable.getLocalizedMessage());
				 super.onFailure(statusCode, headers, throwable,
						errorResponse);
			}

			@Override
			public void onStart() {
				if(callback!=null)callback.onStart();
			}

			// An array reply produces no callback.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					AppLogger.d("requestFindUserImageList statusCode="+statusCode+response);
					String result = response.getString("result");
					if (result.equals("success")) {
						JSONArray jsonArray = response.getJSONArray("userImages");
						// A missing key reaches the catch below, and an empty array is reported
						// through onFailed with a fixed message, unlike the paged calls where an
						// empty list is a success.
						if(jsonArray!=null&&jsonArray.length()>0){
							List<UserImages> list = UserJson.getUserImages(jsonArray);
							callback.onSuccess(list);
						}else{
							callback.onFailed("数据为空");
						}
					} else callback.onFailed(result);
				} catch (Exception e) {
					AppLogger.d(e.getLocalizedMessage());
					callback.onFailed("error");
				}
			}
			
		});
	}
	
	// Only the first image id of the list is sent.
	public void delUserImage(List<Integer> imageIDs,final Callback<String> callback){
		RequestParams params = new RequestParams();
		// An empty list throws IndexOutOfBoundsException here, before any request is sent or
		// onStart is called.
		int imageID = imageIDs.get(0);
		
		params.put("imageID",imageID);
		HttpRequest.get(HttpRequest.KTV_URL + UserJson.delUserImage, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				 // The base handler runs first, then the server's text is passed to onFailed.
				 super.onFailure(statusCode, headers, responseString,
						throwable);
				 callback.onFailed(responseString);
			}

			@Override
			public void onStart() {
				if(callback!=null)callback.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String result = response.getString("result");
					// onSuccess receives the literal "success"; any other result string goes to
					// onFailed.
					if(result.equals("success"))callback.onSuccess(result);
					else callback.onFailed(result);
					
				} catch (Exception e) {
					AppLogger.d(e.getLocalizedMessage());
					callback.onFailed("error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				callback.onFailed(throwable.getLocalizedMessage());
			}
		});
		
	}
	
	// Uploads the image as multipart form data; the local file is deleted after a successful upload.
	public void updateUserAvatar(Context context,int userID,String tokenKey,String filePath,final Callback<String> callback){
		
		// This call uses its own fixed address rather than HttpRequest.KTV_URL.
		String url = "http://server.music-service.example:8081/Portal/ui_updateUserAvatar";
		// The same boundary string is handed to MultiPartEntity and written into the Content-Type
		// header below; the parts can only be split if both agree.
		String boundary = "7d226f700d0";
		Map<String, Object> values = new HashMap<String, Object>();
		final File imageFile = new File(filePath);
		// Default type, kept when the extension is missing or not one of the three checked below.
		String fileMime = "image/*";
		
		 int pos = filePath.lastIndexOf('.');  
			if(pos > 0){
				String extension = filePath.substring(pos);
				if(extension.equalsIgnoreCase(".png")){
					fileMime = "image/png";
				}else if(extension.equalsIgnoreCase(".jpg")){
					fileMime = "image/jpeg";
				}else if(extension.equalsIgnoreCase(".jpeg")){
					fileMime = "image/jpeg";
				}
	           
			}
		// The map holds the form fields and the File to attach; MultiPartEntity builds the body
		// from it.
		values.put("userID", userID);
		values.put("tokenKey", tokenKey);
		values.put("upload", imageFile);
		MultiPartEntity  mEntity =new MultiPartEntity(values,boundary,fileMime);
		AppLogger.d("niubi"+MultiPartEntity.getExtensionName(imageFile.getName()));
		// The client is called directly so the prebuilt entity and its content type, including the
		// boundary, can be passed as they are.
		HttpRequest.getAsyncHttpClient().post(context,url, mEntity, "multipart/form-data; boundary="+boundary,  new JsonHttpResponseHandler() {

			@Override
				public void onStart() {
					super.onStart();
					if(callback!=null)callback.onStart();
				}

			@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					// An array reply is reported as success with a null message.
					callback.onSuccess(null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					AppLogger.d("UploadUserImage statusCode" + statusCode
							+ response);
					// flag records whether callback has already been answered, so that finally
					// sends a failure only when nothing else did.
					boolean flag=false;
					// With a null callback the reply is not examined at all, so the file is not
					// deleted either.
					if (callback!= null) {
						try {
							// Here "result" is read as an int and 0 means success, unlike the
							// string "success" checked by the other calls.
							int result = response.getInt("result");
							if (result==0) {
								flag = true;
								callback.onSuccess("上传成功");
								// The local file is removed only after onSuccess has been called;
								// for a nonzero result such as 1, flag stays false and finally
								// reports the failure once.
								if(imageFile.exists()){
									imageFile.delete();
								}
							} 
						} catch (JSONException e) {
							AppLogger.e(e.getLocalizedMessage());
							flag = true; // reported here: finally adds no second failure
							callback.onFailed("上传失败");
						} finally{
							if (!flag) {
								if(callback!=null)callback.onFailed("上传失败");
							}
						}
					}
				}
			
			@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					if(callback!=null)callback.onFailed(throwable.getLocalizedMessage());
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					if(callback!=null)callback.onFailed(responseString);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					// Falls back to "error" when no throwable is given.
					if(callback!=null)callback.onFailed(throwable==null?"error":throwable.getLocalizedMessage());
				}
				
			});
		
		
	}
}
