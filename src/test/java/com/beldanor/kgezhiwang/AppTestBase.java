package com.beldanor.kgezhiwang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.utils.FragmentHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import stubs.StubBox;
import stubs.StubServer;

/** Starts the stand-ins and the app as the host does, and drives it as a user taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<MainUI> main;

	@Before
	public void startStandIns() throws Exception {
		// Each server is started before its reset, so every test begins from the same seed data.
		StubServer.start();
		StubServer.reset();
		StubBox.start();
		StubBox.reset();
		// FragmentHelper.getInstance() outlives each activity. It is released so this test does
		// not begin with the previous test's state.
		FragmentHelper.getInstance().release();
		setWifiAddress();
	}

	@After
	public void closeApp() {
		// Skips tests that never started MainUI, or that already destroyed it.
		if (main != null && !main.get().isDestroyed()) {
			main.pause().stop().destroy();
		}
	}

	/** The host's part: the phone's Wi-Fi address is this machine. */
	public static void setWifiAddress() throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wm).setConnectionInfo(info);
	}

	/** Runs the main looper until the condition holds, as the app's network and box threads answer. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// 15-second deadline, checked every 20 ms. Real threads keep running between checks.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idle first, so callbacks those threads posted to the main looper run before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, so the loop never runs past the deadline.
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected MainUI startMain() {
		// setup() drives the activity through create, start, resume and visible.
		main = Robolectric.buildActivity(MainUI.class).setup();
		return main.get();
	}

	/** The LoginActivity that MainUI started. */
	protected ActivityController<LoginActivity> openLogin() {
		// Consumes the next started intent, so call it once per startMain.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, intent).setup();
	}

	/** MainUI after a guest login. */
	protected MainUI loggedIn() {
		startMain();
		LoginActivity login = openLogin().get();
		login.findViewById(R.id.travel).performClick();
		// LoginActivity finishing is the sign that login is done.
		waitFor("guest login", login::isFinishing);
		return main.get();
	}

	/** MainUI after 小明 (seed user 1) comes back: LoginActivity logs in with his saved token. */
	protected MainUI asXiaoming() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(LoginActivity.LAST_USER, "tok-xiaoming").commit();
		startMain();
		LoginActivity login = openLogin().get();
		waitFor("auto-login", login::isFinishing);
		return main.get();
	}

	protected void tap(View v) {
		v.performClick();
		// Idle runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tap(MainUI ui, int id) {
		tap(ui.findViewById(id));
	}

	protected void tapRow(ListView list, int position) {
		// A fresh row view is built for the click, so the row need not be on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drags the list up, step pixels at a time, until that row shows, then lifts. */
	protected static void dragToRow(ListView list, int row, int step) {
		// Event times advance 10 ms per move, so the list sees a drag.
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px above the list's bottom edge.
		int y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// At most 100 moves. The loop stops early once the row is visible.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < row; i++) {
			y -= step;
			t += 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// The lift is stamped 500 ms after the last move.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, y, 0));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The TextView under v that shows that text. */
	protected static TextView withText(View v, String text) {
		// Depth-first search over the whole text; the first match in child order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = withText(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The fragment of that class now shown in fragment_container. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T shown(Class<T> cls) {
		// Waits because the fragment transaction may commit after the tap.
		waitFor(cls.getSimpleName(), () -> find(cls) != null);
		return (T) find(cls);
	}

	private Fragment find(Class<?> cls) {
		try {
			// support-v4 r7 has no getFragments(): read the manager's list of added fragments
			Object fm = main.get().getSupportFragmentManager();
			// Relies on the private field name mAdded. If that name changes, this throws as a
			// RuntimeException.
			java.lang.reflect.Field added = fm.getClass().getDeclaredField("mAdded");
			added.setAccessible(true);
			java.util.List<?> list = (java.util.List<?>) added.get(fm);
			for (Object f : list == null ? java.util.Collections.emptyList() : list) {
				// Added but hidden fragments are skipped; only a visible one counts.
				if (cls.isInstance(f) && ((Fragment) f).isVisible()) {
					return (Fragment) f;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
