/*
 * Wraps each server call the app makes in one method of a lazily created singleton. Each method
 * packs its arguments into loopj RequestParams, or into a MultiPartEntity for the two uploads, and
 * sends an asynchronous GET or multipart POST through HttpRequest. The reply goes to an anonymous
 * JsonHttpResponseHandler, which parses the JSON body into a response or model object and reports
 * to the caller's Callback through onSuccess or onFailed; some handlers also forward onStart.
 * Account, login and binding calls use hard-coded absolute addresses and treat an integer result
 * of 0 as success. The other calls build on HttpRequest.KTV_URL and expect the string "success".
 * The helper keeps no per-call state, so every outcome depends only on the arguments and the
 * reply.
 */
package com.obronia.common.http;

import android.content.Context;

import com.obronia.common.Callback;
import com.obronia.common.http.model.Bookmark;
import com.obronia.common.http.model.Content;
import com.obronia.common.http.model.Discuss;
import com.obronia.common.http.model.FriendsLogs;
import com.obronia.common.http.model.Logs;
import com.obronia.common.http.model.Message;
import com.obronia.common.http.model.OnesMessage;
import com.obronia.common.http.model.SettingMsg;
import com.obronia.common.http.model.ShareRecordUrl;
import com.obronia.common.http.model.SingResult;
import com.obronia.common.http.model.Type;
import com.obronia.common.http.model.UserRecord;
import com.obronia.common.http.response.AddBookmark;
import com.obronia.common.http.response.AddEmail;
import com.obronia.common.http.response.AddFeedback;
import com.obronia.common.http.response.AddHistory;
import com.obronia.common.http.response.AddMessage;
import com.obronia.common.http.response.AddQQ;
import com.obronia.common.http.response.AddQQWeiBo;
import com.obronia.common.http.response.AddReBookmark;
import com.obronia.common.http.response.AddReport;
import com.obronia.common.http.response.AddSina;
import com.obronia.common.http.response.AddUserHostByCode;
import com.obronia.common.http.response.AddUserHostByPhone;
import com.obronia.common.http.response.AddWeiXin;
import com.obronia.common.http.response.CancelFocus;
import com.obronia.common.http.response.DelMessage;
import com.obronia.common.http.response.Exit;
import com.obronia.common.http.response.FindAboutMsg;
import com.obronia.common.http.response.FindBookmark;
import com.obronia.common.http.response.FindDiscussList;
import com.obronia.common.http.response.FindFocusUsers;
import com.obronia.common.http.response.FindFriendsLog;
import com.obronia.common.http.response.FindHelpMsg;
import com.obronia.common.http.response.FindMessageById;
import com.obronia.common.http.response.FindMusicType;
import com.obronia.common.http.response.FindOnceAllMessage;
import com.obronia.common.http.response.FindProxyMsg;
import com.obronia.common.http.response.FindReBookmark;
import com.obronia.common.http.response.FindUserAvatar;
import com.obronia.common.http.response.FindUserLog;
import com.obronia.common.http.response.LoginByCode;
import com.obronia.common.http.response.LoginByGuest;
import com.obronia.common.http.response.LoginByPhoneNumber;
import com.obronia.common.http.response.RemoveAllBookmark;
import com.obronia.common.http.response.RemoveAllReBookmark;
import com.obronia.common.http.response.RemoveReBookmark;
import com.obronia.common.http.response.SendFlower;
import com.obronia.common.http.response.UpdateMessage;
import com.obronia.common.http.response.UpdateUser;
import com.obronia.common.http.response.UpdateUserPwd;
import com.obronia.common.http.response.UploadRecording;
import com.obronia.common.user.UserJson;
import com.obronia.common.user.model.User;
import com.obronia.kit.debug.AppLogger;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * The one shared instance, created on first use by getInstance. The class has no other fields,
	 * so every method works only from its own arguments and the server reply.
	 */
	private static HttpHelper instance = null;

	/**
	 * Creates the instance on the first call and returns the same object afterwards. The null
	 * check is not synchronized. Because the class holds no state, an extra instance made by two
	 * first calls racing would behave identically.
	 */
	public static HttpHelper getInstance() {
		if (instance == null) {

			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * Private, so the only way to get a helper is getInstance.
	 */
	private HttpHelper() {

	}
	/**
	 * 获取用户头像
	 * 
	 * */
	public void getFindUserAvatar(final Callback<FindUserAvatar> callback) {

		// The avatar list takes no query parameters. An empty params object is still passed, so
		// the same HttpRequest.get overload as the other calls is used.
		RequestParams params = new RequestParams();
		String url = "http://account.example:8081/app/ui_findUserAvatar";
		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			// A reply whose top level is a JSON array is reported as success with a null payload.
			// This override calls the callback without a null check, so callers must pass a
			// non-null callback whenever the server can answer with an array.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Parsing runs only when a callback is present. The local result flag records
				// whether onSuccess was reached, and the finally block uses it to send
				// onFailed("error") on every path that did not deliver a success.
				if (callback != null) {
					boolean result = false;
					try {
						// getInt throws JSONException when result is missing or cannot be read as
						// an int; the catch logs it and the finally block reports failure. On this
						// server 0 means success, so a reply with result 1 skips the block and
						// ends in onFailed("error").
						int temp = response.getInt("result");
						if (temp == 0) {
							FindUserAvatar lFindUserAvatar = new FindUserAvatar();
							lFindUserAvatar.setResult(response
									.optInt("result"));
							lFindUserAvatar.setNum(response.optInt("num"));

							List<Content> lList = new ArrayList<Content>();

							// Once result is 0, contents is mandatory: a missing or non-array
							// value throws JSONException and the whole call fails. The per-item
							// reads use optInt and optString, which give 0 and empty text for
							// missing fields instead of failing.
							JSONArray lJsonArray = response
									.getJSONArray("contents");

							for (int i = 0; i < lJsonArray.length(); i++) {
								// The cast assumes every element is a JSON object. A non-object
								// element raises ClassCastException, which this catch does not
								// handle. The finally block still calls onFailed before that
								// exception propagates.
								JSONObject lTempJson = (JSONObject) lJsonArray
										.get(i);
								Content lContent = new Content();
								lContent.setAvatarID(lTempJson
										.optInt("avatarID"));
								lContent.setAvatarUrl(lTempJson
										.optString("avatarUrl"));
								lList.add(lContent);
							}
							lFindUserAvatar.setContents(lList);
							// result is set before onSuccess. If the caller's onSuccess throws,
							// the finally block therefore does not also fire onFailed for the same
							// reply.
							result = true;
							callback.onSuccess(lFindUserAvatar);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			// Error replies whose body parses as a JSON object are reduced to the fixed text
			// "error". The status code and body are not passed on.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				if (callback != null) {
					callback.onFailed("error");
				}
			}

			// Failures whose body arrives as plain text, not JSON, also become "error".
			// responseString is ignored here.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed("error");
				}
			}

			// Only the array-bodied failure passes the throwable's localized message through. It
			// falls back to "error" when the throwable is null.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 账号用户注册
	 * @param userCode 用户账号
	 * @param password 用户密码
	 * @param machineCode 设备编码
	 * @param sex 性别
	 * @param nickName 昵称
	 * @param roleID 角色ID
	 * @param avatarUrl 头像URL
	 * @param email 电子邮箱
	 * @param state 状态
	 * @param callback
	 */
	public void getAddUserHostByCode(String userCode, String password,
			String machineCode, int sex, String nickName, int roleID,
			int avatarUrl, String email, int state, final Callback<AddUserHostByCode> callback) {

		// Every value goes through String.valueOf. A null userCode, password, machineCode,
		// nickName or email is therefore sent as the four-character text "null" rather than being
		// left out.
		RequestParams params = new RequestParams();
		
		params.put("userCode", String.valueOf(userCode));
		params.put("password", String.valueOf(password));
		params.put("machineCode", String.valueOf(machineCode));

		params.put("sex", String.valueOf(sex));
		params.put("nickName", String.valueOf(nickName));
		params.put("roleID", String.valueOf(roleID));
		// avatarUrl is an int in this method and is sent as its decimal text; for example 3
		// becomes "3".
		params.put("avatarUrl", String.valueOf(avatarUrl));
		params.put("email", String.valueOf(email));
		params.put("state", String.valueOf(state));

		// Registration endpoint shared with getAddUserHostByPhone. This method identifies the new
		// account by userCode, and the phone variant sends the same fields with molbilePhone in
		// its place.
		String url = "http://account.example:8081/app/ui_addUserHost?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Unlike the login calls, registration reads result as a string and
						// requires it to equal "success". Any other value, including a missing key
						// (JSONException), leads to onFailed("error") from the finally block.
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AddUserHostByCode lAddUserHostByCode = new AddUserHostByCode();
							lAddUserHostByCode.setResult(temp);
							// userID is optional in the reply. A success reply without it produces
							// an AddUserHostByCode whose userID is 0.
							lAddUserHostByCode.setUserID(response
									.optInt("userID"));
							result = true;
							callback.onSuccess(lAddUserHostByCode);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	
	/**
	 * 手机用户注册
	 * @param molbilePhone 手机号码
	 * @param password 用户密码
	 * @param machineCode 设备编码
	 * @param sex 性别
	 * @param nickName 昵称
	 * @param roleID 角色ID
	 * @param avatarUrl 头像URL
	 * @param email 电子邮箱
	 * @param state 状态
	 * @param callback
	 */
	public void getAddUserHostByPhone(String molbilePhone, String password,
			String machineCode, int sex, String nickName, int roleID,
			int avatarUrl, String email, int state, final Callback<AddUserHostByPhone> callback) {

		RequestParams params = new RequestParams();
		
		// The phone variant uses the same parameter set as registration by code, with the key
		// molbilePhone spelled exactly as written here. Renaming the key changes what the server
		// receives.
		params.put("molbilePhone", String.valueOf(molbilePhone));
		params.put("password", String.valueOf(password));
		params.put("machineCode", String.valueOf(machineCode));

		params.put("sex", String.valueOf(sex));
		params.put("nickName", String.valueOf(nickName));
		params.put("roleID", String.valueOf(roleID));
		params.put("avatarUrl", String.valueOf(avatarUrl));
		params.put("email", String.valueOf(email));
		params.put("state", String.valueOf(state));

		// Same endpoint as registration by account code; only the identifying key differs.
		String url = "http://account.example:8081/app/ui_addUserHost?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Any result other than "success", such as an empty string or "fail", ends
						// in onFailed("error"). userID below defaults to 0 when absent, as in the
						// code-based variant.
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AddUserHostByPhone lAddUserHostByPhone = new AddUserHostByPhone();
							lAddUserHostByPhone.setResult(temp);
							lAddUserHostByPhone.setUserID(response
									.optInt("userID"));
							result = true;
							callback.onSuccess(lAddUserHostByPhone);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}
	
	/**
	 * 游客登录，不需要登录名即可匿名登录
	 * @param machineCode 设备号
	 * @param gameID 游戏ID
	 * @param equipmentID 设备码
	 * @param state 状态
	 * @param callback 回调
	 */
	public void getLoginByGuest(String machineCode, int gameID, int equipmentID,
			int state, final Callback<LoginByGuest> callback) {

		// Guest login sends no user name or password. The server receives only machineCode,
		// gameID, equipmentID and state, each converted to text.
		RequestParams params = new RequestParams();
		
		params.put("machineCode", String.valueOf(machineCode));
		params.put("gameID", String.valueOf(gameID));
		params.put("equipmentID", String.valueOf(equipmentID));
		params.put("state", String.valueOf(state));
		

		// Guest, account and phone login all use this one login endpoint. They differ only in
		// which credential keys are present in the query.
		String url = "http://account.example:8081/app/lu_loginUser?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// getInt makes result mandatory: a missing key throws JSONException and
						// the call fails. Any integer other than 0 skips the block and also
						// reaches onFailed("error").
						int temp = response.getInt("result");
						// 判断登录的结果。
						if (temp == 0) {
							LoginByGuest lFindLoginByGuest = new LoginByGuest();
							lFindLoginByGuest.setResult(response
									.optInt("result"));
							// userID and familyID fall back to 0 and tokenKey to empty text
							// through the opt readers. A reply with result 0 but none of these
							// fields still counts as a successful guest login.
							lFindLoginByGuest.setUserID(response
									.optInt("userID"));
							lFindLoginByGuest.setFamilyID(response
									.optInt("familyID"));
							lFindLoginByGuest.setTokenKey(response
									.optString("tokenKey"));
							result = true;
							callback.onSuccess(lFindLoginByGuest);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 通过用户账号登录
	 * @param userCode 账号
	 * @param password 密码
	 * @param gameID 游戏ID
	 * @param machineCode 机器码。。
	 * @param equipmentID 设备ID
	 * @param state 登录方式
	 * @param callback
	 */
	public void getLoginByCode(String userCode, String password, int gameID,
			String machineCode, int equipmentID, int state,
			final Callback<LoginByCode> callback) {

		RequestParams params = new RequestParams();
		
		// Account login sends userCode and password along with gameID, machineCode, equipmentID
		// and state. Null strings become "null", and ints become decimal text.
		params.put("userCode", String.valueOf(userCode));
		params.put("password", String.valueOf(password));
		params.put("gameID", String.valueOf(gameID));
		params.put("machineCode", String.valueOf(machineCode));
		params.put("equipmentID", String.valueOf(equipmentID));
		params.put("state", String.valueOf(state));

		// Same login endpoint as guest and phone login; the presence of userCode and password is
		// what separates this call.
		String url = "http://account.example:8081/app/lu_loginUser?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Parsed with the same rule as guest login: integer result 0 is success.
						// The same four fields are read with the same defaults.
						int temp = response.getInt("result");
						// 判断登录的结果。
						if (temp == 0) {
							LoginByCode lLoginByCode = new LoginByCode();
							lLoginByCode.setResult(response
									.optInt("result"));
							lLoginByCode.setUserID(response.optInt("userID"));
							lLoginByCode.setFamilyID(response
									.optInt("familyID"));
							// tokenKey is read with optString, so a missing token gives empty text
							// rather than a failed login.
							lLoginByCode.setTokenKey(response
									.optString("tokenKey"));
							result = true;
							callback.onSuccess(lLoginByCode);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 通过手机账号登录
	 * @param molbilePhone 手机账号
	 * @param password 密码
	 * @param gameID 游戏ID
	 * @param machineCode 机器码。
	 * @param equipmentID 设备ID
	 * @param state 登录方式
	 * @param callback
	 */
	public void getLoginByPhoneNumber(String molbilePhone, String password,
			int gameID, String machineCode, int equipmentID, int state,
			final Callback<LoginByPhoneNumber> callback) {

		RequestParams params = new RequestParams();
		
		// Phone login differs from account login only in sending molbilePhone instead of userCode.
		params.put("molbilePhone", String.valueOf(molbilePhone));
		params.put("password", String.valueOf(password));
		params.put("gameID", String.valueOf(gameID));
		params.put("machineCode", String.valueOf(machineCode));
		params.put("equipmentID", String.valueOf(equipmentID));
		params.put("state", String.valueOf(state));

		String url = "http://account.example:8081/app/lu_loginUser?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// result 0 is the only success value. A missing key throws JSONException
						// and any other integer falls through, and both end in onFailed("error").
						int temp = response.getInt("result");
						// 判断登录的结果。
						if (temp == 0) {
							LoginByPhoneNumber lLoginByPhoneNumber = new LoginByPhoneNumber();
							lLoginByPhoneNumber.setResult(response
									.optInt("result"));
							lLoginByPhoneNumber.setUserID(response
									.optInt("userID"));
							lLoginByPhoneNumber.setFamilyID(response
									.optInt("familyID"));
							lLoginByPhoneNumber.setTokenKey(response
									.optString("tokenKey"));
							result = true;
							callback.onSuccess(lLoginByPhoneNumber);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 退出接口
	 * @param userID 用户ID
	 * @param tokenKey 令牌
	 * @param callback 回调
	 */
	public void getExit(int userID, String tokenKey, final Callback<Exit> callback) {

		// Logout sends the user id and token exactly as given. Neither is validated locally, and a
		// null tokenKey is sent as the text "null".
		RequestParams params = new RequestParams();
		
		params.put("userID", String.valueOf(userID));
		params.put("tokenKey", String.valueOf(tokenKey));
		

		String url = "http://account.example:8081/app/lu_exitUser?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Only result 0 produces an Exit object, and that object carries nothing
						// but the echoed result.
						int temp = response.getInt("result");
						if (temp == 0) {
							Exit lExit = new Exit();
							lExit.setResult(response.optInt("result"));
							result = true;
							callback.onSuccess(lExit);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 修改用户密码
	 * @param tokenKey 登录凭证
	 * @param userID 用户ID
	 * @param password 用户新密码
	 * @param callback
	 */
	public void getUpdateUserPwd(String tokenKey, int userID, String password,
			final Callback<UpdateUserPwd> callback) {

		RequestParams params = new RequestParams();
		
		// No old password is sent; the request identifies the user only by tokenKey and userID,
		// with the new password as the third parameter.
		params.put("tokenKey", String.valueOf(tokenKey));
		params.put("userID", String.valueOf(userID));
		params.put("password", String.valueOf(password));
		
		String url = "http://account.example:8081/app/ui_updateUserPwd?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Password change uses the integer convention: 0 succeeds, and anything
						// else or a missing result fails with "error".
						int temp = response.getInt("result");
						if (temp == 0) {
							UpdateUserPwd lUpdateUserPwd = new UpdateUserPwd();
							lUpdateUserPwd.setResult(response
									.optInt("result"));
							result = true;
							callback.onSuccess(lUpdateUserPwd);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}
	
	/**
	 * 修改用户昵称，用户头像，角色信息，电话号码，真实姓名，性别，微信号，qq号码，微博账号，qq博客，电子邮箱
	 * @param tokenKey 登录凭证
	 * @param userID 用户ID
	 * @param nickName 用户昵称
	 * @param avatarUrl 用户头像URL
	 * @param roleID 角色ID
	 * @param molbilePhone 手机号码
	 * @param realName 真实姓名
	 * @param sex 性别
	 * @param microSignal 微信号
	 * @param qq QQ号码
	 * @param sinaTwitterNo 微博账号
	 * @param qqTwitterNo 腾讯微博账号
	 * @param email 电子邮箱
	 * @param callback 回调
	 */
	public void getUpdateUser(String tokenKey, int userID, String nickName,
			String avatarUrl, int roleID, String molbilePhone, String realName,
			char sex, String microSignal, int qq, String sinaTwitterNo,
			String qqTwitterNo, String email,final Callback<UpdateUser> callback) {

		RequestParams params = new RequestParams();
		
		
		// All thirteen fields are included on every call. This method offers no way to leave one
		// out, and any null String among them is sent as "null".
		params.put("tokenKey", String.valueOf(tokenKey));
		params.put("userID", String.valueOf(userID));
		params.put("nickName", String.valueOf(nickName));
		params.put("avatarUrl", String.valueOf(avatarUrl));
		params.put("roleID", String.valueOf(roleID));
		params.put("molbilePhone", String.valueOf(molbilePhone));
		params.put("realName", String.valueOf(realName));
		// sex is a char here, so String.valueOf sends that single character; for example '1'
		// becomes "1".
		params.put("sex", String.valueOf(sex));
		params.put("microSignal", String.valueOf(microSignal));
		// qq is an int in this method, sent as decimal text. In getAddQQ the same key takes a
		// String instead.
		params.put("qq", String.valueOf(qq));
		params.put("sinaTwitterNo", String.valueOf(sinaTwitterNo));
		params.put("qqTwitterNo", String.valueOf(qqTwitterNo));
		params.put("email", String.valueOf(email));
		
		
		String url = "http://account.example:8081/app/ui_updateUser?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Success is integer 0. The UpdateUser object returned holds only that
						// result, not the updated profile.
						int temp = response.getInt("result");
						if (temp == 0) {
							UpdateUser lUpdateUser = new UpdateUser();
							lUpdateUser.setResult(response
									.optInt("result"));
							result = true;
							callback.onSuccess(lUpdateUser);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 绑定微信号
	 * @param tokenKey 登录凭证
	 * @param userID 用户ID
	 * @param microSignal 微信号
	 * @param state 绑定状态
	 * @param callback 回调
	 */
	public void getAddWeiXin(String tokenKey, int userID,
			String microSignal, int state, final Callback<AddWeiXin> callback) {

		RequestParams params = new RequestParams();
		
		// The five binding methods share one endpoint. Each sends tokenKey, userID and state plus
		// exactly one account field, and here that field is microSignal.
		params.put("tokenKey", String.valueOf(tokenKey));
		params.put("userID", String.valueOf(userID));
		params.put("microSignal", String.valueOf(microSignal));
		params.put("state", String.valueOf(state));

		String url = "http://account.example:8081/app/ui_addUserComplete?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Binding succeeds only on integer result 0. The AddWeiXin object just
						// echoes that value.
						int temp = response.getInt("result");
						if (temp == 0) {
							AddWeiXin lAddWeiXin = new AddWeiXin();
							lAddWeiXin.setResult(response.optInt("result"));
							result = true;
							callback.onSuccess(lAddWeiXin);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 该接口是绑定新浪微博账号
	 * @param tokenKey 登录凭证
	 * @param userID 用户ID
	 * @param sinaTwitterNo 新浪微博账号
	 * @param state 绑定状态
	 * @param callback
	 */
	public void getAddSina(String tokenKey, int userID, String sinaTwitterNo,
			int state, final Callback<AddSina> callback) {

		RequestParams params = new RequestParams();
		
		params.put("tokenKey", String.valueOf(tokenKey));
		params.put("userID", String.valueOf(userID));
		// sinaTwitterNo is the single account field this call binds. The other three parameters
		// match the other binding calls.
		params.put("sinaTwitterNo", String.valueOf(sinaTwitterNo));
		params.put("state", String.valueOf(state));
		
		String url = "http://account.example:8081/app/ui_addUserComplete?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Same integer-0 rule as the other binding calls. A missing result throws
						// JSONException and is reported as "error".
						int temp = response.getInt("result");
						if (temp == 0) {
							AddSina lAddSina = new AddSina();
							lAddSina.setResult(response.optInt("result"));
							result = true;
							callback.onSuccess(lAddSina);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 绑定QQ账号
	 * @param tokenKey 登录凭证
	 * @param userID 用户ID
	 * @param qq QQ号码
	 * @param state 绑定状态
	 * @param callback 回调
	 */
	public void getAddQQ(String tokenKey, int userID, String qq, int state,
			final Callback<AddQQ> callback) {

		RequestParams params = new RequestParams();
		
		params.put("tokenKey", String.valueOf(tokenKey));
		params.put("userID", String.valueOf(userID));
		// qq is a String in this method and passes through String.valueOf, so a null value is sent
		// as "null".
		params.put("qq", String.valueOf(qq));
		params.put("state", String.valueOf(state));
		
		String url = "http://account.example:8081/app/ui_addUserComplete?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Returns an AddQQ holding only the 0 result. Any other result fails with
						// "error".
						int temp = response.getInt("result");
						if (temp == 0) {
							AddQQ lAddQQ = new AddQQ();
							lAddQQ.setResult(response.optInt("result"));
							result = true;
							callback.onSuccess(lAddQQ);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}
	
	/**
	 * 绑定腾讯微博账号
	 * @param tokenKey 登录凭证
	 * @param userID 用户ID
	 * @param qqTwitterNo 腾讯微博账号
	 * @param state 绑定状态
	 * @param callback 回调
	 */
	public void getAddQQWeiBo(String tokenKey, int userID, String qqTwitterNo,
			int state, final Callback<AddQQWeiBo> callback) {

		RequestParams params = new RequestParams();
		
		params.put("tokenKey", String.valueOf(tokenKey));
		params.put("userID", String.valueOf(userID));
		// qqTwitterNo is the field bound by this call. It is kept separate from sinaTwitterNo,
		// which getAddSina binds through the same endpoint.
		params.put("qqTwitterNo", String.valueOf(qqTwitterNo));
		params.put("state", String.valueOf(state));
		
		String url = "http://account.example:8081/app/ui_addUserComplete?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Success is integer 0, as for every call on the account server.
						int temp = response.getInt("result");
						if (temp == 0) {
							AddQQWeiBo lAddQQWeiBo = new AddQQWeiBo();
							lAddQQWeiBo.setResult(response
									.optInt("result"));
							result = true;
							callback.onSuccess(lAddQQWeiBo);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 绑定邮箱账号
	 * @param tokenKey 登录凭证
	 * @param userID 用户ID
	 * @param email 登录邮箱账号
	 * @param state 绑定状态
	 * @param callback 回调
	 */
	public void getAddEmail(String tokenKey, int userID, String email,
			int state, final Callback<AddEmail> callback) {

		RequestParams params = new RequestParams();
		
		params.put("tokenKey", String.valueOf(tokenKey));
		params.put("userID", String.valueOf(userID));
		// email is the field bound here, sent through the same endpoint as the other bindings.
		params.put("email", String.valueOf(email));
		params.put("state", String.valueOf(state));

		String url = "http://account.example:8081/app/ui_addUserComplete?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// The result must be 0. Otherwise the finally block reports
						// onFailed("error").
						int temp = response.getInt("result");
						if (temp == 0) {
							AddEmail lAddEmail = new AddEmail();
							lAddEmail.setResult(response.optInt("result"));
							result = true;
							callback.onSuccess(lAddEmail);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取收藏夹列表
	 * @param offset 第一条记录位置
	 * @param count 记录条数
	 * @param callback 回调
	 */
	public void getFindBookmark(int offset, int count,
			final Callback<FindBookmark> callback) {

		RequestParams params = new RequestParams();
		
		// offset and count page through the list and are sent with no range check. For example
		// offset 20 with count 10 asks for the 21st to 30th entries.
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));

		// From this method on, most paths are appended to HttpRequest.KTV_URL, and success is
		// marked by the string "success" rather than the integer 0.
		String url = HttpRequest.KTV_URL + "user_findBookmark?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Logs the raw status and body before any parsing, even when no callback was
				// given.
				AppLogger.d("FindBookmark success " + statusCode + response);
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindBookmark lFindBookmark = new FindBookmark();
							lFindBookmark.setResult(temp);
							// total and count fall back to 0 when missing. bookmarks is read with
							// getJSONArray, so a success reply without that array still ends in
							// onFailed.
							lFindBookmark.setTotal(response.optInt("total"));
							lFindBookmark.setCount(response.optInt("count"));

							List<Bookmark> lList = new ArrayList<Bookmark>();

							JSONArray lJsonArray = response
									.getJSONArray("bookmarks");
							for (int i = 0; i < lJsonArray.length(); i++) {
								// A non-object element raises ClassCastException, which is not
								// caught. The finally block reports onFailed before it propagates.
								JSONObject lTempJson = (JSONObject) lJsonArray.get(i);
								Bookmark lBookmark = new Bookmark();
								lBookmark.setBookmarkID(lTempJson
										.optInt("bookmarkID"));
								lBookmark.setMusicID(lTempJson
										.optInt("musicID"));
								lBookmark.setMusicName(lTempJson
										.optString("musicName"));
								lList.add(lBookmark);
							}
							lFindBookmark.setBookmarks(lList);
							result = true;
							callback.onSuccess(lFindBookmark);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 添加播放记录
	 * @param musicID 音乐ID
	 * @param systemGrade 评分
	 * @param remark 备注
	 * @param callback 回调
	 */
	public void getAddHistory(int musicID, float systemGrade, String remark,
			final Callback<AddHistory> callback) {

		RequestParams params = new RequestParams();
		
		params.put("musicID", String.valueOf(musicID));
		// systemGrade is a float, so String.valueOf writes 90f as "90.0" and 85.5f as "85.5".
		params.put("systemGrade", String.valueOf(systemGrade));
		// remark is optional in meaning but always sent. A null remark becomes the text "null".
		params.put("remark", String.valueOf(remark));

		String url = HttpRequest.KTV_URL + "user_addHistory?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// A success reply produces an AddHistory with only the result text. Any
						// other value, or a missing result, gives onFailed("error").
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AddHistory lAddHistory = new AddHistory();
							lAddHistory.setResult(temp);
							result = true;
							callback.onSuccess(lAddHistory);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}
	
	/**
	 * 添加收藏记录
	 * @param musicID 音乐ID
	 * @param callback 回调
	 */
	public void getAddBookmark(int musicID,final Callback<AddBookmark> callback) {

		RequestParams params = new RequestParams();

		// musicID is put as an int directly rather than through String.valueOf. RequestParams
		// turns it into the same decimal text.
		params.put("musicID", musicID);

		String url = HttpRequest.KTV_URL + "user_addBookmark?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Adding a bookmark returns only the "success" marker; no bookmark id is
						// read from the reply.
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AddBookmark lAddBookmark = new AddBookmark();
							lAddBookmark.setResult(temp);
							result = true;
							callback.onSuccess(lAddBookmark);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 清除所有的收藏记录
	 * @param callback
	 */
	public void getRemoveAllBookmark(final Callback<RemoveAllBookmark> callback) {

		RequestParams params = new RequestParams();

		// Clears every bookmark, so the call takes no parameters. The path also has no trailing
		// '?'.
		String url = HttpRequest.KTV_URL + "user_removeAllBookmark";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Only "success" counts. A reply without result throws JSONException,
						// which is logged and reported as "error".
						String temp = response.getString("result");
						if (temp.equals("success")) {
							RemoveAllBookmark lRemoveAllBookmark = new RemoveAllBookmark();
							lRemoveAllBookmark.setResult(temp);
							result = true;
							callback.onSuccess(lRemoveAllBookmark);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 关注用户
	 * @param userID 用户ID
	 * @param callback 回调
	 */
	public void getFocusUser(int userID, final Callback<String> callback) {

		RequestParams params = new RequestParams();
		
		// The user to follow is identified only by userID, sent as text.
		params.put("userID", String.valueOf(userID));

		String url = HttpRequest.KTV_URL + "user_focusUser?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							// FindFocusUsers is used here only to hold the result text. The caller
							// receives the plain string "success", not the object.
							FindFocusUsers lFocusUser = new FindFocusUsers();
							lFocusUser.setResult(temp);

							result = true;
							callback.onSuccess(lFocusUser.getResult());
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 取消关注用户
	 * @param userID 用户ID
	 * @param callback 回调
	 */
	public void getCancelFocus(int userID,
			final Callback<String> callback) {

		RequestParams params = new RequestParams();
		
		// Unfollowing sends the same single userID parameter as following.
		params.put("userID", String.valueOf(userID));

		String url = HttpRequest.KTV_URL + "user_cancelFocus?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							// CancelFocus just wraps the result text, and its getResult value,
							// "success", is what the Callback<String> receives.
							CancelFocus lCancelFocus = new CancelFocus();
							lCancelFocus.setResult(temp);
							result = true;
							callback.onSuccess(lCancelFocus.getResult());
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取好友列表，被关注的用户列表，做互相关注的列表
	 * @param userId
	 * @param callback
	 */
	public void getFindFriends(int userId,final Callback<FindFocusUsers> callback) {

		RequestParams params = new RequestParams();
		
		// otherUserID is added only for a positive id. 0 or a negative value sends no parameter at
		// all, so the request carries no user id.
		if(userId>0){
			params.put("otherUserID", userId);
		}
		String url = HttpRequest.KTV_URL + "user_findFriends";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Logs the raw reply on every JSON-object success before parsing.
				AppLogger.d("getFindFriends success" + statusCode + response);
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindFocusUsers lFindFocusUsers = new FindFocusUsers();
							lFindFocusUsers.setResult(temp);
							lFindFocusUsers.setTotal(response.optInt("total"));
							lFindFocusUsers.setCount(response.optInt("count"));

							List<User> lList = new ArrayList<User>();

							// users is required on success: a missing array throws JSONException
							// and the whole call fails.
							JSONArray lJsonArray = response.getJSONArray("users");
							for (int i = 0; i < lJsonArray.length(); i++) {
								// getJSONObject throws JSONException for a non-object element. A
								// malformed entry therefore fails the call through onFailed
								// instead of being skipped, unlike the cast used in other list
								// parsers.
								JSONObject obj = lJsonArray.getJSONObject(i);
								// Each entry is converted by UserJson.parseUser, and the list
								// keeps the order of the users array.
								User user = UserJson.parseUser(obj);
								lList.add(user);
							}
							lFindFocusUsers.setUsers(lList);
							result = true;
							callback.onSuccess(lFindFocusUsers);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取被关注的用户列表
	 * @param userId
	 * @param callback
	 */
	public void getFindFocusUsers(int userId,
			final Callback<FindFocusUsers> callback) {

		RequestParams params = new RequestParams();
		
		// Same optional otherUserID rule as getFindFriends: only positive ids are sent.
		if(userId>0){
			params.put("otherUserID", userId);
		}
		String url = HttpRequest.KTV_URL + "user_findFocusUsers";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			// Tells the callback the request has begun. This override does not call
			// super.onStart(), unlike several later handlers.
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							// Parsing matches getFindFriends: total and count default to 0, and
							// users is required and converted by UserJson.parseUser.
							FindFocusUsers lFindFocusUsers = new FindFocusUsers();
							lFindFocusUsers.setResult(temp);
							lFindFocusUsers.setTotal(response.optInt("total"));
							lFindFocusUsers.setCount(response.optInt("count"));

							List<User> lList = new ArrayList<User>();

							JSONArray lJsonArray = response.getJSONArray("users");
							for (int i = 0; i < lJsonArray.length(); i++) {
								JSONObject obj = lJsonArray.getJSONObject(i);
								User user = UserJson.parseUser(obj);
								lList.add(user);
							}
							lFindFocusUsers.setUsers(lList);
							result = true;
							callback.onSuccess(lFindFocusUsers);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 添加反馈信息
	 * @param content 反馈信息内容
	 * @param callback 回调
	 */
	public void getAddFeedback(String content,
			final Callback<AddFeedback> callback) {

		RequestParams params = new RequestParams();
		
		// The feedback text is the only parameter; null is sent as "null".
		params.put("content", String.valueOf(content));

		String url = HttpRequest.KTV_URL + "other_addFeedback?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Success returns an AddFeedback holding only the result text.
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AddFeedback lAddFeedback = new AddFeedback();
							lAddFeedback.setResult(temp);
							result = true;
							callback.onSuccess(lAddFeedback);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 添加房间收藏，房间ID
	 * @param recordID 房间ID
	 * @param callback 回调
	 */
	public void getAddReBookmark(int recordID,
			final Callback<AddReBookmark> callback) {

		RequestParams params = new RequestParams();
		
		// recordID is sent as text. The same key identifies the target in the bookmark, flower,
		// discussion and share calls.
		params.put("recordID", String.valueOf(recordID));

		String url = HttpRequest.KTV_URL + "user_addReBookmark?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Only "success" is accepted. Other text or a missing result becomes
						// onFailed("error").
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AddReBookmark lAddReBookmark = new AddReBookmark();
							lAddReBookmark.setResult(temp);
							result = true;
							callback.onSuccess(lAddReBookmark);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取房间收藏列表
	 * @param offset 第一条记录位置
	 * @param count 记录条数
	 * @param callback
	 */
	public void getFindReBookmark(int offset, int count,
			final Callback<FindReBookmark> callback) {

		RequestParams params = new RequestParams();
		
		// Same paging scheme as getFindBookmark: offset is the first entry, count the number of
		// entries.
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));

		String url = HttpRequest.KTV_URL + "user_findReBookmark?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindReBookmark lFindReBookmark = new FindReBookmark();
							lFindReBookmark.setResult(temp);
							lFindReBookmark.setTotal(response.optInt("total"));
							lFindReBookmark.setCount(response.optInt("count"));
							// Entries come from the required records array and are converted by
							// RecordJson.parseRecordList. A missing array throws JSONException and
							// fails the call.
							List<UserRecord> lList = RecordJson
									.parseRecordList(response
											.getJSONArray("records"));
							lFindReBookmark.setRecords(lList);
							result = true;
							callback.onSuccess(lFindReBookmark);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 删除房间收藏
	 * @param recordID 房间ID
	 * @param callback 回调
	 */
	public void getRemoveReBookmark(int recordID,
			final Callback<RemoveReBookmark> callback) {

		RequestParams params = new RequestParams();
		
		// Removes one saved record, identified by recordID.
		params.put("recordID", String.valueOf(recordID));

		String url = HttpRequest.KTV_URL + "user_removeReBookmark?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							RemoveReBookmark lRemoveReBookmark = new RemoveReBookmark();
							lRemoveReBookmark.setResult(temp);
							result = true;
							callback.onSuccess(lRemoveReBookmark);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				if (callback != null) {
					callback.onFailed("error");
				}
			}

			// This overload differs from most others: a plain-text failure body is passed to
			// onFailed unchanged, so the caller may get server text instead of "error".
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 删除所有的房间收藏列表
	 * @param callback
	 */
	public void getRemoveAllReBookmark(
			final Callback<RemoveAllReBookmark> callback) {

		RequestParams params = new RequestParams();
		

		// Removes all saved records, so no parameters are needed.
		String url = HttpRequest.KTV_URL + "user_removeAllReBookmark";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Success is the "success" string. The returned object carries only that
						// text.
						String temp = response.getString("result");
						if (temp.equals("success")) {
							RemoveAllReBookmark lRemoveAllReBookmark = new RemoveAllReBookmark();
							lRemoveAllReBookmark.setResult(temp);
							result = true;
							callback.onSuccess(lRemoveAllReBookmark);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 添加举报
	 * @param recordOrUserID 用户ID或者房间ID
	 * @param content 举报的内容
	 * @param type 举报类型，1表示用户，2表示房间
	 * @param callback 回调
	 */
	public void getAddReport(int recordOrUserID, String content, int type,
			final Callback<AddReport> callback) {

		RequestParams params = new RequestParams();
		
		// type selects the key for the id. 1 sends reportedUser, 2 sends recordID, and any other
		// value sends neither, so only content reaches the server. For example type 2 with id 57
		// sends recordID=57 and content.
		switch (type) {
		case 1:
			params.put("reportedUser", recordOrUserID);
			break;
		case 2:
			params.put("recordID", recordOrUserID);
			break;

		}
		// content is always sent, whatever the type.
		params.put("content", String.valueOf(content));

		String url = HttpRequest.KTV_URL + "user_addReport?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			// Runs the library's own onStart first, then notifies the callback that the request
			// has begun.
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AddReport lAddReport = new AddReport();
							lAddReport.setResult(temp);
							result = true;
							callback.onSuccess(lAddReport);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 添加消息，发送对方消息
	 * @param sendUserID 发送用户ID
	 * @param content 消息内容
	 * @param callback 回调
	 */
	public void getAddMessage(int sendUserID, String content,
			final Callback<AddMessage> callback) {

		RequestParams params = new RequestParams();
		
		// sendUserID and content are the only parameters, both sent as text.
		params.put("sendUserID", String.valueOf(sendUserID));
		params.put("content", String.valueOf(content));

		String url = HttpRequest.KTV_URL + "user_addMessage?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Sending succeeds only on "success"; the AddMessage object holds that
						// text alone.
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AddMessage lAddMessage = new AddMessage();
							lAddMessage.setResult(temp);
							result = true;
							callback.onSuccess(lAddMessage);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取某个用户发送的短消息
	 * @param messageID 消息ID
	 * @param callback 回调
	 */
	public void getFindMessageById(int messageID,
			final Callback<FindMessageById> callback) {

		RequestParams params = new RequestParams();
		
		// A single messageID selects what the server returns.
		params.put("messageID", String.valueOf(messageID));

		String url = HttpRequest.KTV_URL + "user_findMessageById?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// This reply is judged by a boolean: first under result, or under success
						// if result is absent. optBoolean returns false for values it cannot read
						// as a boolean, so a reply with neither key, or with result set to a
						// non-boolean, fails.
						boolean temp = false;
						if (response.has("result")) {
							temp = response.optBoolean("result", false);
						} else if (response.has("success")) {
							temp = response.optBoolean("success", false);
						}
						if (temp) {
							FindMessageById lFindMessageById = new FindMessageById();
							List<Message> lList = new ArrayList<Message>();

							// message must be an array once the flag is true. A missing array
							// throws JSONException and the call fails.
							JSONArray lJsonArray = response
									.getJSONArray("message");

							for (int i = 0; i < lJsonArray.length(); i++) {
								JSONObject lTempJson = (JSONObject) lJsonArray
										.get(i);
								Message lMessage = new Message();
								lMessage.setContent(lTempJson
										.optString("content"));
								lMessage.setLogID(lTempJson.optInt("logID"));
								lMessage.setTime(lTempJson.optString("time"));
								lMessage.setMessageID(lTempJson.optInt("messageID"));
								lMessage.setSeUserID(lTempJson.optInt("seUserID"));
								// Each message copies seven fields, with optInt giving 0 and
								// optString giving empty text for anything missing. isRead stays
								// an int as sent.
								lMessage.setIsRead(lTempJson.optInt("isRead"));
								lMessage.setSeUserCode(lTempJson.optString("seUserCode"));
								
								lList.add(lMessage);
							}
							lFindMessageById.setMessage(lList);
							result = true;
							callback.onSuccess(lFindMessageById);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取所有的短消息
	 * @param callback
	 */
	public void getFindOnceAllMessage(final Callback<FindOnceAllMessage> callback) {

		RequestParams params = new RequestParams();
		

		// Fetches the whole message list, so no parameters are sent.
		String url = HttpRequest.KTV_URL + "user_findOnceAllMessage";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			// Notifies the callback of the start without calling super.onStart().
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Logs the raw reply before parsing and again on success, so a successful call
				// writes two debug lines.
				AppLogger.d("FindOnceAllMessage success" + statusCode
						+ response);
				if (callback != null) {

					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AppLogger.d("FindOnceAllMessage result"
									+ statusCode + response);
							FindOnceAllMessage lFindOnceAllMessage = new FindOnceAllMessage();
							// total defaults to 0 when missing, which also decides below whether
							// the messages array is read.
							int total = response.optInt("total");
							lFindOnceAllMessage.setTotal(total);
							List<OnesMessage> lList = new ArrayList<OnesMessage>();

							// messages is read only when total is positive. A reply with total 0
							// succeeds with an empty list even without a messages key, while total
							// 3 with no messages key throws JSONException and the call fails.
							if( total > 0 ){
								JSONArray lJsonArray = response.getJSONArray("messages");

								for (int i = 0; i < lJsonArray.length(); i++) {
									// A non-object element raises ClassCastException, which
									// escapes the catch. The finally block still sends onFailed
									// first.
									JSONObject lTempJson = (JSONObject) lJsonArray.get(i);
									OnesMessage lMessage = new OnesMessage();
									lMessage.setContent(lTempJson
											.optString("content"));
									lMessage.setTime(lTempJson.optString("time"));
									lMessage.setSeUserCode(lTempJson
											.optString("seUserCode"));
									lMessage.setMessageID(lTempJson
											.optInt("messageID"));

									lMessage.setSeUserID(lTempJson.optInt("seUserID"));
									lMessage.setIsRead(lTempJson.optInt("isRead"));
									lMessage.setHeadImg(lTempJson.optString("headImg"));

									lList.add(lMessage);
								}			
							}

							lFindOnceAllMessage.setMessage(lList);
							result = true;
							callback.onSuccess(lFindOnceAllMessage);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 *更新短消息为已读
	 * @param messageID 消息ID
	 * @param callback 回调
	 */
	public void getUpdateMessage(int messageID,
			final Callback<UpdateMessage> callback) {

		RequestParams params = new RequestParams();
		
		// Marks one message as read by its messageID.
		params.put("messageID", String.valueOf(messageID));

		String url = HttpRequest.KTV_URL + "user_updateMessage?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Only "success" produces an UpdateMessage. Anything else becomes
						// onFailed("error").
						String temp = response.getString("result");
						if (temp.equals("success")) {
							UpdateMessage lUpdateMessage = new UpdateMessage();
							lUpdateMessage.setResult(temp);
							result = true;
							callback.onSuccess(lUpdateMessage);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 删除消息
	 * @param messageID 消息ID
	 * @param callback 回调
	 */
	public void getDelMessage(int messageID,
			final Callback<DelMessage> callback) {

		RequestParams params = new RequestParams();
		
		// Deletes the message with this messageID.
		params.put("messageID", String.valueOf(messageID));

		String url = HttpRequest.KTV_URL + "user_delMessage?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Deletion succeeds only on "success". The object returned holds just that
						// text.
						String temp = response.getString("result");
						if (temp.equals("success")) {
							DelMessage lDelMessage = new DelMessage();
							lDelMessage.setResult(temp);
							result = true;
							callback.onSuccess(lDelMessage);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取用户日志信息
	 * @param userID 用户ID
	 * @param offset 第一条记录的位置
	 * @param count 记录条数
	 * @param callback
	 */
	public void getFindUserLog(int userID, int offset, int count,
			final Callback<FindUserLog> callback) {

		RequestParams params = new RequestParams();
		
		// userID picks whose log to read, and offset and count page through it as in the other
		// list calls.
		params.put("userID", String.valueOf(userID));
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));

		String url = HttpRequest.KTV_URL + "user_findUserLog?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				AppLogger.d("findUserLog success" + statusCode + response);
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindUserLog lFindUserLog = new FindUserLog();
							lFindUserLog.setResult(temp);
							// Unlike most list calls, total is read with getInt. A success reply
							// lacking total throws JSONException and ends in onFailed.
							lFindUserLog.setTotal(response.getInt("total"));

							List<Logs> lList = new ArrayList<Logs>();

							JSONArray lJsonArray = response
									.getJSONArray("logs");

							// Each log keeps content, logID and time, with defaults of empty text
							// and 0 for missing fields.
							for (int i = 0; i < lJsonArray.length(); i++) {
								JSONObject lTempJson = (JSONObject) lJsonArray
										.get(i);
								Logs lLogs = new Logs();
								lLogs.setContent(lTempJson.optString("content"));
								lLogs.setLogID(lTempJson.optInt("logID"));
								lLogs.setTime(lTempJson.optString("time"));
								lList.add(lLogs);
							}
							lFindUserLog.setLogs(lList);
							result = true;
							callback.onSuccess(lFindUserLog);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取好友日志
	 * @param offset 第一条记录位置
	 * @param count 记录条数
	 * @param callback 
	 */
	public void getFindFriendsLog(int offset, int count,
			final Callback<FindFriendsLog> callback) {

		RequestParams params = new RequestParams();
		
		// Same paging parameters as the other list calls. No user id is sent.
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));

		String url = HttpRequest.KTV_URL + "user_findFriendsLog?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Logs with the same label text as getFindUserLog, so debug lines from the two
				// calls look alike.
				AppLogger.d("findUserLog success" + statusCode + response);
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindFriendsLog lFindFriendsLog = new FindFriendsLog();
							lFindFriendsLog.setResult(temp);
							// total and count use optInt and default to 0, unlike the getInt used
							// in getFindUserLog.
							lFindFriendsLog.setTotal(response.optInt("total"));
							lFindFriendsLog.setCount(response.optInt("count"));

							List<FriendsLogs> lList = new ArrayList<FriendsLogs>();

							JSONArray lJsonArray = response.getJSONArray("logs");

							for (int i = 0; i < lJsonArray.length(); i++) {
								JSONObject lTempJson = (JSONObject) lJsonArray.get(i);
								FriendsLogs lFriendsLogs = new FriendsLogs();
								lFriendsLogs.setContent(lTempJson
										.optString("content"));
								lFriendsLogs.setLogID(lTempJson.optInt("logID"));
								lFriendsLogs.setTime(lTempJson.optString("time"));

								// Each friend log adds headImg, userID and userName to the three
								// fields a user log has.
								lFriendsLogs.setHeadImg(lTempJson
										.optString("headImg"));
								lFriendsLogs
										.setUserID(lTempJson.optInt("userID"));
								lFriendsLogs.setUserName(lTempJson
										.optString("userName"));

								lList.add(lFriendsLogs);
							}
							lFindFriendsLog.setFriendsLogs(lList);
							result = true;
							callback.onSuccess(lFindFriendsLog);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取音乐类别列表
	 * @param callback 回调
	 */
	public void getFindMusicType(final Callback<FindMusicType> callback) {

		RequestParams params = new RequestParams();

		// The music type list takes no parameters.
		String url = HttpRequest.KTV_URL + "music_findMusicType";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindMusicType lFindMusicType = new FindMusicType();
							lFindMusicType.setResult(temp);
							// types is required on success: a missing array throws JSONException
							// and fails the call.
							List<Type> lList = new ArrayList<Type>();
							JSONArray lJsonArray = response
									.getJSONArray("types");
							for (int i = 0; i < lJsonArray.length(); i++) {
								JSONObject lTempJson = (JSONObject) lJsonArray
										.get(i);
								Type lType = new Type();
								// Each type keeps name, version, imageUrl and typeID. Missing
								// strings become empty text and a missing typeID becomes 0.
								lType.setName(lTempJson.optString("name"));
								lType.setVersion(lTempJson.optString("version"));
								lType.setImageUrl(lTempJson
										.optString("imageUrl"));
								lType.setTypeID(lTempJson.optInt("typeID"));
								lList.add(lType);
							}
							lFindMusicType.setTypeList(lList);
							result = true;
							callback.onSuccess(lFindMusicType);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取关于信息
	 * @param callback 回调
	 */
	public void getFindAboutMsg(final Callback<FindAboutMsg> callback) {

		RequestParams params = new RequestParams();
		

		// The about, proxy and help calls parse identical SettingMsg entries and differ only in
		// path and array key ("about", "proxy", "help").
		String url = HttpRequest.KTV_URL + "other_findAboutMsg";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindAboutMsg lFindAboutMsg = new FindAboutMsg();
							lFindAboutMsg.setResult(temp);

							// about is required on success. A missing or non-array value throws
							// JSONException and the call fails.
							JSONArray lJsonArray = response
									.getJSONArray("about");

							List<SettingMsg> lAboutList = new ArrayList<SettingMsg>();

							for (int i = 0; i < lJsonArray.length(); i++) {
								// Each entry copies content, setType, deviceType and setID, with
								// opt defaults for missing fields.
								SettingMsg tempAbout = new SettingMsg();
								JSONObject tempJSONOject = (JSONObject) lJsonArray
										.get(i);
								tempAbout.setContent(tempJSONOject
										.optString("content"));
								tempAbout.setSetType(tempJSONOject
										.optInt("setType"));
								tempAbout.setDeviceType(tempJSONOject
										.optInt("deviceType"));
								tempAbout
										.setSetID(tempJSONOject.optInt("setID"));
								lAboutList.add(tempAbout);
							}
							lFindAboutMsg.setAbout(lAboutList);
							result = true;
							callback.onSuccess(lFindAboutMsg);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取版权信息
	 * @param callback 回调
	 */
	public void getFindProxyMsg(final Callback<FindProxyMsg> callback) {

		RequestParams params = new RequestParams();
		

		// Same shape as getFindAboutMsg, reading the proxy array instead.
		String url = HttpRequest.KTV_URL + "other_findProxyMsg";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindProxyMsg lFindProxyMsg = new FindProxyMsg();
							lFindProxyMsg.setResult(temp);

							// proxy must be present as an array, or the call fails with "error".
							JSONArray lJsonArray = response
									.getJSONArray("proxy");

							List<SettingMsg> lProxyList = new ArrayList<SettingMsg>();

							for (int i = 0; i < lJsonArray.length(); i++) {
								SettingMsg tempProxy = new SettingMsg();
								JSONObject tempJSONOject = (JSONObject) lJsonArray
										.get(i);
								tempProxy.setContent(tempJSONOject
										.optString("content"));
								tempProxy.setSetType(tempJSONOject
										.optInt("setType"));
								tempProxy.setDeviceType(tempJSONOject
										.optInt("deviceType"));
								tempProxy.setSetID(tempJSONOject
										.optInt("setID"));
								lProxyList.add(tempProxy);
							}
							lFindProxyMsg.setProxys(lProxyList);
							result = true;
							callback.onSuccess(lFindProxyMsg);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取帮助信息
	 * @param callback 回调
	 */
	public void getFindHelpMsg(final Callback<FindHelpMsg> callback) {

		RequestParams params = new RequestParams();
		

		// Same shape as getFindAboutMsg, reading the help array.
		String url = HttpRequest.KTV_URL + "other_findHelpMsg";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindHelpMsg lFindHelpMsg = new FindHelpMsg();
							lFindHelpMsg.setResult(temp);

							// help is required; a missing array fails the call.
							JSONArray lJsonArray = response.getJSONArray("help");

							List<SettingMsg> lHelpList = new ArrayList<SettingMsg>();

							for (int i = 0; i < lJsonArray.length(); i++) {
								SettingMsg tempHelp = new SettingMsg();
								JSONObject tempJSONOject = (JSONObject) lJsonArray
										.get(i);
								tempHelp.setContent(tempJSONOject
										.optString("content"));
								tempHelp.setSetType(tempJSONOject
										.optInt("setType"));
								tempHelp.setDeviceType(tempJSONOject
										.optInt("deviceType"));
								tempHelp.setSetID(tempJSONOject.optInt("setID"));
								lHelpList.add(tempHelp);
							}
							lFindHelpMsg.setHelps(lHelpList);
							result = true;
							callback.onSuccess(lFindHelpMsg);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 赠送花朵
	 * @param recordID 房间ID
	 * @param callback 回调
	 */
	public void getSendFlower(int recordID, final Callback<SendFlower> callback) {

		RequestParams params = new RequestParams();
		
		// The flower is sent for the record with this recordID.
		params.put("recordID", String.valueOf(recordID));

		String url = HttpRequest.KTV_URL + "user_sendFlower?";

		// 发送HTTPget请求
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						// SendFlower is created before the branch so both accepted outcomes can
						// fill it. "success" and "failure" are both delivered through onSuccess,
						// so callers must check the result text to tell them apart. Any other text
						// goes to onFailed("error").
						SendFlower sendFlower = new SendFlower();
						if (temp.equals("success")) {
							sendFlower.setResult(temp);
							result = true; 
							callback.onSuccess(sendFlower);
						} else if (temp.equals("failure")) {
							sendFlower.setResult(temp);
							// Only the "failure" reply copies flowerNum, defaulting to 0 when
							// missing. A "success" reply leaves that field at its initial value.
							sendFlower.setFlowerNum(response.optInt("flowerNum"));
							result = true; 
							callback.onSuccess(sendFlower);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}

		});

	}

	/**
	 * 获取房间评论列表
	 * @param recordID 房间ID
	 * @param callback 回调
	 */
	public void getFindDiscussList(int recordID, final Callback<FindDiscussList> callback) {
		// recordID is put as an int, and RequestParams turns it into text.
		RequestParams params = new RequestParams();
		params.put("recordID", recordID);
		
		String url = HttpRequest.KTV_URL + "record_findDiscussList?";
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			// Runs the library's onStart, then notifies the callback.
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							FindDiscussList findDiscussList = new FindDiscussList();
							findDiscussList.setResult(temp);
							findDiscussList.setTotal(response.optInt("total"));
							findDiscussList.setCount(response.optInt("count"));
							
							// discusses is required on success; a missing array fails the call.
							JSONArray discussArray = response.getJSONArray("discusses");
							
							List<Discuss> discussesList = new ArrayList<Discuss>();
							
							for (int i = 0; i < discussArray.length(); i++) {
								Discuss discuss = new Discuss();
								
								JSONObject discussJson = (JSONObject) discussArray.get(i);
								
								discuss.setContent(discussJson.optString("content"));
								discuss.setTime(discussJson.optString("time"));
								discuss.setUserID(discussJson.optInt("userID"));
								discuss.setUserName(discussJson.optString("userName"));
								discuss.setHeadImg(discussJson.optString("headImg"));
								discuss.setRemark(discussJson.optString("remark"));
								// Only isZan equal to 1 maps to true. 0, 2 or a missing key all
								// give false.
								discuss.setZan(discussJson.optInt("isZan") == 1 ? true : false);
								discuss.setDiscussID(discussJson.optInt("discussID"));
								
								discussesList.add(discuss);
							}
							
							findDiscussList.setDiscussList(discussesList);
							// Here onSuccess runs before result is set. If the caller's onSuccess
							// throws, the finally block also calls onFailed("error") before the
							// exception propagates.
							callback.onSuccess(findDiscussList);
							result = true;
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			// Forwards the throwable's localized message rather than the fixed "error" text,
			// unlike the earlier calls.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable.getLocalizedMessage());
				}

			}
			
			// Passes the plain-text failure body through unchanged as the failure message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed(responseString);
				}
			}

			// Array-bodied failures keep the usual fallback to "error" when there is no throwable.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}
		});
	}
	
	/**
	 * 添加评论
	 * @param recordID 
	 * @param content
	 * @param isZan
	 * @param callback
	 */
	public void addDiscussRecord(int recordID, String content, int isZan,
			final Callback<String> callback) {
		// Adds a comment or like to a record: recordID, content and isZan form the whole request.
		RequestParams params = new RequestParams();
		params.put("recordID", String.valueOf(recordID));
		// content is put without String.valueOf, unlike most text parameters in this class.
		params.put("content", content);
		params.put("isZan", String.valueOf(isZan));
		
		String url = HttpRequest.KTV_URL + "record_addDiscussRecord?";
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			// Runs the library's onStart, then notifies the callback.
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Delivers the literal "success" to the Callback<String>. result is set
						// only after onSuccess returns, so an exception inside onSuccess also
						// triggers onFailed.
						String temp = response.getString("result");
						if (temp.equals("success")) {
							callback.onSuccess(temp);
							result = true;
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			// Failure messages follow the same pattern as getFindDiscussList: throwable text for
			// object bodies and raw text for string bodies.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable.getLocalizedMessage());
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed(responseString);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}
		});
		
	}
	
	/**
	 * 删除评论
	 * @param discussID 评论ID
	 * @param callback
	 */
	public void getRemoveDiscuss(int discussID, final Callback<String> callback) {
		RequestParams params = new RequestParams();
		// discussID is put as an int; RequestParams converts it to text.
		params.put("discussID", discussID);
		
		// Removal returns only the result text. No discussion data is parsed.
		String url = HttpRequest.KTV_URL + "record_removeDiscuss?";
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						// Same delivery order as addDiscussRecord: onSuccess first, then result,
						// so a throwing callback also receives onFailed.
						if (temp.equals("success")) {
							callback.onSuccess(temp);
							result = true;
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable.getLocalizedMessage());
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed(responseString);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}
		});
		
	}


	/**
	 * 获取演唱得分排名
	 * @param sysgrade 系统评分
	 * @param musicId 音乐ID
	 * @param callback
	 */
	public void getRecordScoreRank(int sysgrade, int musicId,
			final Callback<SingResult> callback) {
		// Asks where a score ranks for one song.
		RequestParams params = new RequestParams();
		// The grade uses the key systemGrade, the same key getAddHistory uses, but it is an int
		// here rather than a float.
		params.put("systemGrade", sysgrade);
		params.put("musicID", musicId);
		
		String url = HttpRequest.KTV_URL + "record_recordScoreRank?";
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (callback != null) {
					boolean result = false;
					
					try {
						// Compares against HttpRequest.SUCCESS using optString, which does not
						// throw, so this block needs no catch. Any mismatch leaves result false
						// and the finally block reports "error".
						if (HttpRequest.SUCCESS.equals(response.optString("result"))) {
							// rank and total default to 0. A reply with rank 3 and total 120
							// yields SingResult(3, 120), and a success reply missing both yields
							// SingResult(0, 0).
							int rank = response.optInt("rank");
							int total = response.optInt("total");
							callback.onSuccess(new SingResult(rank,total));
							result = true;
						}
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				if (callback != null) {
					// The three debug markers show which failure overload fired before the message
					// is forwarded.
					AppLogger.d("-------------> onfail1");
					callback.onFailed(throwable.getLocalizedMessage());
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					AppLogger.d("-------------> onfail2");
					callback.onFailed(responseString);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					AppLogger.d("-------------> onfail3");
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}
		});
		
	}

	/**
	 * 更新分享状态
	 * @param recordId
	 * @param callback
	 */
	public void getupdateShareState(int recordId,
			final Callback<String> callback) {
		// Only recordID is sent. The reply is reduced to the "success" text on success.
		RequestParams params = new RequestParams();
		params.put("recordID", recordId);
		
		String url = HttpRequest.KTV_URL + "record_updateShareState?";
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						// Same onSuccess-then-result order as the other record calls, so a
						// throwing callback also gets onFailed.
						String temp = response.getString("result");
						if (temp.equals("success")) {
							callback.onSuccess(temp);
							result = true;
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable.getLocalizedMessage());
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed(responseString);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * 删除录音文件
	 * @param recordId
	 * @param callback
	 */
	public void deleteRecord(int recordId, final Callback<String> callback) {
		// Deletes the record with this recordID, sent as an int.
		RequestParams params = new RequestParams();
		params.put("recordID", recordId);
		
		// The delete call uses the same handler shape as getupdateShareState, differing only in
		// path.
		String url = HttpRequest.KTV_URL + "record_removeRecord?";
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						// Only "success" is delivered. Other text and a missing result both end in
						// onFailed("error").
						if (temp.equals("success")) {
							callback.onSuccess(temp);
							result = true;
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable.getLocalizedMessage());
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed(responseString);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}
		});
	}
	
	/**
	 * 上传头像
	 * @param path
	 * @param callback
	 */
	public void getUploadUserImage(Context context, String path, final Callback<String> callback) {
		// Image upload is a multipart POST to an .action path, not a GET like the other calls.
		String url = HttpRequest.KTV_URL + "user_uploadUserImage.action";
		
		// Fixed multipart boundary. The same string must appear in the Content-Type passed to post
		// below, or the receiving side cannot split the parts.
		String boundary = "7d226f700d0";  
		Map<String, Object> values = new HashMap<String, Object>();  
		File imageFile = new File(path);
		// Wildcard default, kept when the extension is neither .png nor .jpg.
		String mimeType = "image/*";
		int pos = path.lastIndexOf('.');
		if (pos > 0) {
			String ext = path.substring(pos);
			if (ext.equalsIgnoreCase(".png")) {
				mimeType = "image/png";
			} else if (ext.equalsIgnoreCase(".jpg")) {
				mimeType = "image/jpeg";
			}
		}
		// The File object is stored under the form name upload. It is handed with mimeType to
		// MultiPartEntity, which builds the body.
		values.put("upload", imageFile);  
		// The body is built here rather than through RequestParams, so the boundary and part type
		// stay under this method's control.
		MultiPartEntity mEntity = new MultiPartEntity(values, boundary, mimeType);  
		AppLogger.d("niubi"+MultiPartEntity.getExtensionName(imageFile.getName()));
		// Posts through the shared AsyncHttpClient with the custom entity and a Content-Type
		// naming the same boundary. context is passed to the client along with the request.
		HttpRequest.getAsyncHttpClient().post(context, url, mEntity, "multipart/form-data; boundary=" + boundary, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (callback != null) {
							callback.onStart();
						}
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						callback.onSuccess(null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Logs the raw reply on every JSON-object success.
						AppLogger.d("UploadUserImage success" + statusCode + response);
						if (callback != null) {
							boolean result = false;
							try {
								String temp = response.getString("result");
								// The caller receives only the "success" text; no image address is
								// read from the reply.
								if (temp.equals("success")) {
									callback.onSuccess(temp);
									result = true;
								}
							} catch (JSONException e) {
								AppLogger.e(e.getLocalizedMessage());
							} finally {
								if (!result && callback != null) {
									callback.onFailed("error");
								}
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (callback != null) {
							callback.onFailed(throwable.getLocalizedMessage());
						}

					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							callback.onFailed(responseString);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						if (callback != null) {
							callback.onFailed(throwable == null ? "error" : throwable
									.getLocalizedMessage());
						}
					}
				});
	}
	
	/**
	 * 上传录音文件
	 * @param musicId
	 * @param recordTime
	 * @param localPath
	 * @param callback
	 */
	public void getUploadRecording(Context context, int musicId, String recordTime,
										String localPath, int systemGrade, int matchId, final Callback<UploadRecording> callback){
		// Recording upload is a multipart POST like the image upload, but it carries form fields
		// as well as the file.
		String url = HttpRequest.KTV_URL + "record_uploadRecording.action";
		
		// Its own fixed boundary, which must match the one written into the Content-Type below.
		String boundary = "7d226f700d1";  
		Map<String, Object> values = new HashMap<String, Object>(); 
		File recordFile = new File(localPath);
		// Numeric fields are converted to text here, so the map holds four Strings and the one
		// File.
		values.put("musicID", Integer.toString(musicId));
		values.put("recordTime", recordTime);
		values.put("systemGrade", Integer.toString(systemGrade));
		values.put("matchID", Integer.toString(matchId));
		// The audio file goes under the form name file.
		values.put("file", recordFile);
		// The last argument names the content type MultiPartEntity uses for the file part.
		MultiPartEntity mEntity = new MultiPartEntity(values, boundary, "audio/mp4a-latm");
		// Sent through the shared AsyncHttpClient with the boundary repeated in the Content-Type
		// header.
		HttpRequest.getAsyncHttpClient().post(	context, url, mEntity, "multipart/form-data; boundary=" + boundary, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (callback != null) {
							callback.onStart();
						}
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						callback.onSuccess(null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						AppLogger.d("getUploadRecording success" + statusCode + response);
						if (callback != null) {
							boolean result = false;
							try {
								String temp = response.getString("result");
								if (temp.equals("success")) {
									UploadRecording lUploadRecording = new UploadRecording();
									lUploadRecording.setResult(temp);
									// recordID is required through getInt. A success reply without
									// it throws JSONException and is reported as failed even
									// though result was "success".
									lUploadRecording.setRecordID(response
											.getInt("recordID"));
									callback.onSuccess(lUploadRecording);
									result = true;
								} else {
									// For a non-success reply, a negative errMsg is reported as
									// onFailed("-1"), and result is set true so the finally block
									// does not add a second "error". errMsg 0 or absent (optInt
									// gives 0) falls through to onFailed("error"). For example
									// errMsg -2 gives "-1" and errMsg 5 gives "error".
									int errMsg = response.optInt("errMsg");
									if(errMsg < 0){
										callback.onFailed("-1");
										result = true;
									}
								}
							} catch (JSONException e) {
								AppLogger.e(e.getLocalizedMessage());
							} finally {
								if (!result && callback != null) {
									callback.onFailed("error");
								}
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						if (callback != null) {
							callback.onFailed(throwable.getLocalizedMessage());
						}

					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							callback.onFailed(responseString);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						if (callback != null) {
							callback.onFailed(throwable == null ? "error" : throwable
									.getLocalizedMessage());
						}
					}
				});
		
	}

	/**
	 * 删除所有消息
	 * @param callback
	 */
	public void getDelAllMessage(final Callback<String> callback) {
		// Takes no parameters, so the two-argument HttpRequest.get without RequestParams is used.
		String url = HttpRequest.KTV_URL + "user_removeAllMessage?";
		
		HttpRequest.get(url, new JsonHttpResponseHandler() {
					

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						callback.onSuccess(null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (callback != null) {
							boolean result = false;
							try {
								String temp = response.getString("result");
								// result is set before onSuccess here, so a throwing callback does
								// not also receive onFailed.
								if (temp.equals("success")) {
									result = true;
									callback.onSuccess(temp);
								}
							} catch (JSONException e) {
								AppLogger.e(e.getLocalizedMessage());
							} finally {
								if (!result && callback != null) {
									callback.onFailed("error");
								}
							}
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
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						if (callback != null) {
							callback.onFailed(throwable == null ? "error" : throwable
									.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * 获取鲜花数量
	 * @param callback
	 */
	public void getFlowerNum(final Callback<Integer> callback) {
		// The flower count request also takes no parameters and uses the two-argument get.
		String url = HttpRequest.KTV_URL + "user_findUserFlowerNum";

		HttpRequest.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							// The count is read with getInt. A success reply without flowerNum
							// throws before onSuccess and ends in onFailed("error").
							callback.onSuccess(response.getInt("flowerNum"));
							// Reads flowerNum a second time only to log it. Because result is set
							// after these lines, an exception from the caller's onSuccess also
							// leads to onFailed.
							AppLogger.d("tag", String.valueOf(response.getInt("flowerNum")), true);
							result = true;
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable.getLocalizedMessage());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailed(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * 获取录音分享链接
	 * @param recordID
	 * @param callback
	 */
	public void getShareRecordUrl(int recordID, final Callback<ShareRecordUrl> callback) {
		// recordID is put as an int. The reply supplies the share text and link.
		RequestParams params = new RequestParams();
		params.put("recordID", recordID);
		
		String url = HttpRequest.KTV_URL + "record_shareRecordUrl?";
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			// Notifies the callback without calling super.onStart().
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				AppLogger.d("getShareRecordUrl success" + statusCode + response);
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AppLogger.d("getShareRecordUrl result" + statusCode + response);
							ShareRecordUrl shareRecordUrl = new ShareRecordUrl();
							// content and recordingUrl are both read with getString, so either one
							// missing throws JSONException and the call fails. recordingUrl is
							// stored through setRecordUrl.
							shareRecordUrl.setContent(response.getString("content"));
							shareRecordUrl.setRecordUrl(response.getString("recordingUrl"));
							result = true;
							callback.onSuccess(shareRecordUrl);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			// Every failure overload except the array one reports the fixed text "error".
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * 根据ID获取录音信息
	 * @param recordID
	 * @param callback
	 */
	public void getRecordByID(int recordID,final Callback<UserRecord> callback) {
		// Looks up one record by recordID.
		RequestParams params = new RequestParams();
		params.put("recordID", recordID);
		
		// Reads a single record's details as JSON from the record_downloadRecording path; no file
		// is transferred here.
		String url = HttpRequest.KTV_URL + "record_downloadRecording?";
		HttpRequest.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				callback.onSuccess(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Logs with the getShareRecordUrl label text, so these lines look like that call's
				// output.
				AppLogger.d("getShareRecordUrl success" + statusCode + response);
				if (callback != null) {
					boolean result = false;
					try {
						String temp = response.getString("result");
						if (temp.equals("success")) {
							AppLogger.d("getShareRecordUrl result" + statusCode + response);
							// optJSONObject returns null when recording is missing or not an
							// object. That null is passed to RecordJson.parseRecord unchanged.
							JSONObject obj = response.optJSONObject("recording");
							
							// result is set before onSuccess, so an exception from the caller's
							// onSuccess does not add an onFailed.
							UserRecord rec = RecordJson.parseRecord(obj);
							result = true;
							callback.onSuccess(rec);
						}
					} catch (JSONException e) {
						AppLogger.e(e.getLocalizedMessage());
					} finally {
						if (!result && callback != null) {
							callback.onFailed("error");
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (callback != null) {
					callback.onFailed(throwable == null ? "error" : throwable
							.getLocalizedMessage());
				}
			}
		});
	}
	
	
}
