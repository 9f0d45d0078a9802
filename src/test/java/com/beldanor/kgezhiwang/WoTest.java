package com.beldanor.kgezhiwang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.kgezhiwang.custom_view.SuperViewPager;
import com.beldanor.kgezhiwang.pai_hang_bang.FRecordPlayer;
import com.beldanor.kgezhiwang.wo.FFans;
import com.beldanor.kgezhiwang.wo.FFocus;
import com.beldanor.kgezhiwang.wo.FFocusHome;
import com.beldanor.kgezhiwang.wo.FWo;
import com.beldanor.kgezhiwang.wo.FWorks;
import com.obronia.common.Callback;
import com.obronia.common.user.UserManager;
import com.obronia.common.user.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

/** The 我 tab as the seeded user 小明 (user 1) sees it. */
public class WoTest extends AppTestBase {

	/** The 我 tab once 小明's profile has come. */
	private FWo wo() {
		// btn_share on MainUI is the button that opens the 我 tab.
		tap(asXiaoming(), R.id.btn_share);
		FWo f = shown(FWo.class);
		// The profile is fetched asynchronously; the title shows 小明 only once it has come.
		waitFor("user info", () -> text(f.getView(), R.id.title).equals("小明"));
		return f;
	}

	/** Taps the pager tab with that title and returns its list. */
	private ListView page(FWo f, int title, int index) {
		// The title text sits inside the tab view, and the tab itself takes the tap.
		tap((View) withText(f.getView(), f.getString(title)).getParent());
		return (ListView) ((SuperViewPager) f.getView().findViewById(R.id.view_pager)).getView(index).findViewById(R.id.listview);
	}

	/** The text of view id in each row as the list shows it, once it holds n rows. */
	private static List<String> rows(ListView list, int n, int id) {
		waitFor(n + " rows", () -> list.getAdapter().getCount() == n);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Each row is built fresh from the adapter, so rows off screen are read too, unlike
			// reading laid-out children.
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return l;
	}

	private static Bitmap bitmapOf(View v, int id) {
		ImageView iv = (ImageView) v.findViewById(id);
		// Picasso hands finished images over in batches after a delay: let the clock run
		waitFor("image", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return iv.getDrawable() instanceof BitmapDrawable;
		});
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	/** J27: FWo shows 小明's code, avatar, counts and his own log. */
	@Test
	public void profileShowsCountsAvatarAndLog() {
		FWo f = wo();
		View v = f.getView();
		assertEquals("3", text(v, R.id.text_works));
		assertEquals("2", text(v, R.id.text_follows));
		assertEquals("3", text(v, R.id.text_fans));
		assertEquals("44", text(v, R.id.total_flower));
		assertEquals("1200", text(v, R.id.text_gold));
		assertEquals(8, bitmapOf(v, R.id.image_avatar).getWidth());
		ListView log = (ListView) ((SuperViewPager) v.findViewById(R.id.view_pager)).getView(0).findViewById(R.id.listview);
		assertEquals(Arrays.asList("给 莉莉 的《红豆》送了一朵鲜花", "上传了作品《七里香》"), rows(log, 2, R.id.text_content));
	}

	/** An avatar address with a query string still loads the picture. */
	@Test
	public void avatarAddressWithQueryLoads() throws Exception {
		// Index 0 holds user 1, 小明.
		StubServer.db().getJSONArray("users").getJSONObject(0).put("headImg", "Beldanor/avatar/1001.png?v=2");
		assertEquals(8, bitmapOf(wo().getView(), R.id.image_avatar).getWidth());
	}

	/** J28: the recordings 小明 bookmarked are listed; a tap opens FRecordPlayer on one; unbookmarked there, it leaves the list. */
	@Test
	public void favouriteRecordingsOpenThePlayer() {
		FWo f = wo();
		ListView list = page(f, R.string.favor, 1);
		assertEquals(Arrays.asList("红豆", "泡沫"), rows(list, 2, R.id.text_music_name));
		assertEquals(Arrays.asList("莉莉", "芳芳"), rows(list, 2, R.id.text_name));
		tapRow(list, 1);
		View player = shown(FRecordPlayer.class).getView();
		assertEquals("泡沫", text(player, R.id.title));
		// taken out of the favourites in the player: the list is fetched again on the way back
		tap(player.findViewById(R.id.bookmark_button));
		// The button reads add_bookmark once the server has taken the recording out of the
		// favourites.
		waitFor("unbookmark", () -> text(player, R.id.bookmark_button).equals(f.getString(R.string.add_bookmark)));
		tap(player.findViewById(R.id.back));
		shown(FWo.class);
		// The list was fetched again on the way back, so the unbookmarked recording is gone.
		assertEquals(Arrays.asList("红豆"), rows(list, 1, R.id.text_music_name));
	}

	/** J28: more than a page (24) of bookmarked recordings: dragging to the last row loads the rest. */
	@Test
	public void favouriteRecordingsLoadTheNextPage() throws Exception {
		synchronized (StubServer.class) {
			// Added to 小明's 2 seeded bookmarks: 27 in all, a first page of 24 and 3 left for the
			// next.
			for (int i = 0; i < 25; i++) {
				StubServer.db().getJSONArray("reBookmarks").put(new JSONObject().put("userID", 1).put("recordID", 201 + i % 10));
			}
		}
		ListView list = page(wo(), R.string.favor, 1);
		waitFor("first page", () -> list.getAdapter().getCount() == 24);
		dragToRow(list, 23, 60);
		assertEquals(Arrays.asList("红豆", "倔强", "十年"), rows(list, 27, R.id.text_music_name).subList(24, 27));
	}

	/** J29: the logs of the users 小明 follows (莉莉, 大伟), newest first, with their names. */
	@Test
	public void friendsActivity() {
		ListView list = page(wo(), R.string.friend_track, 2);
		assertEquals(Arrays.asList("大伟", "莉莉", "莉莉"), rows(list, 3, R.id.friend_name));
		assertEquals(Arrays.asList("上传了作品《十年》", "关注了 小明", "上传了作品《红豆》"), rows(list, 3, R.id.text_content));
	}

	/** J30: 小明's messages with sender, time and content. */
	@Test
	public void messages() {
		ListView list = page(wo(), R.string.message, 3);
		assertEquals(Arrays.asList("大伟", "莉莉"), rows(list, 2, R.id.seUserCode));
		assertEquals(Arrays.asList("你的七里香唱得真棒", "周末一起去K歌吧！"), rows(list, 2, R.id.msg_content));
		assertEquals(Arrays.asList("2014-06-21 10:31:00", "2014-06-26 18:00:00"), rows(list, 2, R.id.text_date));
	}

	/** Taps the avatar; the SelectPicActivity FWo started for a result. */
	private Activity selectPic(FWo f) {
		tap(f.getView().findViewById(R.id.image_avatar));
		// Kept so back() can hand the result to MainUI under the same request.
		select = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(SelectPicActivity.class.getName(), select.intent.getComponent().getClassName());
		return Robolectric.buildActivity(SelectPicActivity.class, select.intent).setup().get();
	}

	private ShadowActivity.IntentForResult select;

	/** The gallery's part: a 1200x600 picture in a file, picked; then SelectPicActivity's result goes back to MainUI. */
	private void pick(Activity pic) throws Exception {
		File src = new File(pic.getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(src)) {
			Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tap(pic.findViewById(R.id.btn_pick));
		ShadowActivity.IntentForResult gallery = shadowOf(pic).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The picker's answer: the file's URI, as a gallery would return it.
		shadowOf(pic).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
		back(pic);
	}

	private void back(Activity pic) {
		assertTrue(pic.isFinishing());
		// MainUI gets whatever result SelectPicActivity set, whether picked or cancelled.
		shadowOf(main.get()).receiveResult(select.intent, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
	}

	private static String headImg(int user) throws Exception {
		synchronized (StubServer.class) {
			// Users are stored in id order from 1, so user n is at index n - 1.
			return StubServer.db().getJSONArray("users").getJSONObject(user - 1).getString("headImg");
		}
	}

	/** J31: avatar tap, SelectPicActivity picks a 1200x600 picture; it is resampled to 600x300, uploaded and served back. */
	@Test
	public void changeAvatar() throws Exception {
		pick(selectPic(wo()));
		waitFor("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The message shows the stored address when the prefix does not match.
		assertTrue(headImg(1), headImg(1).startsWith("Beldanor/upload/avatar/1001_"));
		// back on the 我 tab later, the new picture comes from the server
		tap(main.get(), R.id.btn_more);
		tap(main.get(), R.id.btn_share);
		Bitmap b = bitmapOf(shown(FWo.class).getView(), R.id.image_avatar);
		// The 1200x600 pick is halved on each side to 600x300 before the upload.
		assertEquals(600, b.getWidth());
		assertEquals(300, b.getHeight());
	}

	/** The avatar stays when the picker is cancelled, or when the server refuses the token (signed out elsewhere). */
	@Test
	public void avatarStaysWhenCancelledOrRefused() throws Exception {
		FWo f = wo();
		Activity pic = selectPic(f);
		tap(pic.findViewById(R.id.btn_cancel));
		// A cancelled pick must leave the avatar alone and not upload anything.
		back(pic);
		synchronized (StubServer.class) {
			// Without its token the server refuses 小明's next upload.
			StubServer.db().getJSONObject("tokens").remove("tok-xiaoming");
		}
		pick(selectPic(f));
		waitFor("refusal", () -> f.getString(R.string.upload_faild).equals(ShadowToast.getTextOfLatestToast()));
		// After both the cancel and the refused upload the stored address is still the seeded one.
		assertEquals("Beldanor/avatar/1001.png", headImg(1));
	}

	/** The info FWo, FTaHome and FFocusHome ask for: a user the server does not know is answered with onFailed. */
	@Test
	public void unknownUserInfoFails() {
		asXiaoming();
		List<String> events = new ArrayList<>();
		UserManager.getInstance().requestFindUserInfo(99, new Callback<User>() {
			public void onStart() {}
			public void onSuccess(User data) { events.add("success"); }
			public void onFailed(String reason) { events.add("failed " + reason); }
		});
		waitFor("answer", () -> !events.isEmpty());
		// An unknown user id comes back through onFailed with reason "failure", never onSuccess.
		assertEquals(Arrays.asList("failed failure"), events);
	}

	/** J32: FWorks lists 小明's recordings, newest first; a tap plays one. */
	@Test
	public void myWorks() {
		FWo f = wo();
		tap(f.getView().findViewById(R.id.worksLayout));
		ListView list = (ListView) shown(FWorks.class).getView().findViewById(R.id.listview);
		assertEquals(Arrays.asList("海阔天空", "七里香", "夜曲"), rows(list, 3, R.id.text_music_name));
		tapRow(list, 1);
		assertEquals("七里香", text(shown(FRecordPlayer.class).getView(), R.id.title));
	}

	/** J33: FFocus and FFans list 小明's follows and fans, 互 marking the mutual ones. */
	@Test
	public void followsAndFans() {
		FWo f = wo();
		tap(f.getView().findViewById(R.id.focusLayout));
		ListView list = (ListView) shown(FFocus.class).getView().findViewById(R.id.list_view);
		assertEquals(Arrays.asList("莉莉", "大伟"), rows(list, 2, R.id.text_name));
		assertEquals(Arrays.asList("粉丝：5", "粉丝：1"), rows(list, 2, R.id.text_fans_num));
		// Only 莉莉 follows 小明 back, so only her row shows 互.
		assertEquals(Arrays.asList(true, false), mutual(list));
		tap(shown(FFocus.class).getView().findViewById(R.id.back));
		tap(shown(FWo.class).getView().findViewById(R.id.fansLayout));
		list = (ListView) shown(FFans.class).getView().findViewById(R.id.list_view);
		assertEquals(Arrays.asList("莉莉", "芳芳", "阿豪"), rows(list, 3, R.id.text_name));
		assertEquals(Arrays.asList(true, false, false), mutual(list));
	}

	/** J33: a row that showed 互 and is reused for a user who is not a mutual follow drops the mark. */
	@Test
	public void reusedRowsDropTheMutualMark() {
		FWo f = wo();
		tap(f.getView().findViewById(R.id.focusLayout));
		ListView list = (ListView) shown(FFocus.class).getView().findViewById(R.id.list_view);
		rows(list, 2, R.id.text_name);
		assertEquals(View.GONE, reused(list, 0, 1).findViewById(R.id.icon_remark).getVisibility());
		tap(shown(FFocus.class).getView().findViewById(R.id.back));
		tap(shown(FWo.class).getView().findViewById(R.id.fansLayout));
		ListView fans = (ListView) shown(FFans.class).getView().findViewById(R.id.list_view);
		rows(fans, 3, R.id.text_name);
		assertEquals(View.GONE, reused(fans, 0, 2).findViewById(R.id.icon_remark).getVisibility());
	}

	/** Row `to` as the list draws it into the view that showed row `from`, as a scroll reuses it. */
	private static View reused(ListView list, int from, int to) {
		// The view built for row from is passed as convertView for row to, as a scrolling list
		// would reuse it.
		return list.getAdapter().getView(to, list.getAdapter().getView(from, null, list), list);
	}

	private static List<Boolean> mutual(ListView list) {
		List<Boolean> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(list.getAdapter().getView(i, null, list).findViewById(R.id.icon_remark).getVisibility() == View.VISIBLE);
		}
		return l;
	}

	/** Opens FFocusHome for 莉莉 from 小明's follows. */
	private View liliHome() {
		FWo f = wo();
		tap(f.getView().findViewById(R.id.focusLayout));
		ListView list = (ListView) shown(FFocus.class).getView().findViewById(R.id.list_view);
		rows(list, 2, R.id.text_name);
		tapRow(list, 0);
		return shown(FFocusHome.class).getView();
	}

	/** J33: 莉莉's home shows her counts and log; unfollow, follow and report reach the server. */
	@Test
	public void focusHomeFollowAndReport() throws Exception {
		View v = liliHome();
		assertEquals("莉莉", text(v, R.id.title));
		assertEquals("2", text(v, R.id.text_works));
		assertEquals("2", text(v, R.id.text_follows));
		assertEquals("3600", text(v, R.id.text_gold));
		// The follow state comes with the user info; the button reads 取消关注 once it has arrived.
		waitFor("user info", () -> text(v, R.id.focus_button).equals("取消关注"));
		assertEquals("53", text(v, R.id.total_flower));
		assertEquals(Arrays.asList("关注了 小明", "上传了作品《红豆》"), rows((ListView) v.findViewById(R.id.listview), 2, R.id.text_content));
		tap(v.findViewById(R.id.focus_button));
		// Unfollowing takes 莉莉's fans from 5 to 4; 莉莉 is user 2.
		waitFor("unfollow", () -> text(v, R.id.text_fans).equals("4"));
		assertEquals(0, follows(1, 2));
		tap(v.findViewById(R.id.focus_button));
		waitFor("follow", () -> text(v, R.id.text_fans).equals("5"));
		assertEquals(1, follows(1, 2));
		assertEquals("取消关注", text(v, R.id.focus_button));
		// report: the reason menu, then the confirmation menu
		tap(v.findViewById(R.id.report_button));
		// button_one picks the first reason, 政治敏感; button_two then confirms it.
		tap(popup().findViewById(R.id.button_one));
		tap(popup().findViewById(R.id.button_two));
		waitFor("report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (StubServer.class) {
			JSONObject r = StubServer.db().getJSONArray("reports").getJSONObject(0);
			assertEquals(1, r.getInt("userID"));
			assertEquals(2, r.getInt("reportedUser"));
			assertEquals("政治敏感", r.getString("content"));
		}
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static int follows(int user, int focus) throws Exception {
		synchronized (StubServer.class) {
			JSONArray a = StubServer.db().getJSONArray("follows");
			int n = 0;
			for (int i = 0; i < a.length(); i++) {
				// Each matching row counts, so a duplicated follow would show as more than 1.
				n += a.getJSONObject(i).getInt("userID") == user && a.getJSONObject(i).getInt("focusID") == focus ? 1 : 0;
			}
			return n;
		}
	}

	/** J33: 莉莉's works, follows and fans open from her home; a user in her follows opens in place of her home. */
	@Test
	public void focusHomeOpensWorksFollowsAndFans() {
		View v = liliHome();
		tap(v.findViewById(R.id.worksLayout));
		FWorks works = shown(FWorks.class);
		assertEquals(Arrays.asList("红豆", "倔强"), rows((ListView) works.getView().findViewById(R.id.listview), 2, R.id.text_music_name));
		tap(works.getView().findViewById(R.id.back));
		tap(shown(FFocusHome.class).getView().findViewById(R.id.fansLayout));
		ListView list = (ListView) shown(FFans.class).getView().findViewById(R.id.list_view);
		assertEquals(Arrays.asList("小明", "大伟", "芳芳", "阿豪", "小雨"), rows(list, 5, R.id.text_name));
		tap(shown(FFans.class).getView().findViewById(R.id.back));
		tap(shown(FFocusHome.class).getView().findViewById(R.id.focusLayout));
		list = (ListView) shown(FFocus.class).getView().findViewById(R.id.list_view);
		assertEquals(Arrays.asList("小明", "阿豪"), rows(list, 2, R.id.text_name));
		tapRow(list, 0);
		View me = shown(FFocusHome.class).getView();
		assertEquals("小明", text(me, R.id.title));
		// On one's own home the follow and report actions are hidden.
		assertEquals(View.GONE, me.findViewById(R.id.actionLayout).getVisibility());
		// both the list and 莉莉's home are gone: back leads to the 我 tab
		tap(me.findViewById(R.id.back));
		shown(FWo.class);
	}
}
