package com.beldanor.kgezhiwang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldanor.kgezhiwang.custom_view.SuperViewPager;
import com.beldanor.kgezhiwang.sing.FFavoriteSongs;
import com.beldanor.kgezhiwang.sing.FRankList;
import com.beldanor.kgezhiwang.sing.FRankListByLanguage;
import com.beldanor.kgezhiwang.sing.FRankListBySinger;
import com.beldanor.kgezhiwang.sing.FRankListByTheme;
import com.beldanor.kgezhiwang.sing.FSearchSongs;
import com.beldanor.kgezhiwang.sing.FSongs;
import com.obronia.common.music.model.Music;
import com.obronia.common.singer.model.Singer;
import com.obronia.common.user.UserManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

/** The 点唱 grid's screens (J14-J20) against the stand-ins. */
public class SingTabTest extends AppTestBase {

	/** Taps item pos of the 点唱 grid and returns the screen it opens. */
	private <T extends Fragment> T openGrid(int pos, Class<T> cls) {
		GridView grid = (GridView) main.get().findViewById(R.id.v_sing_grid_view);
		// getChildAt counts laid-out children, so pos must be a cell already on screen; pos also
		// serves as the row id.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		// The grid's click replaces the screen through a fragment transaction that runs on the
		// main looper; shown(cls) would not find it until the looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		return shown(cls);
	}

	private static SuperViewPager pager(Fragment f) {
		return (SuperViewPager) f.getView().findViewById(R.id.view_pager);
	}

	/** The tab strip of a SuperViewPager. */
	private static ViewGroup tabs(Fragment f) {
		return (ViewGroup) pager(f).findViewById(5987498);
	}

	private static ListView list(Fragment f, int page) {
		return (ListView) pager(f).getView(page).findViewById(R.id.v_rank_list_list_view);
	}

	private static ListView listview(View v) {
		return (ListView) v.findViewById(R.id.listview);
	}

	/** The text of view id in each shown row. */
	private static List<String> texts(ListView l, int id) {
		// An empty adapter never lays out a row, so waiting only for children would never end on
		// an empty result.
		waitFor("rows", () -> l.getChildCount() > 0 || l.getAdapter().getCount() == 0);
		List<String> r = new ArrayList<>();
		// Only rows the list has laid out are read, so this returns the visible rows, not the
		// whole adapter: the 摇滚 theme holds 5 songs but yields 4 here.
		for (int i = 0; i < l.getChildCount(); i++) {
			r.add(((TextView) l.getChildAt(i).findViewById(id)).getText().toString());
		}
		return r;
	}

	private static List<String> songs(ListView l) {
		return texts(l, R.id.tv_song_name);
	}

	/** Taps a song row and returns the popup it opens. */
	private PopupWindow popup(ListView l, int pos) {
		// getChildAt takes a child index, not an adapter position, so the first visible position
		// is subtracted; pos must be on screen.
		tap(l.getChildAt(pos - l.getFirstVisiblePosition()));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void tapButton(PopupWindow p, int id) {
		tap(p.getContentView().findViewById(id));
	}

	private static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(View page, String text) {
		((EditText) page.findViewById(R.id.searchView)).setText(text);
	}

	/** The music ids the server holds as the user's favourites. */
	private static List<Integer> favourites(int userId) {
		// The tests hold this same lock to keep the server from answering, so the bookmarks are
		// read between requests, never halfway through one.
		synchronized (StubServer.class) {
			JSONArray a = StubServer.db().optJSONArray("bookmarks");
			List<Integer> r = new ArrayList<>();
			for (int i = 0; i < a.length(); i++) {
				// optInt gives 0 for a missing field, so a bookmark without userID only counts for
				// user 0.
				if (a.optJSONObject(i).optInt("userID") == userId) {
					r.add(a.optJSONObject(i).optInt("musicID"));
				}
			}
			return r;
		}
	}

	/** J14: a tab per ranking type; songs with name, singer and language; the end of a page loads the next. */
	@Test
	public void chartsShowTabsSongsAndLoadMore() {
		loggedIn();
		FRankList f = openGrid(0, FRankList.class);
		waitFor("tabs", () -> tabs(f).getChildCount() == 3);
		ListView l = list(f, 0);
		// 24 is the first page; the chart holds 30 songs.
		waitFor("chart", () -> l.getAdapter().getCount() == 24);
		assertEquals(Arrays.asList("海阔天空", "十年", "泡沫"), songs(l).subList(0, 3));
		assertEquals("Beyond", texts(l, R.id.tv_singer_name).get(0));
		assertEquals("粤语", texts(l, R.id.tv_language).get(0));
		l.smoothScrollToPosition(23); // a fling to the end: the list asks for the other 6 of 30
		// The smooth scroll runs on the paused looper clock, so the clock is moved on until the
		// last row shows and the next page is asked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("more", () -> l.getAdapter().getCount() == 30);
		tap(tabs(f).getChildAt(1));
		// Waits on laid-out rows, not the adapter count, because songs() reads only rows that are
		// shown.
		waitFor("新歌榜", () -> list(f, 1).getChildCount() > 0);
		assertEquals("光年之外", songs(list(f, 1)).get(0));
	}

	/** J15: a tab per singer type with its singers; a singer opens FSongs with name, avatar and songs. */
	@Test
	public void singersOpenTheirSongs() {
		loggedIn();
		FRankListBySinger f = openGrid(1, FRankListBySinger.class);
		waitFor("tabs", () -> tabs(f).getChildCount() == 3);
		ListView l = list(f, 0);
		waitFor("singers", () -> l.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("周杰伦", "陈奕迅", "林俊杰"), texts(l, R.id.singer));
		tapRow(l, 0);
		FSongs s = shown(FSongs.class);
		assertEquals("周杰伦", ((TextView) s.getView().findViewById(R.id.name)).getText().toString());
		ListView songs = listview(s.getView());
		waitFor("songs", () -> songs.getAdapter().getCount() == 6);
		assertEquals("七里香", songs(songs).get(0));
		ImageView avatar = (ImageView) s.getView().findViewById(R.id.image_avatar);
		waitFor("avatar", () -> { // Picasso hands its pictures on in batches 200 ms apart, on the test's clock
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return avatar.getDrawable() instanceof BitmapDrawable;
		});
	}

	/** J16: 最爱 lists the user's favourites; delete_all empties them on the server and on screen. */
	@Test
	public void favouritesAndDeleteAll() {
		asXiaoming();
		FFavoriteSongs f = openGrid(2, FFavoriteSongs.class);
		ListView l = listview(f.getView());
		waitFor("favourites", () -> l.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("海阔天空", "红豆", "七里香"), songs(l));
		tap(f.getView().findViewById(R.id.delete_all));
		waitFor("emptied", () -> l.getAdapter().getCount() == 0);
		// The list's children must go too, not only the adapter's items, or stale rows would still
		// show.
		assertEquals(0, l.getChildCount());
		// User 1 is 小明: the server holds no favourites for him afterwards.
		assertEquals(0, favourites(1).size());
	}

	/** Opens a grid screen with n tabs, taps tab t and returns the songs it shows once it holds count. */
	private List<String> tabSongs(int grid, Class<? extends Fragment> cls, int n, int t, int count) {
		Fragment f = openGrid(grid, cls);
		waitFor("tabs", () -> tabs(f).getChildCount() == n);
		tap(tabs(f).getChildAt(t));
		// Each tab has its own page in the pager, so the list is looked up by the same index t
		// that was tapped.
		waitFor("songs", () -> list(f, t).getAdapter().getCount() == count);
		return songs(list(f, t));
	}

	/** J17: a tab per theme, then its songs (摇滚: 5, of which 4 rows fit the screen). */
	@Test
	public void themesShowTheirSongs() {
		loggedIn();
		// Grid cell 3, 4 tabs, tab 1 (摇滚), 5 songs, 4 of them on screen.
		assertEquals(Arrays.asList("倔强", "温柔", "海阔天空", "光辉岁月"), tabSongs(3, FRankListByTheme.class, 4, 1, 5));
	}

	/** J18: a tab per language, then its songs. */
	@Test
	public void languagesShowTheirSongs() {
		loggedIn();
		assertEquals(Arrays.asList("Love Story", "Shake It Off"), tabSongs(4, FRankListByLanguage.class, 3, 2, 2));
	}

	/** Taps tab 1 while tab 0's first page is still on its way; each tab then shows its own rows. */
	private void tabTappedWhileLoading(int grid, Class<? extends Fragment> cls, int n, String first0, String first1) throws Exception {
		loggedIn();
		Fragment f;
		synchronized (StubServer.class) { // the tab names are answered only once the screen is up
			f = openGrid(grid, cls);
		}
		// Real time, not the looper clock: the server works on its own thread, and this gives it
		// time to answer the tab names before the lock is taken again.
		Thread.sleep(300);
		synchronized (StubServer.class) { // the tabs come; tab 0's page waits at the server
			waitFor("tabs", () -> tabs(f).getChildCount() == n);
			tap(tabs(f).getChildAt(1));
		}
		// Tab 0's page is answered only after tab 1 was tapped; it must still land in tab 0's
		// list.
		waitFor(first0, () -> first0.equals(first(list(f, 0))));
		waitFor(first1, () -> first1.equals(first(list(f, 1))));
		// Checked again after tab 1 has loaded, so tab 1's answer must not have overwritten tab
		// 0's rows.
		assertEquals(first0, first(list(f, 0)));
	}

	private static String first(ListView l) {
		// An empty list gives null, so waitFor keeps polling instead of failing on getItem(0).
		Object o = l.getAdapter().getCount() == 0 ? null : l.getAdapter().getItem(0);
		// Chart and theme rows hold Music, singer rows hold Singer; anything else counts as no
		// first row.
		return o instanceof Music ? ((Music) o).getName() : o instanceof Singer ? ((Singer) o).getName() : null;
	}

	@Test
	public void chartTabTappedWhileLoading() throws Exception {
		tabTappedWhileLoading(0, FRankList.class, 3, "海阔天空", "光年之外");
	}

	@Test
	public void singerTabTappedWhileLoading() throws Exception {
		tabTappedWhileLoading(1, FRankListBySinger.class, 3, "周杰伦", "王菲");
	}

	@Test
	public void themeTabTappedWhileLoading() throws Exception {
		tabTappedWhileLoading(3, FRankListByTheme.class, 4, "七里香", "倔强");
	}

	/** J19: typing shows matching songs on one page and singers on the other; a singer opens FSongs; no match toasts. */
	@Test
	public void searchSongsAndSingers() {
		loggedIn();
		FSearchSongs f = openGrid(5, FSearchSongs.class);
		// Both pages are taken up front; each keeps its own search box and list.
		View songPage = pager(f).getView(0), singerPage = pager(f).getView(1);
		type(songPage, "天");
		ListView songs = listview(songPage);
		waitFor("songs", () -> songs.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("晴天", "海阔天空"), songs(songs));
		type(songPage, "不存在");
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.search_no_result));
		// A search without a match empties the list instead of keeping the earlier results.
		assertEquals(0, songs.getAdapter().getCount());
		tap(tabs(f).getChildAt(1));
		type(singerPage, "天");
		ListView singers = listview(singerPage);
		waitFor("singers", () -> singers.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("五月天"), texts(singers, R.id.singer));
		tapRow(singers, 0);
		FSongs s = shown(FSongs.class);
		assertEquals("五月天", ((TextView) s.getView().findViewById(R.id.name)).getText().toString());
	}

	/** J20: 点歌 without a box toasts; 收藏 adds the favourite; 收藏 on a row loaded before says it already is one. */
	@Test
	public void orderAndFavouriteWithoutBox() {
		loggedIn();
		int me = UserManager.getInstance().getUserId();
		FSearchSongs f = openGrid(5, FSearchSongs.class);
		View songPage = pager(f).getView(0), singerPage = pager(f).getView(1);
		type(songPage, "光");
		ListView found = listview(songPage);
		waitFor("songs", () -> found.getAdapter().getCount() == 2);
		// button_one is 点歌; with no box connected it must only toast.
		tapButton(popup(found, 1), R.id.button_one);
		waitToast("没有连接盒子");
		tap(tabs(f).getChildAt(1));
		type(singerPage, "Beyond");
		ListView singers = listview(singerPage);
		waitFor("singers", () -> singers.getAdapter().getCount() == 1);
		tapRow(singers, 0);
		FSongs s = shown(FSongs.class);
		ListView songs = listview(s.getView());
		waitFor("songs", () -> songs.getAdapter().getCount() == 3);
		PopupWindow p = popup(songs, 1);
		// The song is not yet a favourite, so the popup offers 收藏 rather than 取消收藏.
		assertEquals("收藏", ((TextView) p.getContentView().findViewById(R.id.button_two)).getText().toString());
		tapButton(p, R.id.button_two);
		waitToast("添加最爱成功");
		assertEquals(Arrays.asList(123), favourites(me));
		tap(s.getView().findViewById(R.id.back));
		shown(FSearchSongs.class);
		tap(tabs(f).getChildAt(0));
		// This row was loaded before the favourite was added, so it still offers 收藏; the server's
		// answer must be turned into the 已添加 toast.
		tapButton(popup(found, 1), R.id.button_two);
		waitToast("您已经添加为最爱了");
		// The second 收藏 must not add a duplicate bookmark.
		assertEquals(Arrays.asList(123), favourites(me));
	}

	/** J20: in 最爱 the row popup removes the favourite from the list and the server. */
	@Test
	public void favouritePopupRemoves() {
		asXiaoming();
		FFavoriteSongs f = openGrid(2, FFavoriteSongs.class);
		ListView l = listview(f.getView());
		waitFor("favourites", () -> l.getAdapter().getCount() == 3);
		tapButton(popup(l, 0), R.id.button_two);
		waitToast("取消最爱成功");
		assertEquals(Arrays.asList("红豆", "七里香"), songs(l));
		// The first row's music id is gone; 101 and 107 stay, in order.
		assertEquals(Arrays.asList(101, 107), favourites(1));
	}

	/** A page change paints the other tabs black. */
	@Test
	public void pageChangeTurnsOtherTabsBlack() {
		loggedIn();
		FRankList f = openGrid(0, FRankList.class);
		waitFor("tabs", () -> tabs(f).getChildCount() == 3);
		tap(tabs(f).getChildAt(1));
		// Tab 0 was the selected one; after the change its text background must be plain black.
		assertEquals(Color.BLACK, ((ColorDrawable) tabs(f).getChildAt(0).findViewById(R.id.text).getBackground()).getColor());
	}

	/** J20: a second 收藏 before the first is answered: each song ends up a favourite. */
	@Test
	public void twoFavouritesInFlightMarkTheirOwnSongs() {
		loggedIn();
		FSearchSongs f = openGrid(5, FSearchSongs.class);
		type(pager(f).getView(0), "光");
		ListView found = listview(pager(f).getView(0));
		waitFor("songs", () -> found.getAdapter().getCount() == 2);
		int toasts;
		// Both 收藏 requests go out while the server is held, so the first answer arrives after the
		// second request was made.
		synchronized (StubServer.class) { // the server answers once both are asked
			tapButton(popup(found, 0), R.id.button_two);
			tapButton(popup(found, 1), R.id.button_two);
			// Counted under the lock, so neither answer has toasted yet.
			toasts = ShadowToast.shownToastCount();
		}
		waitFor("both answers", () -> ShadowToast.shownToastCount() == toasts + 2);
		// Row 0 must now offer 取消收藏: the first answer marked its own song, not the row opened
		// last.
		assertEquals("取消收藏", ((TextView) popup(found, 0).getContentView().findViewById(R.id.button_two)).getText().toString());
	}

	/** J20: another row's menu opened before the removal is answered: the removed row leaves the list. */
	@Test
	public void favouriteRemovedWhileAnotherRowIsOpen() {
		asXiaoming();
		FFavoriteSongs f = openGrid(2, FFavoriteSongs.class);
		ListView l = listview(f.getView());
		waitFor("favourites", () -> l.getAdapter().getCount() == 3);
		// The removal is answered only after row 2's menu has opened, so the answer must not use
		// whichever row was opened last.
		synchronized (StubServer.class) { // the server answers once the other menu is open
			tapButton(popup(l, 0), R.id.button_two);
			popup(l, 2);
		}
		waitToast("取消最爱成功");
		// Row 0 is the one removed; row 2 stays.
		assertEquals(Arrays.asList("红豆", "七里香"), songs(l));
	}
}
