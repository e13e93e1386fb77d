/*
 * Tests searching, the favourites list, the comments list and posting a comment against the test
 * DataService and server, driving the activities under Robolectric. Screens are reached from
 * HomeActivity's side menu or from a VideoPlayer opened on film 7, and each next() picks up the
 * activity that the step before it started. Lists load page by page in the background, so tests
 * wait for list sizes, loaded images and the pageAble flag before scrolling for more. Favourites
 * are kept per user token in the local database, comments per video id in the service.
 */
package com.melrotor.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.melrotor.AppTest;
import com.melrotor.data.DataService;
import com.melrotor.utils.DBManager;
import com.pelrenia.weiyu.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search, favourites, comments and posting a comment. */
public class ListsTest extends AppTest {
	/**
	 * This is the toast expected once a paged list has no more rows, both for favourites and for
	 * comments.
	 */
	static final String ALL_READ = "ھەممىسىنى ئوقۇدى";

	/**
	 * Toasts are reset before the click, so a later getLatestToast sees only what this search
	 * produced.
	 */
	static SearchActivity search(SearchActivity s, String keyword) {
		type(s, R.id.searchText, keyword);
		ShadowToast.reset();
		click(s, R.id.searchBtn);
		return s;
	}

	@Test
	public void searchListsPagesReplacesAndPlaysAResultThatIsSavedWithItsPicture() throws Exception {
		HomeActivity home = home();
		login(home, "13800000001", "secret1");
		menu(home, 1);
		SearchActivity s = search(next(home, SearchActivity.class), "Film");
		assertRowsWaitForTheMainThread(s.handler, 10, s.searchList, 0);
		// The first page holds 20 results; pageAble turning true again means loading is done and
		// another scroll may fetch the next page.
		waitFor(() -> s.listItem.size() == 20 && imagesLoaded(s.listItem) && s.pageAble);
		assertEquals("Film 1", s.listItem.get(0).get("title"));
		// The time column must read as a four-digit year, two-digit month and day, then hours and
		// minutes.
		assertTrue(s.listItem.get(0).get("time").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		scrollToEnd(s.searchList);
		// The second page adds only 8 rows, giving 28 in all for Film, with Film 28 last.
		waitFor(() -> s.listItem.size() == 28 && imagesLoaded(s.listItem) && s.pageAble);
		assertEquals("Film 28", s.listItem.get(27).get("title"));
		// A new search replaces the list instead of appending, so 28 rows drop to the 5 Song
		// matches; the repeated search still gives 5, not 10.
		search(s, "Song");
		waitFor(() -> s.listItem.size() == 5);
		search(s, "Song");
		waitFor(() -> s.listItem.size() == 5 && imagesLoaded(s.listItem));
		assertEquals("Song 1", s.listItem.get(0).get("title"));
		// Clicking the first result opens the player with that result's id as aid.
		s.searchList.performItemClick(null, 0, 0);
		VideoPlayer player = next(s, VideoPlayer.class);
		assertEquals(s.listItem.get(0).get("id"), player.aid);
		// btn1 saves the playing item as a favourite, which the favourites screen must then list
		// with the same headPic.
		click(player, R.id.btn1);
		waitFor(() -> "ساقلاش غەلبىلىك بولدى".equals(ShadowToast.getTextOfLatestToast()));
		menu(home, 0);
		FavoriteActivity f = next(home, FavoriteActivity.class);
		waitFor(() -> f.listItem.size() == 1 && imagesLoaded(f.listItem));
		assertEquals(s.listItem.get(0).get("headPic"), f.listItem.get(0).get("headPic"));
	}

	@Test
	public void searchWithoutAKeywordSendsNothingAndWithoutAMatchSaysAllRead() {
		HomeActivity home = home();
		menu(home, 1);
		SearchActivity s = search(next(home, SearchActivity.class), "");
		// An empty keyword only shows a toast and never raises the progress dialog, so no request
		// went out.
		assertEquals("\u06be\u0627\u0644\u0642\u0649\u0644\u0649\u0642 \u0633\u06c6\u0632\u0646\u0649 \u0643\u0649\u0631\u06af\u06c8\u0632\u06c8\u06ad", ShadowToast.getTextOfLatestToast());
		assertFalse(s.dialog.pd.isShowing());
		// A keyword with no matches leaves the list empty and ends with the all-read toast.
		search(s, "nothing like it");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("\u06be\u06d5\u0645\u0645\u0649\u0633\u0649\u0646\u0649 \u0626\u0648\u0642\u06c7\u062f\u0649", ShadowToast.getTextOfLatestToast());
		assertEquals(0, s.listItem.size());
	}

	@Test
	public void searchResultsSkipAMalformedEntryAlone() throws Exception {
		HomeActivity home = home();
		menu(home, 1);
		SearchActivity s = next(home, SearchActivity.class);
		// The first entry lacks publishInfo and headPic while the second has every field; only the
		// malformed one may be dropped, not the whole page.
		JSONArray list = new JSONArray()
				.put(new JSONObject().put("id", "1").put("title", "no publishInfo"))
				.put(new JSONObject().put("id", "2").put("title", "good").put("headPic", "x").put("date", 0)
						.put("publishInfo", new JSONObject().put("stream", "s")));
		// setData gets the shape the service answers with: an array whose first object carries
		// archiveList.
		s.setData(new JSONArray().put(new JSONObject().put("archiveList", list)));
		waitFor(() -> s.listItem.size() > 0);
		assertEquals(List.of("good"), column(s.listItem, "title"));
	}

	/**
	 * Stores n favourites for the token with aids from 1001 and titles from Film 1, each pointing
	 * at a test image next to the data service URL; n = 3 gives aids 1001, 1002 and 1003.
	 */
	static void saveFavorites(HomeActivity home, String token, int n) {
		DBManager db = new DBManager(home, new android.os.Handler());
		for (int i = 0; i < n; i++) {
			db.addFavorite(token, String.valueOf(1001 + i), "http://127.0.0.1/video/" + (1001 + i) + ".mp4", "Film " + (i + 1),
					server.url().replace("dataService", "img/red.png"));
		}
	}

	@Test
	public void favoritesPageByFifteenPlayAndDeleteAfterConfirming() throws Exception {
		HomeActivity home = home();
		login(home, "13800000001", "secret1");
		// 17 favourites for 100001 and one for 100002; the logged-in user must see exactly 17, so
		// the other token's row is kept out.
		saveFavorites(home, "100001", 17);
		saveFavorites(home, "100002", 1);
		menu(home, 0);
		FavoriteActivity f = next(home, FavoriteActivity.class);
		// The first page holds 15 rows, and scrolling to the end loads the remaining 2.
		waitFor(() -> f.listItem.size() == 15 && imagesLoaded(f.listItem));
		scrollToEnd(f.favoriteList);
		waitFor(() -> f.listItem.size() == 17 && imagesLoaded(f.listItem) && f.pageAble);
		ShadowToast.reset();
		// Scrolling again at the end fetches nothing more and shows ALL_READ, leaving 17 rows.
		scrollToEnd(f.favoriteList);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(ALL_READ, ShadowToast.getTextOfLatestToast());
		assertEquals(17, f.listItem.size());
		assertEquals("Film 17", f.listItem.get(16).get("title"));

		// The list returns to the top so that child 0, used below, is the first row.
		f.favoriteList.setSelection(0);
		waitFor(() -> f.favoriteList.getFirstVisiblePosition() == 0);
		// Outside edit mode a row click plays it: position 1 is Film 2, whose aid is 1002.
		f.favoriteList.performItemClick(null, 1, 1);
		assertEquals("1002", shadowOf(f).getNextStartedActivity().getStringExtra("aid"));
		click(f, R.id.editBtn);
		assertEquals(View.VISIBLE, f.favoriteList.getChildAt(0).findViewById(R.id.deleteBtn).getVisibility());
		// In edit mode the same click asks for confirmation; once accepted, Film 2 is gone and
		// Film 3 moves up to position 1.
		f.favoriteList.performItemClick(null, 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> f.listItem.size() == 16);
		assertEquals("Film 3", f.listItem.get(1).get("title"));
		// The database agrees: page 1 of up to 20 holds 16 of the 17 favourites left for 100001.
		Cursor c = new DBManager(f, null).getFavorite(1, 20, "100001");
		assertEquals(16, c.getCount());
	}

	/**
	 * Opens film 7 and clears isPlaying, so progress polling stops and does not keep running under
	 * the test.
	 */
	static VideoPlayer film7(HomeActivity home) {
		VideoPlayer player = VideoPlayerTest.onDemand(home);
		if (com.melrotor.video.Video.video != null) {
			com.melrotor.video.Video.video.isPlaying = false;
		}
		return player;
	}

	@Test
	public void commentsShowTheTitleAndRelativeTimesAndPage() throws Exception {
		// With the two comments the service already holds for 1007 this makes 22: a first page of
		// 20 and a second of 2.
		DataService ds = new DataService();
		for (int i = 0; i < 20; i++) {
			ds.addComment("1007", "Nur", "comment " + i);
		}
		VideoPlayer player = film7(home());
		click(player, R.id.btn5);
		CommentActivity c = next(player, CommentActivity.class);
		assertEquals("Film 7", ((TextView) c.findViewById(R.id.archiveTitle)).getText().toString());
		waitFor(() -> c.listItem.size() == 20);
		// Comments added just now get the label that the period test expects for 600 seconds or
		// less.
		assertEquals("刚刚", c.listItem.get(0).get("time"));
		scrollToEnd(c.commentList, 2);
		assertRowsWaitForTheMainThread(c.handler, 30, c.commentList, 20);
		waitFor(() -> c.listItem.size() == 22);
		// The two older comments fall into the hours and the days ranges of setTime.
		assertEquals(List.of("2小时前", "1天前"), column(c.listItem.subList(20, 22), "time"));
		assertEquals("Mina", c.listItem.get(21).get("userName"));
		scrollToEnd(c.commentList);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(ALL_READ, ShadowToast.getTextOfLatestToast());
		assertEquals(22, c.listItem.size());
	}

	/**
	 * Retries until the clock second did not change while setTime ran, so the age is exactly
	 * period seconds and a bound such as 600 against 601 is not blurred by a tick.
	 */
	static String label(CommentActivity c, int period) {
		while (true) {
			long second = System.currentTimeMillis() / 1000;
			String s = c.setTime((int) (second - period));
			if (System.currentTimeMillis() / 1000 == second) {
				return s;
			}
		}
	}

	@Test
	public void relativeTimeLabelsChangeJustPastEachBound() {
		VideoPlayer player = film7(home());
		click(player, R.id.btn5);
		CommentActivity c = next(player, CommentActivity.class);
		// Each bound is paired with the second just past it, so 600 still gets the first label and
		// 601 the next, and likewise 3600 and 3601 up to 31536000 and 31536001.
		int[] periods = {600, 601, 3600, 3601, 86400, 86401, 604800, 604801, 2592000, 2592001, 31536000, 31536001};
		String[] labels = {"刚刚", "10分钟前", "60分钟前", "1小时前", "24小时前", "1天前", "7天前", "1周前", "4周前", "1月前", "12月前", "1年前"};
		for (int i = 0; i < periods.length; i++) {
			assertEquals(labels[i], label(c, periods[i]));
		}
	}

	/**
	 * Takes the post screen that the previous click started, types the text and submits it.
	 */
	static PostCommentActivity post(android.app.Activity from, String text) {
		PostCommentActivity p = next(from, PostCommentActivity.class);
		type(p, R.id.content, text);
		click(p, R.id.postBtn);
		return p;
	}

	/** Waits for the service's answer and confirms the dialog that it brings. */
	static void confirm(PostCommentActivity p) {
		// A non-null returnData means the service answered; the dialog to confirm only exists
		// after that.
		waitFor(() -> p.returnData != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> p.isFinishing());
	}

	@Test
	public void postingFromTheCommentsScreenStoresItAndClosesBoth() throws Exception {
		HomeActivity home = home();
		login(home, "13800000001", "secret1");
		VideoPlayer player = film7(home);
		click(player, R.id.btn5);
		CommentActivity c = next(player, CommentActivity.class);
		click(c, R.id.commentBtn);
		PostCommentActivity p = post(c, "Lovely");
		confirm(p);
		// Posting from the comments screen closes that screen too, so opening it again reloads the
		// list.
		assertTrue(c.isFinishing());
		// The newest comment comes first and carries the logged-in user's name.
		JSONObject newest = new DataService().getComments("1007", 1).getJSONObject(0).getJSONArray("commentList").getJSONObject(0);
		assertEquals("Lovely", newest.getString("content"));
		assertEquals("Ali", newest.getString("username"));
		click(player, R.id.btn5);
		CommentActivity again = next(player, CommentActivity.class);
		// Three comments now: the two the service already held plus the new one, newest first.
		waitFor(() -> again.listItem.size() == 3);
		assertEquals("Lovely", again.listItem.get(0).get("content"));
	}

	@Test
	public void postingFromThePlayerClosesOnlyThePostScreenAndEmptyContentSendsNothing() {
		HomeActivity home = home();
		login(home, "13800000001", "secret1");
		VideoPlayer player = film7(home);
		// The static CommentActivity.c is reset so that a value left by an earlier test cannot
		// affect this one.
		CommentActivity.c = null;
		click(player, R.id.btn4);
		// Empty content shows a toast and leaves returnData null, so nothing reached the service.
		PostCommentActivity empty = post(player, "");
		assertEquals("باشتا ئىنكاسىڭىزنى يېزىڭ", ShadowToast.getTextOfLatestToast());
		assertNull(empty.returnData);
		click(player, R.id.btn4);
		PostCommentActivity p = post(player, "From the player");
		confirm(p);
	}
}
