package com.beldanor.kgezhiwang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldanor.kgezhiwang.custom_view.LyricView;
import com.beldanor.kgezhiwang.custom_view.SuperViewPager;
import com.beldanor.kgezhiwang.pai_hang_bang.FDiscuss;
import com.beldanor.kgezhiwang.pai_hang_bang.FPaiHangBang;
import com.beldanor.kgezhiwang.pai_hang_bang.FPublishDiscuss;
import com.beldanor.kgezhiwang.pai_hang_bang.FRecordPlayer;
import com.beldanor.kgezhiwang.pai_hang_bang.FTaHome;
import com.beldanor.kgezhiwang.pai_hang_bang.Lyric;
import com.beldanor.kgezhiwang.wo.FFans;
import com.beldanor.kgezhiwang.wo.FFocus;
import com.beldanor.kgezhiwang.wo.FWorks;
import com.obronia.common.http.HttpRequest;
import com.obronia.common.http.response.FindHotRecordRank;
import com.obronia.common.http.response.FindRecord;
import com.obronia.common.user.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubs.StubServer;

/**
 * Drives the rankings screens by taps against StubServer's tables. Each check reads either the
 * screen or the stub data the request should have written.
 */
public class PaiHangBangTest extends AppTestBase {
	/**
	 * Set by the create listener in player(). It stays null until the recording has downloaded and
	 * a MediaPlayer exists.
	 */
	private ShadowMediaPlayer player;

	/** J21: the four pages list hot and best singers and works in the server's order. */
	@Test
	public void rankingsListInServerOrder() throws Exception {
		// Stub edits made before the screen opens change the first reply. This one puts 《稻香》 first
		// on the best-works page.
		StubServer.db().getJSONArray("records").getJSONObject(7).put("flowerNum", 100); // 208 阿豪《稻香》 now best
		FPaiHangBang f = rankings();
		assertEquals(List.of("莉莉", "小明", "大伟"), rows(page(f, 0), R.id.text_name, 3));
		assertEquals(List.of("粉丝：5", "粉丝：3"), rows(page(f, 0), R.id.order, 2));
		assertEquals(List.of("阿豪", "莉莉", "小明", "芳芳"), rows(page(f, 1), R.id.text_name, 4));
		assertEquals(List.of("红豆", "海阔天空", "泡沫"), rows(page(f, 2), R.id.text_music_name, 3));
		assertEquals(List.of("稻香", "红豆", "海阔天空"), rows(page(f, 3), R.id.text_music_name, 3));
	}

	/** A stopped fling snaps the list it ran on, on every page. */
	@Test
	public void scrollSnapsItsOwnPage() {
		ListView hot = page(rankings(), 0);
		// Calls the list's own listener with an idle state, as a finished fling would. The snap
		// must land on row 1 of this page's list.
		shadowOf(hot).getOnScrollListener().onScrollStateChanged(hot, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, shadowOf(hot).getSmoothScrolledPosition());
	}

	/** J22: a singer row opens FTaHome with counts and log; follow, unfollow and report reach the server. */
	@Test
	public void userHomeFollowUnfollowAndReport() throws Exception {
		View v = home(1); // 小明
		assertEquals("3", text(v, R.id.text_works));
		assertEquals("2", text(v, R.id.text_follows));
		assertEquals("1200", text(v, R.id.text_gold));
		// Flowers and the log arrive after the screen shows, so they are awaited rather than
		// asserted at once.
		waitFor("flowers", () -> text(v, R.id.total_flower).equals("44"));
		ListView log = (ListView) v.findViewById(R.id.listview);
		waitFor("log", () -> log.getCount() == 2);
		assertEquals(List.of("给 莉莉 的《红豆》送了一朵鲜花", "上传了作品《七里香》"), rows(log, R.id.text_content, 2));
		waitFor("label", () -> text(v, R.id.focus_button).equals("+关注"));
		// Follow rows are keyed by this id and the followed user's id.
		int me = UserManager.getInstance().getUserId();
		tap(v.findViewById(R.id.focus_button));
		waitFor("followed", () -> text(v, R.id.focus_button).equals("取消关注"));
		// Fans go from 3 to 4 with the follow and back to 3 with the unfollow.
		assertEquals("4", text(v, R.id.text_fans));
		assertTrue(follows(me, 1));
		tap(v.findViewById(R.id.focus_button));
		// After an unfollow the label reads 关注, not the first +关注.
		waitFor("unfollowed", () -> text(v, R.id.focus_button).equals("关注"));
		assertEquals("3", text(v, R.id.text_fans));
		assertFalse(follows(me, 1));
		report(v);
		// Reads index 0, so the reports table must be empty when the test starts.
		JSONObject r = StubServer.db().getJSONArray("reports").getJSONObject(0);
		assertEquals(1, r.getInt("reportedUser"));
		assertEquals("政治敏感", r.getString("content"));
	}

	/** J22: the works, follows and fans rows open that user's lists. */
	@Test
	public void userHomeRowsOpenWorksFollowsFans() {
		View v = home(1);
		// Parallel arrays: row i opens screens[i], whose list has the id lists[i].
		int[] rows = {R.id.worksLayout, R.id.focusLayout, R.id.fansLayout};
		Class<?>[] screens = {FWorks.class, FFocus.class, FFans.class};
		int[] lists = {R.id.listview, R.id.list_view, R.id.list_view};
		List<List<String>> expect = List.of(List.of("海阔天空", "七里香", "夜曲"), List.of("莉莉", "大伟"), List.of("莉莉", "芳芳", "阿豪"));
		for (int i = 0; i < 3; i++) {
			tap(v.findViewById(rows[i]));
			View s = shown(screens[i].asSubclass(SGBaseFragment.class)).getView();
			ListView l = (ListView) s.findViewById(lists[i]);
			waitFor("list", () -> l.getCount() > 0);
			// Works rows show a song title; follows and fans rows show a name.
			assertEquals(expect.get(i), rows(l, i == 0 ? R.id.text_music_name : R.id.text_name, l.getCount()));
			// Back must bring FTaHome up again before the next row can be tapped.
			tap(s.findViewById(R.id.back));
			shown(FTaHome.class);
		}
	}

	/** J23: a work row downloads the recording, plays it with its lyrics; pause, replay, seek; back stops it. */
	@Test
	public void playRecording() throws Exception {
		View v = player(0); // 203 莉莉《红豆》
		ImageButton play = (ImageButton) v.findViewById(R.id.play_button);
		// player is checked for null first because it is set only once a MediaPlayer exists. The
		// icon must also show pause.
		waitFor("playing", () -> player != null && player.isReallyPlaying() && playing(v));
		// The 30000 ms from the media info provider shows as 00:30.
		assertEquals("00:30", text(v, R.id.text_total));
		Lyric lyric = ((LyricView) v.findViewById(R.id.mylrc)).getLyric();
		assertEquals("红豆", lyric.getTitle());
		assertEquals("窗外的雨慢慢下", lyric.getLines()[0].lyric);
		assertEquals(4, lyric.getLines().length);
		assertEquals(513, row("records", o -> o.optInt("recordID") == 203).optInt("listenerNum"));
		waitFor("progress tick", () -> text(v, R.id.text_listener).equals("513")); // the tick also arms play/replay
		tap(play);
		assertFalse(player.isReallyPlaying());
		assertFalse(playing(v));
		SeekBar seek = (SeekBar) v.findViewById(R.id.seekBar);
		seek.setProgress(seek.getMax() / 2);
		// setProgress does not call onStopTrackingTouch, so the listener is called directly. Half
		// of 30000 ms gives 15000.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitFor("seek", () -> player.getCurrentPositionRaw() == 15000);
		tap(v.findViewById(R.id.replay_button));
		assertTrue(player.isReallyPlaying());
		assertTrue(playing(v));
		// Replay starts from 0 even though the pause left the player at 15000.
		assertEquals(0, player.getCurrentPositionRaw());
		tap(v.findViewById(R.id.back));
		shown(FPaiHangBang.class);
		// END is the state after release(), so leaving the screen must release the player.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	/** Back while a progress tick waits on the main thread: the released player is not asked again. */
	@Test
	public void backWithATickPending() throws Exception {
		View v = player(0);
		waitFor("playing", () -> player != null && player.isReallyPlaying());
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // a released player throws, as on a phone
		Thread.sleep(1500); // the timer posts a tick while the main thread is busy
		tap(v.findViewById(R.id.back));
		shown(FPaiHangBang.class);
		// Reaching here without an exception means the pending tick left the released player
		// alone.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	/** Lyric timings pair with the line of the same start: a line without any has none. */
	@Test
	public void lyricTimingsPairByStart() throws Exception {
		JSONObject m = row("musics", o -> o.optInt("musicID") == 107);
		m.put("lrc", m.getString("lrc") + "[if:ZC4FY8VY8V]\n"); // 15500 ms: two characters of 1000 ms
		View v = player(0);
		LyricView lrc = (LyricView) v.findViewById(R.id.mylrc);
		waitFor("lyric", () -> lrc.getLyric() != null);
		Lyric.Line[] l = lrc.getLyric().getLines();
		// The first line has no timing of its own, so its duration stays 0.
		assertEquals(10000, l[0].offset);
		assertEquals(0, l[0].duration);
		assertEquals(15500, l[1].offset);
		assertEquals(2000, l[1].duration);
	}

	/** J24: bookmark and unbookmark, follow the singer, report the recording. */
	@Test
	public void bookmarkFollowAndReportARecording() throws Exception {
		View v = player(0);
		int me = UserManager.getInstance().getUserId();
		tap(v.findViewById(R.id.bookmark_button));
		waitFor("bookmarked", () -> text(v, R.id.bookmark_button).equals("取消收藏"));
		// Checked in the server's reBookmarks table, not only through the label.
		assertTrue(bookmarked(me));
		tap(v.findViewById(R.id.bookmark_button));
		waitFor("unbookmarked", () -> text(v, R.id.bookmark_button).equals("收藏"));
		assertFalse(bookmarked(me));
		// The follow state comes in separately, so the label is awaited before the tap.
		waitFor("label", () -> text(v, R.id.focus_button).equals("+关注"));
		tap(v.findViewById(R.id.focus_button));
		waitFor("followed", () -> text(v, R.id.focus_button).equals("取消关注"));
		// Record 203's singer is user 2.
		assertTrue(follows(me, 2));
		report(v);
		JSONObject r = StubServer.db().getJSONArray("reports").getJSONObject(0);
		assertEquals(203, r.getInt("recordID"));
		assertEquals("政治敏感", r.getString("content"));
	}

	/** Following before the singer's info has come (here it never parses) does nothing. */
	@Test
	public void followWithoutUserInfo() throws Exception {
		ListView works = page(rankings(), 2);
		// Without userLevel, user 2's info never parses.
		row("users", o -> o.optInt("userID") == 2).remove("userLevel");
		// 30000 ms yields the 00:30 used below to tell that the screen has loaded.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		tapRow(works, 0);
		View v = shown(FRecordPlayer.class).getView();
		waitFor("playing", () -> text(v, R.id.text_total).equals("00:30"));
		tap(v.findViewById(R.id.focus_button));
		assertFalse(follows(UserManager.getInstance().getUserId(), 2));
	}

	/** J24: a flower raises the count and spends a free one; with none left, less_flower. */
	@Test
	public void sendFlowerUntilNoneLeft() throws Exception {
		loggedIn();
		// One free flower left: the first send spends it, and the second must be refused.
		guest().put("freeFlowers", 1);
		View v = player(0);
		tap(flowerButton(v, "送鲜花（今日还剩1朵免费鲜花）"));
		waitFor("sent", () -> "送花成功".equals(dialogText()));
		// 45 before one send and 46 after, both on screen and on the server.
		assertEquals("46", text(v, R.id.text_flowers));
		assertEquals(0, guest().getInt("freeFlowers"));
		assertEquals(46, row("records", o -> o.optInt("recordID") == 203).getInt("flowerNum"));
		tap(flowerButton(v, "送鲜花"));
		waitFor("less", () -> "今天的免费鲜花已送完".equals(dialogText()));
		assertEquals("46", text(v, R.id.text_flowers));
	}

	/** Free flowers spent elsewhere meanwhile: the server refuses, the player says less_flower and counts nothing. */
	@Test
	public void flowerRefusedByServer() throws Exception {
		loggedIn();
		View v = player(0);
		// The button is fetched while the server still grants 3; then the server count drops to 0.
		// The client offers a free flower that the server refuses.
		View send = flowerButton(v, "送鲜花（今日还剩3朵免费鲜花）");
		guest().put("freeFlowers", 0);
		tap(send);
		waitFor("refused", () -> "今天的免费鲜花已送完".equals(dialogText()));
		assertEquals("45", text(v, R.id.text_flowers));
		assertEquals(45, row("records", o -> o.optInt("recordID") == 203).getInt("flowerNum"));
	}

	/** J25: FDiscuss lists the comments; FPublishDiscuss adds one, it shows, and the player's count goes up. */
	@Test
	public void publishAComment() throws Exception {
		View v = player(3); // 201 小明《七里香》, two comments
		assertEquals("2", text(v, R.id.text_comment));
		tap(v.findViewById(R.id.discussLayout));
		View d = shown(FDiscuss.class).getView();
		ListView list = (ListView) d.findViewById(R.id.listview);
		waitFor("comments", () -> list.getCount() == 2);
		assertEquals(List.of("高音部分很稳", "唱得真好听！"), rows(list, R.id.text_content, 2));
		tap(d.findViewById(R.id.new_comment));
		View p = shown(FPublishDiscuss.class).getView();
		((TextView) p.findViewById(R.id.editTextComment)).setText("副歌很动听");
		tap(p.findViewById(R.id.publish_comment));
		waitFor("published", () -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new comment is the fourth entry of the discusses table.
		assertEquals("副歌很动听", StubServer.db().getJSONArray("discusses").getJSONObject(3).getString("content"));
		tap(p.findViewById(R.id.back));
		shown(FDiscuss.class);
		// Back on FDiscuss the list reloads with the new comment first.
		waitFor("listed", () -> list.getCount() == 3);
		assertEquals("副歌很动听", rows(list, R.id.text_content, 1).get(0));
		tap(d.findViewById(R.id.back));
		shown(FRecordPlayer.class);
		// The player's count has gone from 2 to 3 when it shows again.
		assertEquals("3", text(v, R.id.text_comment));
	}

	/** Emptying the comment again turns the publish button off. */
	@Test
	public void emptiedCommentCannotBePublished() {
		tap(player(3).findViewById(R.id.discussLayout));
		tap(shown(FDiscuss.class).getView().findViewById(R.id.new_comment));
		View p = shown(FPublishDiscuss.class).getView();
		TextView edit = (TextView) p.findViewById(R.id.editTextComment);
		edit.setText("好");
		assertTrue(p.findViewById(R.id.publish_comment).isEnabled());
		// Clearing the text must turn the button off again, not only turn it on at the first
		// character.
		edit.setText("");
		assertFalse(p.findViewById(R.id.publish_comment).isEnabled());
	}

	/** The hot works request and a record lookup report their answer once: onStart, then onSuccess alone. */
	@Test
	public void recordRanksAnswerOnce() throws Exception {
		SingManagersTest.Rec<FindHotRecordRank> hot = new SingManagersTest.Rec<>();
		SingManagersTest.Rec<FindRecord> found = new SingManagersTest.Rec<>();
		HttpRequest.getHotRecordRank("record_findHotRecordRank", hot);
		HttpRequest.getFindRecord("record_findHotRecordRank", found);
		// answer() waits past the first reply, so a repeated onSuccess would appear as a third
		// event.
		assertEquals(List.of("start", "success"), hot.answer().events);
		assertEquals(List.of("start", "success"), found.answer().events);
	}

	/** With a global callback set (it takes "用户未登录"), requests still start: the rankings show their waiting dialog. */
	@Test
	public void globalCallbackKeepsOnStart() {
		loggedIn();
		HttpRequest.setGlobalCallback(reason -> { });
		try {
			// Counted first, since dialogs shown earlier stay in the shadow's list.
			int shown = ShadowDialog.getShownDialogs().size();
			page(rankings(), 0);
			assertTrue(ShadowDialog.getShownDialogs().size() > shown);
		} finally {
			// Reset in finally so the callback does not carry into other tests.
			HttpRequest.setGlobalCallback(null);
		}
	}

	/** DownLoadItem rejects a file under its minimum size: the player says so and plays nothing. */
	@Test
	public void tooSmallRecordingIsRejected() throws Exception {
		// 500 bytes stand in for recording 203, which is below DownLoadItem's minimum.
		StubServer.db().getJSONObject("files").put("record/2/203.aac", Base64.getEncoder().encodeToString(new byte[500]));
		player(0);
		waitFor("error", () -> "下载文件太小!".equals(ShadowToast.getTextOfLatestToast()));
		// The player may never be created, hence the null check.
		assertTrue(player == null || !player.isReallyPlaying());
	}

	/** The lyric block is read only behind its FE FE trailer. */
	@Test
	public void lyricNeedsTrailer() throws Exception {
		File f = File.createTempFile("rec", ".aac");
		byte[] lrc = "[ti:歌]\n[00:01.00]一句\n".getBytes("UTF-8");
		// Layout: 2000 filler bytes, a length byte, one more byte, the lyric, then a 4-byte
		// trailer. The trailer holds the lyric length + 2 first and FE FE last. The lyric is 26
		// UTF-8 bytes, so the trailer starts with 28; both fit the single-byte casts only below
		// 128.
		byte[] b = new byte[2000 + 2 + lrc.length + 4];
		b[2000] = (byte) lrc.length;
		System.arraycopy(lrc, 0, b, 2002, lrc.length);
		b[b.length - 4] = (byte) (lrc.length + 2);
		Files.write(f.toPath(), b);
		// Without the FE FE ending no lyric is read and null comes back.
		assertNull(Lyric.parseLrcFromFile(f.getPath()));
		b[b.length - 2] = (byte) 0xFE;
		b[b.length - 1] = (byte) 0xFE;
		Files.write(f.toPath(), b);
		Lyric l = Lyric.parseLrcFromFile(f.getPath());
		assertEquals("歌", l.getTitle());
		// [00:01.00] becomes an offset of 1000 ms.
		assertEquals(1000, l.getLines()[0].offset);
		assertEquals("一句", l.getLines()[0].lyric);
	}

	// ---- helpers ----

	private FPaiHangBang rankings() {
		// Logs in on first use so main exists before its button is tapped.
		if (main == null) {
			loggedIn();
		}
		tap(main.get(), R.id.btn_sg_space);
		return shown(FPaiHangBang.class);
	}

	/** Taps the page's title and waits for its rows. */
	private ListView page(FPaiHangBang f, int i) {
		SuperViewPager vp = (SuperViewPager) f.getView().findViewById(R.id.view_pager);
		tap(((ViewGroup) vp.findViewById(5987498)).getChildAt(i));
		// Waits on the adapter of page i's own list so rows are not read before the reply arrives.
		ListView list = (ListView) vp.getView(i).findViewById(R.id.listview);
		waitFor("page " + i, () -> list.getAdapter().getCount() > 0);
		return list;
	}

	private List<String> rows(ListView list, int id, int n) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Each row is built from the adapter with no convert view, so rows off screen can be
			// read as well.
			l.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return l;
	}

	private View home(int hotRank) {
		// hotRank is the row index on the first page.
		tapRow(page(rankings(), 0), hotRank);
		return shown(FTaHome.class).getView();
	}

	/** Opens the hot-works row in FRecordPlayer; the host decodes any file as 30 s of audio. */
	private View player(int row) {
		// Any data source decodes as 30000 ms, so the downloaded bytes need not be real audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Each newly created MediaPlayer replaces the held shadow; the latest one wins.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
		tapRow(page(rankings(), 2), row);
		return shown(FRecordPlayer.class).getView();
	}

	/** Opens the flower popup until its button reads label (the free count comes from the server). */
	private View flowerButton(View v, String label) {
		// Each poll taps again and reads the newest popup, so a popup opened before the server's
		// count arrived is replaced.
		waitFor(label, () -> {
			tap(v.findViewById(R.id.flowersLayout));
			return ((TextView) popup(R.id.button_one)).getText().toString().equals(label);
		});
		return popup(R.id.button_one);
	}

	private boolean playing(View v) {
		ImageButton b = (ImageButton) v.findViewById(R.id.play_button);
		// A pause icon means the recording is playing.
		return shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.player_pause;
	}

	/** Report button, first reason, confirm; waits for the toast. */
	private void report(View v) {
		tap(v.findViewById(R.id.report_button));
		tap(popup(R.id.button_one));
		tap(popup(R.id.button_two));
		waitFor("report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private String dialogText() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing CommResultDialog counts. Anything else gives null, so waits keep polling.
		return d instanceof com.obronia.kit.widget.CommResultDialog && d.isShowing() ? text(d.getWindow().getDecorView(), R.id.result_content) : null;
	}

	private static boolean bookmarked(int me) {
		return row("reBookmarks", o -> o.optInt("userID") == me && o.optInt("recordID") == 203) != null;
	}

	private JSONObject guest() throws Exception {
		return row("users", o -> o.optInt("userID") == UserManager.getInstance().getUserId());
	}

	private static JSONObject row(String table, java.util.function.Predicate<JSONObject> p) {
		// Reads the live stub table; no matching row gives null.
		org.json.JSONArray a = StubServer.db().optJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			if (p.test(a.optJSONObject(i))) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	private static boolean follows(int a, int b) {
		return row("follows", o -> o.optInt("userID") == a && o.optInt("focusID") == b) != null;
	}
}
