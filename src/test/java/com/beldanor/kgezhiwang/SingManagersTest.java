/*
 * Tests call MusicManager and SingerManager requests against the stub server's tables and record
 * every callback in a Rec, then check the parsed models, the page numbers and the failure reasons.
 * Each test first edits or reads the stub tables, then sends a request and calls answer(), so each
 * assertion compares the whole event sequence. Rec is package-private so that PaiHangBangTest can
 * reuse it for HttpRequest calls.
 */
package com.beldanor.kgezhiwang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obronia.common.Callback;
import com.obronia.common.PageCallback;
import com.obronia.common.music.MusicManager;
import com.obronia.common.music.model.Language;
import com.obronia.common.music.model.Music;
import com.obronia.common.music.model.MusicRank;
import com.obronia.common.singer.SingerManager;
import com.obronia.common.singer.model.Singer;
import com.obronia.common.singer.model.SingerType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

/** MusicManager and SingerManager: replies become models; onStart, then exactly one of onSuccess/onFailed. */
public class SingManagersTest extends AppTestBase {

	/**
	 * One recorder serves both plain and paged callbacks; events keeps the order of the calls, so
	 * a repeated or missing onStart shows up in the list comparison.
	 */
	static class Rec<T> implements Callback<T>, PageCallback<T> {
		final List<String> events = new ArrayList<>();
		T data;
		/**
		 * Holds id, total, offset and count from a paged success, and stays null after a plain
		 * one.
		 */
		int[] page;

		public void onStart() {
			events.add("start");
		}

		public void onSuccess(T d) {
			data = d;
			events.add("success");
		}

		public void onSuccess(int id, int total, int offset, int count, T d) {
			page = new int[]{id, total, offset, count};
			// Delegating means a paged answer adds exactly one "success" event, the same as a
			// plain one.
			onSuccess(d);
		}

		public void onFailed(String reason) {
			// The reason is folded into the event string, so a test compares an entry such as
			// "failed no data" as a single item.
			events.add("failed " + reason);
		}

		/** Waits for the answer, then a little longer to catch a second one. */
		Rec<T> answer() throws Exception {
			waitFor("answer", () -> events.size() > 1);
			// Sleeping and then idling the main looper lets any callback that was posted late run
			// before events is read; without the idle, a duplicate still queued on the main thread
			// would not be seen.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			return this;
		}
	}

	private static void edit(String table, JSONArray rows) throws Exception {
		// Replaces the whole table while holding the StubServer class lock.
		synchronized (StubServer.class) {
			StubServer.db().put(table, rows);
		}
	}

	private static List<String> names(List<?> l) throws Exception {
		List<String> r = new ArrayList<>();
		for (Object o : l) {
			// getName is read by reflection so the helper fits MusicRank, SingerType and Singer
			// alike; a model without that method throws.
			r.add((String) o.getClass().getMethod("getName").invoke(o));
		}
		return r;
	}

	@Test
	public void typeListsBecomeModelsWithoutUnreadableEntries() throws Exception {
		Rec<List<MusicRank>> ranks = new Rec<>();
		MusicManager.getInstance().requestFindRankingType(ranks);
		assertEquals(Arrays.asList("start", "success"), ranks.answer().events);
		assertEquals(Arrays.asList("热唱榜", "新歌榜", "收藏榜"), names(ranks.data));
		// The second rank type has id 2, so the list keeps the server's order.
		assertEquals(2, ranks.data.get(1).getId());

		JSONArray types = StubServer.db().getJSONArray("singerTypes");
		types.put(new JSONObject().put("typeID", 9).put("name", "无版本")); // no imageUrl/version: unreadable
		Rec<List<SingerType>> singerTypes = new Rec<>();
		SingerManager.getInstance().requestFindSingerType(singerTypes);
		assertEquals(Arrays.asList("start", "success"), singerTypes.answer().events);
		assertEquals(Arrays.asList("男歌手", "女歌手", "乐队组合"), names(singerTypes.data));
	}

	@Test
	public void emptyOrFailedRepliesCallOnFailedOnce() throws Exception {
		edit("languageTypes", new JSONArray());
		Rec<List<Language>> empty = new Rec<>();
		MusicManager.getInstance().requestFindLanguage(empty);
		assertEquals(Arrays.asList("start", "failed no data"), empty.answer().events);

		edit("singerTypes", new JSONArray().put(new JSONObject().put("typeID", 1)));
		Rec<List<SingerType>> unreadable = new Rec<>();
		SingerManager.getInstance().requestFindSingerType(unreadable);
		assertEquals(Arrays.asList("start", "failed no data"), unreadable.answer().events);

		Rec<List<Music>> failure = new Rec<>();
		MusicManager.getInstance().requestFindRankList(99, 0, 24, failure);
		// Rank id 99 makes the server answer with a failure, and its reason reaches onFailed
		// unchanged.
		assertEquals(Arrays.asList("start", "failed failure"), failure.answer().events);

		Rec<List<Music>> noSession = new Rec<>();
		MusicManager.getInstance().requestFindBookmark(0, 24, noSession);
		// The bookmark request needs a session; with none, it fails with the not-logged-in reason.
		assertEquals(Arrays.asList("start", "failed 用户未登录"), noSession.answer().events);
	}

	@Test
	public void pagesFollowOffsetCountTotalAndSongsParse() throws Exception {
		Rec<List<Music>> rest = new Rec<>();
		MusicManager.getInstance().requestFindRankList(1, 24, 24, rest);
		assertEquals(Arrays.asList("start", "success"), rest.answer().events);
		// Rank 1 has 30 songs in all, so offset 24 with count 24 returns only the last 6 (30 −
		// 24).
		assertEquals("[1, 30, 24, 24]", Arrays.toString(rest.page));
		assertEquals(6, rest.data.size());
		assertEquals("美人鱼", rest.data.get(5).getName());

		Rec<List<Singer>> singers = new Rec<>();
		SingerManager.getInstance().requestFindSingerByType(2, 1, 2, singers);
		// Type 2 has 3 singers; offset 1 with count 2 gives the second and third.
		assertEquals("[2, 3, 1, 2]", Arrays.toString(singers.answer().page));
		assertEquals(Arrays.asList("邓紫棋", "Taylor Swift"), names(singers.data));

		Rec<List<Music>> none = new Rec<>();
		MusicManager.getInstance().requestFindMusicByName("没有这首歌", 0, 24, none);
		assertEquals(Arrays.asList("start", "success"), none.answer().events);
		// A name that matches nothing still succeeds, with a total of 0 and null data rather than
		// an empty list.
		assertEquals(0, none.page[1]);
		assertNull(none.data);

		StubServer.db().getJSONArray("musics").getJSONObject(22).remove("price"); // 光辉岁月: dropped
		Rec<List<Music>> beyond = new Rec<>();
		MusicManager.getInstance().requestFindMusicBySinger(6, 0, 24, beyond);
		assertEquals(3, beyond.answer().page[1]); // the unreadable song still counts in total
		assertEquals(Arrays.asList("海阔天空", "真的爱你"), names(beyond.data));
		Music m = beyond.data.get(0);
		assertEquals(122, m.getId());
		assertEquals("Beyond", m.getSingerName());
		assertEquals("粤语", m.getLanguageName());
		assertEquals(3.0f, m.getDifficulty(), 0);
	}
}
