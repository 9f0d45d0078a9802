package com.beldanor.kgezhiwang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.beldanor.kgezhiwang.bi_sai.FBiSai;
import com.beldanor.kgezhiwang.bi_sai.FBiSaiDetail;
import com.beldanor.kgezhiwang.pai_hang_bang.FRecordPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

/**
 * Uses the seed data: three matches, the first with five ranked recordings, the third with none.
 */
public class BiSaiTest extends AppTestBase {

	/** J26: 比赛 lists the matches; a match shows its intro and its ranking; a ranked row plays that recording. */
	@Test
	public void matchRankingPlaysARankedRecording() {
		FBiSaiDetail d = openMatch(0);
		assertEquals("夏日K歌大赛", text(d.getView(), R.id.title));
		assertTrue(text(d.getView(), R.id.match_introduce).contains("任选曲目演唱并上传作品，按系统评分排名。"));
		ListView rank = rankingPage(d);
		// Match 0 has five ranked recordings in the seed data.
		assertEquals(5, rank.getAdapter().getCount());
		assertRow(rank, 0, "第1名", "红豆", "莉莉");
		assertRow(rank, 1, "第2名", "海阔天空", "小明");
		tapRow(rank, 1);
		FRecordPlayer p = shown(FRecordPlayer.class);
		assertEquals("海阔天空", text(p.getView(), R.id.title));
		// The tapped recording's grade and flower count are shown as plain numbers.
		assertEquals("92", text(p.getView(), R.id.text_grade));
		assertEquals("30", text(p.getView(), R.id.text_flowers));
	}

	/** A match nobody has entered yet: its intro shows and its ranking stays empty. */
	@Test
	public void matchWithoutRecordingsHasAnEmptyRanking() {
		FBiSaiDetail d = openMatch(2);
		assertEquals("新年演唱会选拔", text(d.getView(), R.id.title));
		assertEquals("选拔赛即将开始，敬请期待。", text(d.getView(), R.id.match_introduce).trim());
		assertEquals(0, rankingPage(d).getAdapter().getCount());
	}

	/** No match at all: the server's reply then has no matches array, and the tab shows an empty list. */
	@Test
	public void noMatchesShowsAnEmptyList() throws Exception {
		// Edited under the StubServer.class lock, before the app sends any request.
		synchronized (StubServer.class) {
			StubServer.db().put("matches", new JSONArray());
		}
		MainUI ui = loggedIn();
		tap(ui, R.id.btn_zone);
		ListView list = (ListView) shown(FBiSai.class).getView().findViewById(R.id.list_view);
		// An empty list is also the starting state, so the test waits for the logged reply before
		// checking the count.
		waitFor("match list", () -> answers("FindMatchList") > 0);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** More than a page (24) of ranked recordings: scrolling to the last row loads the rest, numbered on. */
	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		synchronized (StubServer.class) {
			for (int i = 0; i < 25; i++) {
				// A copy made through toString, so changing its ids leaves records[4] untouched.
				// Grades fall from 60 to 36, so the copies rank in the order added.
				JSONObject r = new JSONObject(StubServer.db().getJSONArray("records").getJSONObject(4).toString());
				StubServer.db().getJSONArray("records").put(r.put("recordID", 301 + i).put("musicID", 101 + i).put("systemGrade", 60 - i));
			}
		}
		ListView rank = rankingPage(openMatch(0));
		// The first page holds 24 of the 30 ranked rows.
		assertEquals(24, rank.getAdapter().getCount());
		// Dragging until row 23, the last of the first page, shows brings in rows 24 to 29.
		dragToRow(rank, 23, 20);
		waitFor("next page", () -> rank.getAdapter().getCount() == 30);
		assertRow(rank, 24, "第25名", "浮夸", "大伟");
		assertRow(rank, 29, "第30名", "Love Story", "大伟");
	}

	/** Opens the match in that row of the 比赛 tab, once its ranking has answered. */
	private FBiSaiDetail openMatch(int position) {
		MainUI ui = loggedIn();
		tap(ui, R.id.btn_zone);
		ListView list = (ListView) shown(FBiSai.class).getView().findViewById(R.id.list_view);
		waitFor("matches", () -> list.getAdapter().getCount() == 3);
		// Counts replies before the tap, so the wait sees this tap's reply and not an earlier one.
		long answered = answers("FindMatchRank");
		tapRow(list, position);
		waitFor("ranking", () -> answers("FindMatchRank") > answered);
		return shown(FBiSaiDetail.class);
	}

	/** MatchManager logs each reply before it hands it on (it shows no waiting dialog to wait for). */
	private static long answers(String what) {
		// Counts log lines under tag "AppLogger" that start with the name followed by " success".
		return ShadowLog.getLogsForTag("AppLogger").stream().filter(l -> l.msg.startsWith(what + " success")).count();
	}

	/** Taps the 比赛排名 tab: its list. */
	private ListView rankingPage(FBiSaiDetail d) {
		// The tab is found by its label text, and the tap goes to the label's parent.
		tap((View) withText(d.getView(), d.getString(R.string.match_rank)).getParent());
		return (ListView) d.getView().findViewById(R.id.listview);
	}

	private static void assertRow(ListView list, int position, String... texts) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(texts[0], text(row, R.id.rank));
		assertEquals(texts[1], text(row, R.id.music_name));
		assertEquals(texts[2], text(row, R.id.user_name));
	}
}
