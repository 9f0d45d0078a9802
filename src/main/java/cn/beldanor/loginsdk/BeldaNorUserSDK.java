/*
 * Public entry point of the login SDK. login and register store the game ID, the machine code from
 * SDKUtil.getMachineId and the default equipment ID, set the callback on BeldaNorLoginActivity,
 * and start it on the login or register page. visitorLogin and logout don't use the page: each
 * sends one HTTP GET through HttpAccess on a new thread and parses a JSON reply whose result field
 * is "0" on success. They then update the stored user, family and token values and report through
 * ICallBack from that worker thread.
 */
package cn.beldanor.loginsdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class BeldaNorUserSDK {
	

	/**
	 * fail gets either a ResultCode constant or the server's own result number parsed as an int.
	 */
	public static interface ICallBack {
		public void success(String tokenKey);

		public void fail(int resultCode);
	}

	/**
	 * Also controls logging in BeldaNorLoginActivity.
	 */
	protected static boolean DEBUG = false;
	/**
	 * Every entry point except logout stores this as the equipment ID, and visitorLogin also sends
	 * it.
	 */
	protected static final String mDefaultEquipmentID = "1";

	/**
	 * Shared static, replaced with a new HttpAccess on each request.
	 */
	private static HttpAccess mHttpAccess;

	protected static void LOG(String msg) {
		if (DEBUG) {
			Log.e("BeldaNorUserSDK", msg);
		}
	}

	public static void setDebugHost(String host) {
		ServerConfig.host = host.endsWith("/") ? (host + "Beldanor") : (host+ "/Beldanor");
	}

	/**
	 * 跳转至登录界面
	 * 
	 * @param context
	 * @param gameId
	 * @param callBack
	 */
	public static void login(Context context, String gameId, ICallBack callBack) {
		// Must run before the setters below, which write through the handle it opens.
		BeldaNorDataManager.init(context);
		final String machineCode=SDKUtil.getMachineId(context);
		BeldaNorDataManager.setgameID(gameId);
		BeldaNorDataManager.setMachineCode(machineCode);
		BeldaNorDataManager.setEquipmentId(mDefaultEquipmentID);
		
		// Set before startActivity so the new activity finds the callback when it reports a
		// result.
		BeldaNorLoginActivity.mCallBack = callBack;
		Intent intent = new Intent(context, BeldaNorLoginActivity.class);
		intent.putExtra(BeldaNorLoginActivity.GAMEID, gameId);
		intent.putExtra(BeldaNorLoginActivity.URL, ServerConfig.host+ServerConfig.loginUrl);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转至注册界面
	 * 
	 * @param context
	 * @param gameId
	 * @param callBack
	 */
	public static void register(Context context, String gameId, ICallBack callBack) {
		BeldaNorDataManager.init(context);
		final String machineCode=SDKUtil.getMachineId(context);
		BeldaNorDataManager.setgameID(gameId);
		BeldaNorDataManager.setMachineCode(machineCode);
		BeldaNorDataManager.setEquipmentId(mDefaultEquipmentID);

		BeldaNorLoginActivity.mCallBack = callBack;
		Intent intent = new Intent(context, BeldaNorLoginActivity.class);
		intent.putExtra(BeldaNorLoginActivity.GAMEID, gameId);
		// Same as login except for the page URL.
		intent.putExtra(BeldaNorLoginActivity.URL, ServerConfig.host+ServerConfig.registerUrl);
		context.startActivity(intent);
	}
	
	/**
	 * 游客登录
	 * 
	 * @param context
	 * @param gameId
	 * @param callBack
	 */
	public static void visitorLogin(final Context context, final String gameId,
			final ICallBack callBack) {
		BeldaNorDataManager.init(context);
		final String machineCode=SDKUtil.getMachineId(context);
		BeldaNorDataManager.setgameID(gameId);
		BeldaNorDataManager.setMachineCode(machineCode);
		BeldaNorDataManager.setEquipmentId(mDefaultEquipmentID);

		// The network call runs off the main thread, which Android does not allow to do network
		// work; the callback then runs on this worker thread, so UI work inside it has to be
		// posted to the main thread.
		new Thread() {
			@Override
			public void run() {
				// For example, machineCode "m1" and gameId "g7" give
				// visitorLoginUrl?machineCode=m1&gameID=g7&equipmentID=1&state=0 after the host.
				String url = ServerConfig.host+ServerConfig.visitorLoginUrl +
						"?machineCode="+machineCode +
						"&gameID="+gameId  +
						"&equipmentID="+mDefaultEquipmentID +
						"&state=0";
				LOG("visitorlogin url = " + url);
				try {
					// 发送请求调用
					mHttpAccess = new HttpAccess();
					HttpResponse httpResponse;
					try {
						httpResponse = mHttpAccess.request(url);
					} catch (SocketTimeoutException e1) {
						// Only the two timeout types get their own codes; any other IOException,
						// including the one HttpAccess throws for a status other than 200 or 206,
						// falls to the outer catch as DATA_EXCEPTION.
						if (callBack != null) {
							callBack.fail(ResultCode.SERVER_SOCKET_TIMEOUT);
							return;
						}
						return;
					} catch (ConnectTimeoutException e) {
						if (callBack != null) {
							callBack.fail(ResultCode.SERVER_CONNECTION_TIMEOUT);
							return;
						}
						return;
					}
					// 获取返回的数据
					InputStream in = httpResponse.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(in));
					StringBuffer strBuffer = new StringBuffer();
					String line = null;
					// readLine strips line breaks, so the body is joined into one line before JSON
					// parsing.
					while ((line = bufferedReader.readLine()) != null) {
						strBuffer.append(line);
					}
					String resultStr = strBuffer.toString();
					LOG("resultStr = " + resultStr);
					if (resultStr != null && !resultStr.equals("")) {
						JSONObject json = new JSONObject(resultStr);
						String result = json.optString("result");
						// A missing result gives "" from optString, which reaches parseInt and
						// throws; the outer catch then reports DATA_EXCEPTION. For example,
						// {"result":"3"} gives fail(3), and {} gives fail(600).
						if (!result.equals("0")) {
							if (callBack != null) {
								callBack.fail(Integer.parseInt(result));
								return;
							}
						} else {
							String userID = json.optString("userID");
							String familyID = json.optString("familyID");
							String tokenKey = json.optString("tokenKey");

							// The new values are stored before success is reported, so the
							// callback can read them.
							BeldaNorDataManager.setUserId(userID);
							BeldaNorDataManager.setFamilyId(familyID);
							BeldaNorDataManager.setTokenKey(tokenKey);
							if (callBack != null) {
								callBack.success(tokenKey);
							}
						}
					} else {
						if (callBack != null) {
							callBack.fail(ResultCode.DATA_EXCEPTION);
						}
					}
				} catch (Exception e) {
					// Catches JSON errors, number parse failures, other I/O failures and stream
					// errors alike.
					e.printStackTrace();
					if (callBack != null) {
						callBack.fail(ResultCode.DATA_EXCEPTION);
					}
				}
			}
		}.start();
	}

	/**
	 * 退出
	 * 
	 * @param context
	 * @param gameId
	 * @param callBack
	 */
	public static void logout(final Context context, final String gameId,
			final ICallBack callBack) {
		BeldaNorDataManager.init(context);
		// Read on the calling thread, before the reset below can overwrite them.
		final String userID = BeldaNorDataManager.getUserId();
		final String tokenKey = BeldaNorDataManager.getTokenKey();

		new Thread() {
			@Override
			public void run() {
				String url = ServerConfig.host+ServerConfig.logoutUrl+"?userID="+userID+"&tokenKey="+tokenKey;
				LOG("logout url = " + url);

				try {
					// 发送请求调用
					mHttpAccess = new HttpAccess();
					HttpResponse httpResponse;
					try {
						httpResponse = mHttpAccess.request(url);
					} catch (SocketTimeoutException e1) {
						if (callBack != null) callBack.fail(ResultCode.SERVER_SOCKET_TIMEOUT);
						return;
					} catch (ConnectTimeoutException e) {
						if (callBack != null) callBack.fail(ResultCode.SERVER_CONNECTION_TIMEOUT);
						return;
					}
					// 获取返回的数据
					InputStream in = httpResponse.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(in));
					StringBuffer strBuffer = new StringBuffer();
					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						strBuffer.append(line);
					}
					String resultStr = strBuffer.toString();
					LOG("resultStr = " + resultStr);
					if (resultStr != null && !resultStr.equals("")) {
						JSONObject json = new JSONObject(resultStr);
						String resultCode = json.optString("result");
						if (resultCode != null && resultCode.equals("0")) {
							// Logout overwrites the stored values with "0" instead of deleting the
							// rows, and getVisitorMsg will return these values afterwards.
							BeldaNorDataManager.setUserId("0");
							BeldaNorDataManager.setFamilyId("0");
							BeldaNorDataManager.setTokenKey("0");
							BeldaNorDataManager.setgameID("0");
							// success gets the token captured before the reset, not the stored
							// "0".
							if (callBack != null) callBack.success(tokenKey);
						} else {
							if (callBack != null) callBack.fail(Integer.parseInt(resultCode));
						}
					} else {
						if (callBack != null) callBack.fail(ResultCode.DATA_EXCEPTION);
					}
				} catch (Exception e) {
					if (callBack != null) callBack.fail(ResultCode.DATA_EXCEPTION);
					e.printStackTrace();
				}

			}
		}.start();
	}
}
