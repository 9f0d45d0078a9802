/*
 * Robolectric tests of app start-up, built on AppTestBase. They check that MainUI opens on the
 * sing tab with LoginActivity launched on top, that each tab button swaps its fragment into
 * fragment_container, and that low memory empties the application's image cache.
 */
package com.beldanor.kgezhiwang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.beldanor.kgezhiwang.bi_sai.FBiSai;
import com.beldanor.kgezhiwang.more.FMore;
import com.beldanor.kgezhiwang.pai_hang_bang.FPaiHangBang;
import com.beldanor.kgezhiwang.sing.FSing;
import com.beldanor.kgezhiwang.wo.FWo;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

	/** J1: MainUI comes up on the 点唱 tab and opens LoginActivity over it. */
	@Test
	public void startsOnSingTabWithLoginOnTop() {
		MainUI ui = startMain();
		assertTrue(shown(FSing.class).isVisible());
		// The current tab's button is disabled, so a disabled btn_sing confirms the sing tab is
		// the selected one.
		assertFalse(ui.findViewById(R.id.btn_sing).isEnabled());
		// getNextStartedActivity returns the intent MainUI started, whose "start" extra must be
		// true.
		Intent login = shadowOf(ui).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("start", false));
	}

	/** J7: each tab shows its fragment in fragment_container and disables its own button. */
	@Test
	public void eachTabShowsItsFragment() {
		MainUI ui = loggedIn();
		// buttons and screens are paired by index; btn_sing comes last, so the loop ends back on
		// the starting tab.
		int[] buttons = {R.id.btn_sg_space, R.id.btn_share, R.id.btn_zone, R.id.btn_more, R.id.btn_sing};
		Class<?>[] screens = {FPaiHangBang.class, FWo.class, FBiSai.class, FMore.class, FSing.class};
		for (int i = 0; i < buttons.length; i++) {
			tap(ui, buttons[i]);
			Fragment f = shown(screens[i].asSubclass(Fragment.class));
			// The fragment's root view must sit directly inside fragment_container.
			assertEquals(R.id.fragment_container, ((android.view.View) f.getView().getParent()).getId());
			for (int b : buttons) {
				// Only the tapped tab's button is disabled: on the first pass btn_sg_space is off
				// and the other four are on.
				assertEquals(b != buttons[i], ui.findViewById(b).isEnabled());
			}
		}
	}

	/** Low memory empties the image cache and leaves the app running. */
	@Test
	public void lowMemoryTrimsTheImageCache() {
		MainUI ui = loggedIn();
		// An 8x8 bitmap makes the cache non-empty, so a size of 0 afterwards proves onLowMemory
		// cleared it.
		MainUIApp.mPicassoLruCache.set("avatar", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// onLowMemory is called on the application object directly, not routed through the
		// activity.
		ui.getApplication().onLowMemory();
		assertEquals(0, MainUIApp.mPicassoLruCache.size());
		assertFalse(ui.isFinishing());
	}
}
