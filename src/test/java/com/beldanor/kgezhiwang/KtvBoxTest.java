package com.beldanor.kgezhiwang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.service.SgConstants;
import com.beldanor.kgezhiwang.service.TcpClient;
import com.beldanor.kgezhiwang.service.TcpManager;
import com.beldanor.kgezhiwang.sing.FRankList;
import com.beldanor.kgezhiwang.sing.FSing;
import com.obronia.common.music.model.Music;
import com.obronia.common.user.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import stubs.StubBox;
import stubs.StubServer;

/** The KTV box jobs: search, connect, disconnect, the ordered list, playback control, ordering a song, sharing. */
public class KtvBoxTest extends AppTestBase {

	/**
	 * Waiting for the search to end first means no scan is in flight when the disconnect goes out.
	 * The next test then starts with the shared TcpManager disconnected.
	 */
	@After
	public void leaveBox() {
		waitFor("search end", () -> !TcpClient.isChecking());
		TcpManager.getInstance().disconnection();
		waitFor("disconnected", () -> !TcpManager.getInstance().isConnected());
	}

	/** J8: the conn button shows the searching panel, then lists the box as name-ip. */
	@Test
	public void searchListsTheBox() {
		MainUI ui = loggedIn();
		View panel = ui.findViewById(R.id.conn_view);
		shown(FSing.class).getView().findViewById(R.id.conn).performClick();
		// Only the first posted main-thread task runs, so the searching panel can be checked
		// before the scan finishes and hides it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.search_contaier).getVisibility());
		// boxes() waits until the scan is over, so the search container is hidden by the next
		// assertion.
		ListView list = boxes(ui);
		assertEquals(View.GONE, panel.findViewById(R.id.search_contaier).getVisibility());
		assertEquals(1, list.getCount());
		// Rows read name-ip, and the stub box answers from 127.0.0.2.
		assertEquals("KTV-Box-127.0.0.2", ((TextView) list.getChildAt(0).findViewById(R.id.tv)).getText().toString());
	}

	/** No box on the phone's network: the searching panel closes when the scan is over. */
	@Test
	public void searchWithoutBoxClosesThePanel() throws Exception {
		MainUI ui = loggedIn();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.1.1"));
		shadowOf((WifiManager) ui.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		tap(shown(FSing.class).getView().findViewById(R.id.conn));
		waitFor("search end", () -> ui.findViewById(R.id.conn_view).getVisibility() == View.GONE);
		// The scan reached no box, so the stub box logged no command.
		assertTrue(StubBox.ops().isEmpty());
	}

	/** J9 and J10: tapping the box connects and FSing asks for the play list; the conn button then offers to disconnect. */
	@Test
	public void connectThenDisconnect() throws Exception {
		// The song is queued before login, so the play list FSing asks for on connect holds
		// exactly one song.
		order(101);
		MainUI ui = loggedIn();
		ListView queue = page(R.string.sing_list).findViewById(R.id.list_view);
		connect(ui, "127.0.0.2");
		View panel = ui.findViewById(R.id.conn_view);
		assertEquals(View.GONE, panel.getVisibility());
		waitFor("play list", () -> queue.getChildCount() == 1);
		// 111 is the play-list request, the same op askedForList waits for.
		assertTrue(StubBox.ops().contains(111));

		tap(shown(FSing.class).getView().findViewById(R.id.conn));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.exit_contaier).getVisibility());
		assertEquals("确定要断开与KTV-Box的连接吗？", ((TextView) panel.findViewById(R.id.exit_tip)).getText().toString());
		tap(panel.findViewById(R.id.yes));
		assertEquals(View.GONE, panel.getVisibility());
		// Neither the box logging op 113 nor TcpManager dropping the connection happens within the
		// tap, so both are polled.
		waitFor("cut", () -> StubBox.ops().contains(113) && !TcpManager.getInstance().isConnected());
		// back on 已点 after the disconnect, the list shows no rows (FSing clears it and tells its adapter)
		page(R.string.sing_control);
		page(R.string.sing_list);
		assertEquals(0, queue.getChildCount());
	}

	/** J11: 已点 shows the box's queue with the user's favourites; to-top and delete change the queue; favourite adds a bookmark. */
	@Test
	public void orderedListDrivesTheQueue() throws Exception {
		order(101, 102, 103);
		MainUI ui = loggedIn();
		int me = UserManager.getInstance().getUserId();
		// The stub server answers under the StubServer class lock, as the favourites test relies
		// on, so edits to its db take the same lock.
		synchronized (StubServer.class) {
			StubServer.db().getJSONArray("bookmarks").put(new JSONObject().put("bookmarkID", 99).put("userID", me).put("musicID", 102));
		}
		ListView list = page(R.string.sing_list).findViewById(R.id.list_view);
		connect(ui, "127.0.0.2");
		waitFor("play list", () -> list.getCount() == 3);
		assertEquals(Arrays.asList(101, 102, 103), ids(list));

		// Row 1 is 102, which carries the seed bookmark, so its popup offers to cancel.
		assertEquals(ui.getString(R.string.favori_cancel), popup(list, 1, R.id.button_three).getText().toString());
		// Row 2 (103) moves to the top. The local list reorders at once, but the box's queue
		// changes only after its answer.
		tap(popup(list, 2, R.id.button_one)); // top
		assertEquals(Arrays.asList(103, 101, 102), ids(list));
		waitFor("up", () -> StubBox.queueIds().equals(Arrays.asList(103, 101, 102)));
		// After the move, row 1 holds 101.
		tap(popup(list, 1, R.id.button_two)); // delete 101
		assertEquals(Arrays.asList(103, 102), ids(list));
		waitFor("delete", () -> StubBox.queueIds().equals(Arrays.asList(103, 102)));

		// Row 0 is now 103, which has no bookmark.
		Button favour = popup(list, 0, R.id.button_three);
		assertEquals(ui.getString(R.string.favori_add), favour.getText().toString());
		tap(favour);
		waitFor("bookmark", () -> StubServer.db().optJSONArray("bookmarks").toString().contains("\"userID\":" + me + ",\"musicID\":103"));
	}

	/** J11: 收藏 on a second queued song before the first is answered: each song ends up a favourite. */
	@Test
	public void twoQueuedFavouritesInFlightMarkTheirOwnSongs() throws Exception {
		order(101, 103);
		MainUI ui = loggedIn();
		ListView list = page(R.string.sing_list).findViewById(R.id.list_view);
		connect(ui, "127.0.0.2");
		waitFor("play list", () -> list.getCount() == 2);
		int toasts;
		// Holding the lock keeps the stub server from answering either request, so both favourites
		// are in flight together.
		synchronized (StubServer.class) { // the server answers once both are asked
			tap(popup(list, 0, R.id.button_three));
			tap(popup(list, 1, R.id.button_three));
			// The count is read under the lock, before any answer can raise a toast.
			toasts = ShadowToast.shownToastCount();
		}
		// Each answer raises one toast.
		waitFor("both answers", () -> ShadowToast.shownToastCount() == toasts + 2);
		// Each row must show its own song as a favourite. An answer applied to the wrong song
		// would leave one row at favori_add.
		assertEquals(ui.getString(R.string.favori_cancel), popup(list, 0, R.id.button_three).getText().toString());
		assertEquals(ui.getString(R.string.favori_cancel), popup(list, 1, R.id.button_three).getText().toString());
	}

	/** The box tapped again before its answer shows: the second connection replaces the first and stays up. */
	@Test
	public void boxTappedTwiceStaysConnected() throws Exception {
		MainUI ui = loggedIn();
		ListView list = boxes(ui);
		tapRow(list, row(list, "127.0.0.2"));
		// This gives the box time to answer the first tap while the box list is still shown.
		Thread.sleep(500); // the box has answered, the list is still up: tapped again
		tapRow(list, row(list, "127.0.0.2"));
		waitFor("play list asked", () -> StubBox.ops().contains(111));
		tap(page(R.string.sing_control).findViewById(R.id.replay));
		waitFor("replay", () -> StubBox.ops().contains(101));
		// A command sent after the second tap still reaches the box over the connection that
		// replaced the first.
		assertTrue(TcpManager.getInstance().isConnected());
	}

	/** J12: the control page shows the box's state, and each control reaches the box, whose answer the page shows. */
	@Test
	public void playbackControl() throws Exception {
		order(101, 102);
		MainUI ui = loggedIn();
		connect(ui, "127.0.0.2");
		View page = page(R.string.sing_control);
		TextView pause = page.findViewById(R.id.pause), raw = page.findViewById(R.id.yuanchang), rec = page.findViewById(R.id.text_record);
		// The labels are read only after the box has logged op 114.
		waitFor("init state", () -> StubBox.ops().contains(114));
		waitFor("state shown", () -> shows(pause, R.string.zanting) && shows(raw, R.string.yuanchang) && shows(rec, R.string.record));

		tap(page.findViewById(R.id.play));
		waitFor("paused", () -> StubBox.isPaused() && shows(pause, R.string.playing));
		tap(page.findViewById(R.id.record));
		waitFor("recording", () -> StubBox.isRecording() && shows(rec, R.string.record_cancel));
		tap(page.findViewById(R.id.raw));
		// Switching to the original vocal stops recording on the box and disables the record
		// button.
		waitFor("original", () -> StubBox.isRaw() && shows(raw, R.string.banchang) && shows(rec, R.string.record));
		assertFalse(page.findViewById(R.id.record).isEnabled());
		assertFalse(StubBox.isRecording());
		tap(page.findViewById(R.id.replay));
		waitFor("replay", () -> !StubBox.isPaused() && shows(pause, R.string.zanting) && page.findViewById(R.id.record).isEnabled());
		// After replay the box is back on accompaniment and recording again, and the labels
		// follow.
		assertTrue(!StubBox.isRaw() && StubBox.isRecording() && shows(raw, R.string.yuanchang) && shows(rec, R.string.record_cancel));
		// the next 原唱 tap switches the box to the original vocal again
		tap(page.findViewById(R.id.raw));
		waitFor("original again", () -> StubBox.isRaw() && shows(raw, R.string.banchang));
		tap(page.findViewById(R.id.switch_song));
		// switch_song drops the playing 101, leaving 102.
		waitFor("switch", () -> StubBox.queueIds().equals(Arrays.asList(102)));
	}

	/** A control tapped while no box is connected: MainUI asks to connect to the TV, and nothing reaches the box. */
	@Test
	public void controlWithoutBoxAsksToConnect() {
		MainUI ui = loggedIn();
		tap(page(R.string.sing_control).findViewById(R.id.replay));
		assertEquals(ui.getString(R.string.connetion_to_tv), ShadowToast.getTextOfLatestToast());
		assertTrue(StubBox.ops().isEmpty());
	}

	/** J20: 点播 from a chart sends the song to the connected box, which queues it. */
	@Test
	public void orderFromChartQueuesTheSong() throws Exception {
		MainUI ui = loggedIn();
		connect(ui, "127.0.0.2");
		GridView grid = shown(FSing.class).getView().findViewById(R.id.v_sing_grid_view);
		// The first grid cell opens the charts page.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		View charts = shown(FRankList.class).getView();
		// The list is looked up on each poll, because the chart view may not hold it yet.
		waitFor("chart", () -> charts.findViewById(R.id.v_rank_list_list_view) != null
				&& ((ListView) charts.findViewById(R.id.v_rank_list_list_view)).getChildCount() > 0);
		ListView chart = charts.findViewById(R.id.v_rank_list_list_view);
		// This is the chart's first song, whatever the server ranks first.
		int id = ((Music) chart.getAdapter().getItem(0)).getId();
		tap(popup(chart, 0, R.id.button_one));
		// The toast shows on the tap itself; the box's queue is waited for afterwards.
		assertEquals("点播成功", ShadowToast.getTextOfLatestToast());
		waitFor("queued", () -> StubBox.queueIds().equals(Arrays.asList(id)));
	}

	/** J13: the box's share answer opens ShareActivity for its recording; sharing sends the recording's text and link. */
	@Test
	public void shareTheBoxRecording() throws Exception {
		ShareSDK.SHARED.clear();
		MainUI ui = loggedIn();
		connect(ui, "127.0.0.2");
		tap(page(R.string.sing_control).findViewById(R.id.LShare));
		// A one-element array lets the lambda hand out the intent.
		Intent[] started = new Intent[1];
		waitFor("share screen", () -> (started[0] = shadowOf(ui).getNextStartedActivity()) != null);
		assertEquals(ShareActivity.class.getName(), started[0].getComponent().getClassName());
		// The recording id comes from the box's share answer.
		assertEquals(201, started[0].getIntExtra("KEY_ID", 0));

		Object before = ShadowDialog.getLatestDialog();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started[0]).setup().get();
		// A new dialog has appeared and the waiting dialog is gone, so the share link has been
		// fetched.
		waitFor("share link", () -> ShadowDialog.getLatestDialog() != before && !share.isWaitingDialogShowing());
		tap(share.findViewById(R.id.btn_wechat));
		assertEquals(1, ShareSDK.SHARED.size());
		ShareSDK.Record r = ShareSDK.SHARED.get(0);
		assertEquals("Wechat", r.platform);
		assertEquals("小明 在K歌之王演唱了《七里香》，快来听听吧！", r.text);
		assertEquals("http://ktv.example:8099/record/1/201.aac", r.url);
		assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	/** TcpClient splits the box's frames; TcpManager joins play-list frames of one time stamp, restarts on a newer one, drops older ones. */
	@Test
	public void playListFramesJoinByTimeStamp() throws Exception {
		try (ServerSocket box = new ServerSocket()) {
			box.bind(new InetSocketAddress("127.0.0.3", SgConstants.PORT));
			Thread t = new Thread(() -> {
				try {
					while (true) {
						// The loop accepts again after each connection, because a search probe
						// connects and hangs up before the real connection.
						try (Socket s = box.accept()) {
							OutputStream out = s.getOutputStream();
							out.write(frame(new JSONObject().put("op_type", 100).put("name", "Box-3")));
							if (!askedForList(s.getInputStream()))
								continue;
							ByteArrayOutputStream frames = new ByteArrayOutputStream();
							// Frames are given as {time_stamp, package_count, song}. 5/2 starts a
							// list with 101; 6/2 is newer, so the list restarts with 103. 5/1 is
							// older and dropped, and the second 6/2 completes the list as 103,
							// 104.
							for (int[] f : new int[][] {{5, 2, 101}, {6, 2, 103}, {5, 1, 102}, {6, 2, 104}})
								frames.write(frame(new JSONObject().put("op_type", 111).put("time_stamp", f[0])
										.put("package_count", f[1]).put("list", new JSONArray().put(song(f[2])))));
							byte[] all = frames.toByteArray();
							// The last 20 bytes go 300 ms later, so the final frame is cut across
							// reads and TcpClient must join its halves.
							out.write(Arrays.copyOf(all, all.length - 20));
							out.flush();
							Thread.sleep(300);
							out.write(Arrays.copyOfRange(all, all.length - 20, all.length));
							// The socket is drained until the phone hangs up, which keeps it open
							// for the test.
							while (s.getInputStream().read() >= 0) {
							}
						}
					}
				} catch (Exception e) {
				}
			});
			// As a daemon thread the accept loop never holds the JVM open. Closing the
			// ServerSocket ends the loop through the caught exception.
			t.setDaemon(true);
			t.start();
			MainUI ui = loggedIn();
			ListView list = page(R.string.sing_list).findViewById(R.id.list_view);
			connect(ui, "127.0.0.3");
			waitFor("play list", () -> list.getCount() > 0);
			// Only the two frames of time stamp 6 remain.
			assertEquals(Arrays.asList(103, 104), ids(list));
		}
	}

	// ---- helpers ----

	/** Another phone orders these seed songs on the box. */
	private static void order(int... ids) throws Exception {
		// A separate client connects to the stub box, not through TcpManager, like another phone.
		try (Socket s = new Socket(StubBox.host, SgConstants.PORT)) {
			for (int id : ids)
				s.getOutputStream().write(song(id).put("op_type", 106).toString().getBytes("UTF-8"));
			// The socket stays open until the box has queued every song.
			waitFor("ordered", () -> StubBox.queue().size() == ids.length);
		}
	}

	/** A seed song as the box keeps it. */
	private static JSONObject song(int id) throws Exception {
		JSONArray all = StubServer.db().getJSONArray("musics");
		// There is no end check: an id missing from the seed musics makes getJSONObject throw
		// JSONException.
		for (int i = 0; ; i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.getInt("musicID") == id)
				return new JSONObject().put("musicID", id).put("name", m.getString("name")).put("singerName", "")
						.put("languageName", "").put("musicDuration", m.getInt("musicDuration")).put("price", 0)
						.put("isBookMark", 0).put("difficulty", m.getInt("difficulty"));
		}
	}

	private static byte[] frame(JSONObject json) throws Exception {
		byte[] b = json.toString().getBytes("UTF-8");
		// The frame is a 4-byte big-endian length followed by the UTF-8 JSON. "{}" becomes 00 00
		// 00 02 7B 7D.
		return ByteBuffer.allocate(b.length + 4).putInt(b.length).put(b).array();
	}

	/** Reads phone commands until the play-list request; false when the phone hangs up first (a search probe). */
	private static boolean askedForList(InputStream in) throws Exception {
		String got = "";
		// Bytes are taken one at a time as chars, which is enough for the ASCII marker. The loop
		// also stops at end of stream.
		for (int c; !got.contains("\"op_type\":111") && (c = in.read()) >= 0; )
			got += (char) c;
		return got.contains("\"op_type\":111");
	}

	/** Searches with the 点唱 header's conn button; the list of boxes found. */
	private ListView boxes(MainUI ui) {
		View panel = ui.findViewById(R.id.conn_view);
		// An open panel is used as it is; the button is tapped only when the panel is closed.
		if (panel.getVisibility() != View.VISIBLE)
			tap(shown(FSing.class).getView().findViewById(R.id.conn));
		ListView list = panel.findViewById(R.id.list_view);
		// The list is taken only once the scan is over, so no row is added afterwards.
		waitFor("box found", () -> list.getChildCount() > 0 && !TcpClient.isChecking());
		return list;
	}

	/** Searches, taps the box at that address and waits for the connection. */
	private void connect(MainUI ui, String ip) {
		ListView list = boxes(ui);
		waitFor(ip + " listed", () -> row(list, ip) >= 0);
		tapRow(list, row(list, ip));
		waitFor("connected", () -> TcpManager.getInstance().isConnected() && ui.findViewById(R.id.conn_view).getVisibility() == View.GONE);
	}

	private static int row(ListView list, String ip) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString().endsWith("-" + ip))
				return i;
		return -1;
	}

	/** Taps FSing's pager tab of that name; FSing's view. */
	private View page(int name) {
		View v = shown(FSing.class).getView();
		ArrayList<View> tabs = new ArrayList<>();
		// Every view with the tab's text is found, but only the tab label (id text) is tapped,
		// through its parent.
		v.findViewsWithText(tabs, v.getContext().getString(name), View.FIND_VIEWS_WITH_TEXT);
		for (View t : tabs)
			if (t.getId() == R.id.text)
				tap((View) t.getParent());
		return v;
	}

	/** Taps a song row; that button of the popup it opens. */
	private Button popup(ListView list, int row, int button) {
		tap(list.getChildAt(row));
		// The popup a row tap opens is the application's latest popup window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			ids.add(((Music) list.getAdapter().getItem(i)).getId());
		return ids;
	}

	private static boolean shows(TextView v, int text) {
		return v.getText().toString().equals(v.getContext().getString(text));
	}
}
