/*
 * Robolectric tests for the 更多 tab's pages: the background picture grid (show, delete, add and
 * upload), feedback, and the agreement, help and about texts. Each test reaches its page through
 * open(), drives it with taps and item clicks, then waits for a toast or a grid change. It then
 * checks StubServer.db() for what the server kept or refused. The grid helpers read each cell's
 * centre pixel, so a test can tell which picture sits where without knowing image ids on screen.
 */
package com.beldanor.kgezhiwang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.more.AboutFragment;
import com.beldanor.kgezhiwang.more.BackgroundFragment;
import com.beldanor.kgezhiwang.more.FFeedback;
import com.beldanor.kgezhiwang.more.FMore;
import com.beldanor.kgezhiwang.more.HelpFragment;
import com.beldanor.kgezhiwang.more.UseAgreementFragment;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;

public class MoreTabTest extends AppTestBase {

	/** J35: 小明's two pictures show; delete asks for a choice first, then removes the chosen one on the server. */
	@Test
	public void backgroundGridShowsAndDeletesPictures() throws Exception {
		// Pictures load in the background and color() reads 0 until a bitmap is set, so waiting on
		// both colours means both seeded pictures have arrived and are in order.
		GridView grid = grid(open(asXiaoming(), R.id.background, BackgroundFragment.class));
		waitFor("pictures", () -> color(grid, 0) == 0xff3caa5a && color(grid, 1) == 0xffe6b428);
		assertEquals(2, grid.getAdapter().getCount());

		// With nothing chosen, delete only warns with a toast and opens no dialog.
		tap(main.get().findViewById(R.id.delete_button));
		assertEquals(string(R.string.choose_pictrue), ShadowToast.getTextOfLatestToast());

		// A null view is enough here: the click selects position 0, which turns on that cell's
		// check mark.
		grid.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, check(grid, 0));
		tap(main.get().findViewById(R.id.delete_button));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor("deleted", () -> string(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		// After the delete the remaining picture moves up to position 0 and shows no check mark,
		// so the selection does not carry over.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(0xffe6b428, color(grid, 0));
		assertEquals(View.GONE, check(grid, 0));
		assertEquals(List.of(2), imageIDs(1));
		assertFalse(StubServer.db().getJSONObject("files").has("upload/userImage/1_1.png"));
	}

	/** A picture that cannot be fetched is tried once: the grid's refresh does not fetch it again and again. */
	@Test
	public void brokenPictureIsNotFetchedAgain() throws Exception {
		// A local server that answers every request with 404 and counts the hits, standing for a
		// host whose picture cannot be fetched.
		AtomicInteger hits = new AtomicInteger();
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		host.start();
		try {
			// Row 1 of userImages is the second seeded picture, so cell 0 still loads normally
			// while cell 1 points at the broken host.
			StubServer.db().getJSONArray("userImages").getJSONObject(1).put("imageUrl", "http://127.0.0.1:" + host.getAddress().getPort() + "/gone.png");
			GridView grid = grid(open(asXiaoming(), R.id.background, BackgroundFragment.class));
			waitFor("pictures", () -> color(grid, 0) == 0xff3caa5a && hits.get() > 0);
			// The first second lets the first fetch settle; the hit count taken then must not grow
			// during the following second.
			long settle = System.currentTimeMillis() + 1000, end = settle + 1000;
			waitFor("a second", () -> System.currentTimeMillis() > settle);
			int tried = hits.get();
			waitFor("another second", () -> System.currentTimeMillis() > end);
			assertEquals(tried, hits.get());
		} finally {
			host.stop(0);
		}
	}

	/** J35: add opens SelectPicActivity; the picture picked in the gallery is uploaded and shows in the grid. */
	@Test
	public void addedPictureIsUploadedAndShown() throws Exception {
		MainUI ui = loggedIn();
		GridView grid = grid(open(ui, R.id.background, BackgroundFragment.class));
		tap(ui.findViewById(R.id.add_button));
		Intent select = shadowOf(ui).getNextStartedActivityForResult().intent;
		assertEquals(SelectPicActivity.class.getName(), select.getComponent().getClassName());

		SelectPicActivity pic = Robolectric.buildActivity(SelectPicActivity.class, select).setup().get();
		tap(pic.findViewById(R.id.btn_pick));
		Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// the gallery's part: hand back a picture this test made
		File made = new File(ui.getCacheDir(), "made.png");
		// A 1500×1000 picture; halving it once gives the 750×500 checked below, which fits within
		// 1024 a side.
		Bitmap b = Bitmap.createBitmap(1500, 1000, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff2050c0);
		try (FileOutputStream out = new FileOutputStream(made)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Plays the gallery's part by handing the file back to SelectPicActivity, which finishes;
		// its result is then passed to MainUI as the answer to the select request.
		shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(made)));
		assertTrue(pic.isFinishing());
		shadowOf(ui).receiveResult(select, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());

		// JPEG is lossy, so the blue fill is matched with near() rather than exactly.
		waitFor("upload", () -> grid.getAdapter().getCount() == 1 && near(color(grid, 0), 0xff2050c0));
		assertEquals(string(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		// The new picture is expected as the fourth row, after the three seeded ones.
		JSONObject sessions = StubServer.db().getJSONObject("sessions"), row = StubServer.db().getJSONArray("userImages").getJSONObject(3);
		// The uploaded row must belong to the user of the single session on the server.
		assertEquals(sessions.getInt(sessions.keys().next()), row.getInt("userID"));
		// sent as a JPEG scaled down to at most 1024 pixels a side
		byte[] sent = Base64.getDecoder().decode(StubServer.db().getJSONObject("files").getString(row.getString("imageUrl")));
		// The first two bytes 0xFF 0xD8 are JPEG's start-of-image marker.
		assertEquals(0xffd8, (sent[0] & 0xff) << 8 | sent[1] & 0xff);
		Bitmap up = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(750, up.getWidth());
		assertEquals(500, up.getHeight());
	}

	/** The server cannot keep an added picture: the user is told the upload failed and the grid stays. */
	@Test
	public void refusedPictureSaysUploadFailed() throws Exception {
		MainUI ui = asXiaoming();
		GridView grid = grid(open(ui, R.id.background, BackgroundFragment.class));
		waitFor("pictures", () -> grid.getAdapter().getCount() == 2);
		tap(ui.findViewById(R.id.add_button));
		Intent select = shadowOf(ui).getNextStartedActivityForResult().intent;
		File made = new File(ui.getCacheDir(), "made.png");
		try (FileOutputStream out = new FileOutputStream(made)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Without the userImages array the server cannot store the row and answers with a failure.
		StubServer.db().remove("userImages"); // its store fails: the server answers failure
		// The result goes straight to MainUI with a photo_path extra, skipping SelectPicActivity.
		shadowOf(ui).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("photo_path", made.getPath()));
		waitFor("refused", () -> string(R.string.upload_faild).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, grid.getAdapter().getCount());
	}

	/** J36: the counter follows the text (at most 100); blank text cannot be sent; a sent text is kept on the server. */
	@Test
	public void feedbackIsCountedAndSent() throws Exception {
		FFeedback f = open(loggedIn(), R.id.feedback, FFeedback.class);
		EditText edit = f.getView().findViewById(R.id.edittext);
		TextView count = f.getView().findViewById(R.id.txtCount);
		TextView send = f.getView().findViewById(R.id.button);
		assertFalse(send.isEnabled());
		// Spaces count toward the counter, but text that is only blank keeps the send button off.
		edit.setText("   ");
		assertEquals("3/100", count.getText().toString());
		assertFalse(send.isEnabled());
		// 120 characters typed, yet the counter stops at 100, so the field keeps at most 100.
		edit.setText(new String(new char[120]).replace('\0', '好'));
		assertEquals("100/100", count.getText().toString());
		edit.setText("音质很好");
		assertEquals("4/100", count.getText().toString());
		assertTrue(send.isEnabled());

		tap(send);
		waitFor("sent", () -> string(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
		// A successful send clears the text, which resets the counter and turns send off again.
		assertEquals("", edit.getText().toString());
		assertEquals("0/100", count.getText().toString());
		assertFalse(send.isEnabled());
		JSONArray kept = StubServer.db().getJSONArray("feedbacks");
		assertEquals(1, kept.length());
		assertEquals("音质很好", kept.getJSONObject(0).getString("content"));
	}

	/** When the server has lost the session, a delete or a send fails and the user keeps the picture and the text. */
	@Test
	public void lostSessionKeepsPictureAndText() throws Exception {
		MainUI ui = asXiaoming();
		GridView grid = grid(open(ui, R.id.background, BackgroundFragment.class));
		waitFor("pictures", () -> grid.getAdapter().getCount() == 2);
		// Emptying sessions makes the server no longer know the logged-in user's session.
		StubServer.db().put("sessions", new JSONObject());
		// Position 1 is picture 2, so this selects the second picture.
		grid.performItemClick(null, 1, 1);
		tap(ui.findViewById(R.id.delete_button));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor("delete refused", () -> string(R.string.delete_faild).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, grid.getAdapter().getCount());
		// Both of user 1's pictures are still on the server after the refused delete.
		assertEquals(List.of(1, 2), imageIDs(1));

		FFeedback f = open(ui, R.id.feedback, FFeedback.class);
		EditText edit = f.getView().findViewById(R.id.edittext);
		edit.setText("没有声音");
		tap(f.getView().findViewById(R.id.button));
		waitFor("send refused", () -> string(R.string.send_faild).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有声音", edit.getText().toString());
		assertEquals(0, StubServer.db().getJSONArray("feedbacks").length());
	}

	/** A picture already gone from the server (deleted on another phone): the server refuses its delete, and so does the grid. */
	@Test
	public void deleteOfPictureGoneFromServerFails() throws Exception {
		MainUI ui = asXiaoming();
		GridView grid = grid(open(ui, R.id.background, BackgroundFragment.class));
		waitFor("pictures", () -> grid.getAdapter().getCount() == 2);
		// The row is removed under the StubServer class lock, which the tests also take when
		// editing the db elsewhere.
		synchronized (StubServer.class) {
			StubServer.db().getJSONArray("userImages").remove(0); // picture 1
		}
		// The grid has not reloaded, so position 0 still shows picture 1, which the server no
		// longer has.
		grid.performItemClick(null, 0, 0);
		tap(ui.findViewById(R.id.delete_button));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor("delete refused", () -> string(R.string.delete_faild).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, grid.getAdapter().getCount());
	}

	/** J37: agreement, help and about each show the server's text for phones (deviceType 1). */
	@Test
	public void agreementHelpAndAboutShowServerText() throws Exception {
		MainUI ui = loggedIn();
		// The three arrays are parallel: index i pairs a 更多 row, its settings key and the page it
		// opens.
		int[] rows = {R.id.agreement, R.id.help, R.id.about};
		String[] keys = {"proxy", "help", "about"};
		List<Class<? extends Fragment>> pages = List.of(UseAgreementFragment.class, HelpFragment.class, AboutFragment.class);
		for (int i = 0; i < rows.length; i++) {
			TextView text = open(ui, rows[i], pages.get(i)).getView().findViewById(R.id.textview);
			// The first entry of each settings array is taken as the phone text the page must
			// show.
			String phone = StubServer.db().getJSONObject("settings").getJSONArray(keys[i]).getJSONObject(0).getString("content");
			waitFor(keys[i], () -> phone.equals(text.getText().toString()));
		}
	}

	/** Taps the 更多 tab, then one of its rows. */
	private <T extends Fragment> T open(MainUI ui, int row, Class<T> page) {
		// Going through the 更多 tab each time lets a test open a second page after another one, as
		// the lost-session test does.
		tap(ui, R.id.btn_more);
		tap(shown(FMore.class).getView().findViewById(row));
		return shown(page);
	}

	private static GridView grid(Fragment f) {
		return f.getView().findViewById(R.id.gridView);
	}

	/** The colour the grid's cell shows at its centre (0 while no picture is loaded). */
	private static int color(GridView grid, int pos) {
		// A missing position reads as 0 instead of failing, so waitFor can poll before the adapter
		// has rows.
		if (grid.getAdapter().getCount() <= pos) {
			return 0;
		}
		// A fresh cell is built with getView and no recycled view, so the check does not depend on
		// what is laid out on screen.
		Drawable d = ((ImageView) grid.getAdapter().getView(pos, null, grid).findViewById(R.id.image)).getDrawable();
		// A cell whose picture has not loaded, or holds a drawable that is not a bitmap, reads as
		// 0.
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Reads the check mark's visibility from a freshly built cell, in the same way as color().
	 */
	private static int check(GridView grid, int pos) {
		return grid.getAdapter().getView(pos, null, grid).findViewById(R.id.check).getVisibility();
	}

	/** Same colour within JPEG's error. */
	private static boolean near(int a, int b) {
		// Shifts 0, 8 and 16 pick blue, green and red and ignore alpha; for example 0xff2050c0 and
		// 0xff2252bd differ by 3, 2 and 2, all within 8, so they count as near.
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs((a >> s & 255) - (b >> s & 255)) > 8) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists the imageIDs of the rows owned by that user, in the server's row order.
	 */
	private static List<Integer> imageIDs(int userID) throws Exception {
		List<Integer> l = new ArrayList<>();
		JSONArray a = StubServer.db().getJSONArray("userImages");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("userID") == userID) {
				l.add(a.getJSONObject(i).getInt("imageID"));
			}
		}
		return l;
	}

	/**
	 * Strings come from the Robolectric application, so the tests need no activity at hand.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
