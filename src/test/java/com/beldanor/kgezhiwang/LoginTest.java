package com.beldanor.kgezhiwang;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.beldanor.loginsdk.BeldaNorLoginActivity;
import cn.beldanor.loginsdk.BeldaNorUserSDK;

import com.beldanor.kgezhiwang.more.FMore;
import com.obronia.common.user.UserManager;
import com.obronia.common.user.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

public class LoginTest extends AppTestBase {
	private Activity web; // the SDK's BeldaNorLoginActivity

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static JSONObject tokens() {
		return StubServer.db().optJSONObject("tokens");
	}

	/** The KTV user the portal account behind this token maps to (null until user_addUser made one). */
	private static JSONObject ktvUser(String token) {
		JSONArray users = StubServer.db().optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.optJSONObject(i).optString("platUserID").equals(tokens().optString(token))) return users.optJSONObject(i);
		}
		return null;
	}

	private LoginActivity login() {
		startMain();
		return openLogin().get();
	}

	private static boolean buttonsShown(LoginActivity a) {
		return a.findViewById(R.id.login).getVisibility() == View.VISIBLE && a.findViewById(R.id.register).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.travel).getVisibility() == View.VISIBLE;
	}

	/** Taps 登录 or 注册, opens the SDK page it starts, posts the form there as the page would; returns the page's token. */
	private String pagePost(LoginActivity login, int button, String page, String form) throws Exception {
		tap(login.findViewById(button));
		Intent intent = shadowOf(login).getNextStartedActivity();
		web = Robolectric.buildActivity(BeldaNorLoginActivity.class, intent).setup().get();
		String url = shadowOf(webView()).getLastLoadedUrl();
		// The URL serves as the assertion message, showing which page was loaded instead.
		assertTrue(url, url.endsWith(page));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(UTF_8));
		Matcher m = Pattern.compile("window\\.android\\.setTokenKey\\('([^']+)'\\)").matcher(new String(c.getInputStream().readAllBytes(), UTF_8));
		assertTrue("the page hands over a token", m.find());
		return m.group(1);
	}

	private WebView webView() {
		// The SDK's activity holds its WebView as the first child of its content.
		return (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The page's script calling the bridge BeldaNorLoginActivity registered as "android". */
	private void setTokenKey(String token) throws Exception {
		// The bridge is called directly, because the shadow WebView runs no script.
		Object bridge = shadowOf(webView()).getJavascriptInterface("android");
		Method m = bridge.getClass().getMethod("setTokenKey", String.class);
		// The bridge's class need not be public, hence setAccessible.
		m.setAccessible(true);
		m.invoke(bridge, token);
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private void back(Activity a) {
		// A full press sends down, then up. Idling the main looper then runs posted work such as
		// the toast.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs r with System.exit trapped; returns the status the code asked for (-1 if none). */
	@SuppressWarnings("removal")
	private static int exitStatus(Runnable r) {
		int[] status = {-1};
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission p) {}
			@Override public void checkPermission(Permission p, Object context) {}
			@Override public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("System.exit(" + s + ")");
			}
		});
		try {
			r.run();
		} catch (RuntimeException e) {
			// A RuntimeException with no exit call is a real failure and is rethrown.
			if (status[0] == -1) throw e;
		} finally {
			System.setSecurityManager(old);
		}
		return status[0];
	}

	/** J2: 游客 logs in as this machine's guest; the token is kept as last_user and UserManager holds the KTV user. */
	@Test
	public void guestLogin() {
		LoginActivity login = login();
		tap(login.findViewById(R.id.travel));
		waitFor("guest login", login::isFinishing);
		String token = prefs().getString(LoginActivity.LAST_USER, null);
		JSONObject u = ktvUser(token);
		User me = UserManager.getInstance().getCurrent();
		assertEquals(u.optInt("userID"), me.getId());
		// A guest's code is 游客 followed by its platUserID.
		assertEquals("游客" + tokens().optInt(token), me.getCode());
	}

	/** J3: 登录 opens the login page; its token logs 小明 in to the KTV server. */
	@Test
	public void accountLogin() throws Exception {
		LoginActivity login = login();
		String token = pagePost(login, R.id.login, "/portal/pages/MobileLogin.jsp", "userCode=xiaoming&password=123456");
		setTokenKey(token);
		assertTrue(web.isFinishing());
		waitFor("KTV login", login::isFinishing);
		assertEquals(1, UserManager.getInstance().getUserId());
		assertEquals("小明", UserManager.getInstance().getCurrent().getCode());
		assertEquals(token, prefs().getString(LoginActivity.LAST_USER, null));
	}

	/** J4: 注册 creates an account on the register page; the KTV server makes its user on the first login. */
	@Test
	public void register() throws Exception {
		LoginActivity login = login();
		String token = pagePost(login, R.id.register, "/portal/pages/tv/MobileRegister.jsp",
				"userCode=xiaohua&password=654321&nickName=" + enc("小花"));
		assertNull(ktvUser(token));
		setTokenKey(token);
		waitFor("KTV login", login::isFinishing);
		assertEquals(ktvUser(token).optInt("userID"), UserManager.getInstance().getUserId());
		assertEquals("小花", UserManager.getInstance().getCurrent().getCode());
		assertEquals(token, prefs().getString(LoginActivity.LAST_USER, null));
	}

	/** A caller that once gave the SDK no game id, then 登录 with 143: the login page's bridge hands over 143. */
	@Test
	public void gameIdSetAgainAfterNullReachesPage() throws Exception {
		LoginActivity login = login();
		// The SDK is first called with no game id. The activity it starts is taken off the queue
		// unopened.
		BeldaNorUserSDK.login(login, null, null);
		shadowOf(login).getNextStartedActivity();
		tap(login.findViewById(R.id.login));
		web = Robolectric.buildActivity(BeldaNorLoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		Object bridge = shadowOf(webView()).getJavascriptInterface("android");
		Method m = bridge.getClass().getMethod("getVisitorMsg");
		m.setAccessible(true);
		// The game id 登录 passes (143) has replaced the earlier null.
		assertEquals("143", new JSONObject((String) m.invoke(bridge)).optString("gameID"));
	}

	/** J5: a saved last_user logs in at start, without showing the buttons. */
	@Test
	public void autoLogin() {
		// commit writes synchronously, so LoginActivity finds the token when it starts.
		prefs().edit().putString(LoginActivity.LAST_USER, "tok-lili").commit();
		LoginActivity login = login();
		// The buttons stay hidden while the saved token is tried.
		assertEquals(View.GONE, login.findViewById(R.id.travel).getVisibility());
		waitFor("auto-login", login::isFinishing);
		assertEquals(2, UserManager.getInstance().getUserId());
	}

	/** J5: a saved token the portal has ended brings the buttons back, with 游客 focused. */
	@Test
	public void autoLoginWithEndedTokenShowsButtons() {
		prefs().edit().putString(LoginActivity.LAST_USER, "tok-lili").commit();
		// Removing the token from the portal's table ends it.
		tokens().remove("tok-lili");
		LoginActivity login = login();
		waitFor("buttons", () -> buttonsShown(login));
		assertFalse(login.isFinishing());
		assertEquals(View.GONE, login.findViewById(R.id.pb_busy).getVisibility());
		assertNull(UserManager.getInstance().getCurrent());
	}

	/** A token the KTV server refuses shows login_fail; the login screen stays and nothing is saved. */
	@Test
	public void refusedTokenShowsLoginFail() throws Exception {
		LoginActivity login = login();
		pagePost(login, R.id.login, "/portal/pages/MobileLogin.jsp", "userCode=lili&password=123456");
		// The portal never issued this token.
		setTokenKey("tok-forged");
		waitFor("login_fail", () -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(UserManager.getInstance().getCurrent());
		assertNull(prefs().getString(LoginActivity.LAST_USER, null));
	}

	/** The SDK's fail path: with the portal unreachable, 游客 shows login_fail and the screen stays. */
	@Test
	public void guestLoginWithPortalDownShowsLoginFail() throws Exception {
		LoginActivity login = login();
		// ServerConfig.host is static. It is pointed by reflection at port 1, where nothing
		// listens, and restored in finally so later tests reach the portal.
		Field host = Class.forName("cn.beldanor.loginsdk.ServerConfig").getDeclaredField("host");
		host.setAccessible(true);
		Object portal = host.get(null);
		host.set(null, "http://127.0.0.1:1/portal");
		try {
			tap(login.findViewById(R.id.travel));
			waitFor("login_fail", () -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			host.set(null, portal);
		}
		assertFalse(login.isFinishing());
		assertNull(prefs().getString(LoginActivity.LAST_USER, null));
	}

	/** J6: Back twice within two seconds on the login screen ends the app: LoginID 1, and MainUI exits on resume. */
	@Test
	public void backTwiceOnLoginEndsApp() {
		LoginActivity login = login();
		// MainUI is paused under the login screen, so its resume comes after the login screen
		// ends.
		main.pause();
		back(login);
		assertEquals(login.getString(R.string.system_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		back(login);
		assertTrue(login.isFinishing());
		MainUIApp app = (MainUIApp) login.getApplication();
		assertEquals(1, app.getLoginID());
		// On resume MainUI clears LoginID and calls System.exit(0), which is trapped here.
		assertEquals(0, exitStatus(main::resume));
		assertTrue(main.get().isFinishing());
		assertEquals(0, app.getLoginID());
	}

	/** J6: Back twice within two seconds on the main screen ends the app; presses further apart only warn. */
	@Test
	public void backTwiceOnMainEndsApp() throws InterruptedException {
		MainUI ui = loggedIn();
		back(ui);
		assertEquals(ui.getString(R.string.system_exit), ShadowToast.getTextOfLatestToast());
		// The wait goes past the two-second window on the real clock.
		Thread.sleep(2100); // the code reads the real clock
		// After the reset, the next assertion can only see a toast from the second press.
		ShadowToast.reset();
		back(ui);
		assertEquals(ui.getString(R.string.system_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(ui.isFinishing());
		// The third press falls within two seconds of the second and exits with status 0.
		assertEquals(0, exitStatus(() -> back(ui)));
		assertTrue(ui.isFinishing());
	}

	private void confirmLogout(MainUI ui) {
		tap(ui, R.id.btn_more);
		tap(shown(FMore.class).getView().findViewById(R.id.login));
		tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** J34: 更多 → 登录 → confirm ends the KTV session, then the portal token, and shows LoginActivity's buttons. */
	@Test
	public void logout() {
		MainUI ui = loggedIn();
		String token = prefs().getString(LoginActivity.LAST_USER, null);
		confirmLogout(ui);
		// user_exit empties the sessions, and lu_exitUser removes the portal token.
		waitFor("user_exit, then lu_exitUser", () -> StubServer.db().optJSONObject("sessions").length() == 0 && !tokens().has(token));
		assertNull(UserManager.getInstance().getCurrent());
		Intent intent = shadowOf(ui).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(buttonsShown(Robolectric.buildActivity(LoginActivity.class, intent).setup().get()));
	}

	/** The SDK's logout without a callback ends the portal token and its thread ends without a crash. */
	@Test
	public void logoutWithoutCallback() throws Exception {
		MainUI ui = loggedIn();
		String token = prefs().getString(LoginActivity.LAST_USER, null);
		Throwable[] crash = {null};
		// New threads join their starter's group by default, so an uncaught exception on an SDK
		// thread lands here.
		ThreadGroup sdk = new ThreadGroup("sdk") {
			@Override public void uncaughtException(Thread t, Throwable e) {
				crash[0] = e;
			}
		};
		Thread caller = new Thread(sdk, () -> BeldaNorUserSDK.logout(ui, "143", null));
		caller.start();
		caller.join();
		// An activeCount of 0 means every SDK thread has ended.
		waitFor("lu_exitUser", () -> !tokens().has(token) && sdk.activeCount() == 0);
		assertNull(crash[0]);
	}
}
