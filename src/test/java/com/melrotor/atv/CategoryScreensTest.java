/*
 * Covers the category screens opened from the home list: row 0 opens VodActivity, row 2
 * StreamActivity and row 3 WebActivity. Each test builds the home screen, clicks a category,
 * follows the started intent, then waits on the screen's lists while its worker threads fetch
 * pages and images from the StubServer. Images are cached under huyuwang/temp on external storage.
 * Some tests prepare that folder first, to check that a cached file is used or that a failed write
 * leaves only that row without an image.
 */
package com.melrotor.atv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrotor.AppTest;
import com.melrotor.adaters.GalleryAdapter;
import com.pelrenia.weiyu.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The category screens: on-demand videos, live channels and the web channel, with their side menus. */
public class CategoryScreensTest extends AppTest {
	/**
	 * The exact info text the live screen shows for the third channel, compared as given.
	 */
	static final String NO_PROGRAMME_LIST = "\u06cb\u0627\u0642\u062a\u0649\u0646\u0686\u06d5 \u067e\u0631\u0648\u06af\u0631\u0627\u0645\u0645\u0627 \u0626\u06c7\u0686\u06c7\u0631\u0649 \u064a\u0648\u0642";

	/** Opens a category from the home list. */
	public static <T extends Activity> T category(HomeActivity home, int row, Class<T> cls) {
		// Consumes one pending started intent, such as one left by an earlier click, so next()
		// reads the intent this click starts.
		shadowOf(home).getNextStartedActivity();
		// Passes the row's child view as the clicked view, as a real tap would.
		home.cate.performItemClick(home.cate.getChildAt(row), row, row);
		return next(home, cls);
	}

	public static VodActivity films(HomeActivity home) {
		VodActivity vod = category(home, 0, VodActivity.class);
		// Page one is split into six gallery items and six grid items. Waiting also for every
		// image and for refreshing to clear keeps later steps from racing the loader.
		waitFor(() -> vod.galleryList.size() == 6 && vod.listItem.size() == 6 && imagesLoaded(vod.listItem)
				&& imagesLoaded(vod.galleryList) && !vod.refreshing);
		return vod;
	}

	static void assertOpens(Activity from, String aid, String title, String pic) {
		// The player gets the item's aid and title, a stream URL ending in /video/<aid>.mp4 and a
		// picture URL ending in its png name.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), it.getComponent().getClassName());
		assertEquals(aid, it.getStringExtra("aid"));
		assertEquals(title, it.getStringExtra("title"));
		// e.g. aid 1007 must give a stream URL ending in /video/1007.mp4.
		assertTrue(it.getStringExtra("streamUrl").endsWith("/video/" + aid + ".mp4"));
		assertTrue(it.getStringExtra("pic").endsWith(pic + ".png"));
	}

	@Test
	public void onDemandShowsTheGalleryAndTheRestOfPageOneWithCachedImages() throws Exception {
		// A 3-pixel image written at the cache path for aid 1007 must be used in place of a
		// download.
		File cached = new File(Environment.getExternalStorageDirectory(), "huyuwang/temp/1007.jpg");
		cached.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", cached);
		VodActivity vod = films(home());
		assertEquals(List.of("Film 1", "Film 2", "Film 3", "Film 4", "Film 5", "Film 6"), column(vod.galleryList, "title"));
		assertEquals(List.of("Film 7", "Film 8", "Film 9", "Film 10", "Film 11", "Film 12"), column(vod.listItem, "title"));
		assertEquals(3, ((Bitmap) vod.listItem.get(0).get("img")).getWidth());
		// The next row, 1008, is downloaded at 64 pixels wide and saved into the cache under its
		// aid.
		assertEquals(64, ((Bitmap) vod.listItem.get(1).get("img")).getWidth());
		assertTrue(new File(cached.getParentFile(), "1008.jpg").exists());
		// The gallery title view shows the first gallery item once the gallery has selected it.
		waitFor(() -> "Film 1".equals(((TextView) vod.findViewById(R.id.galleryTitle)).getText().toString()));
		// Grid position 0 is the first grid item, Film 7, not the first gallery item.
		vod.gridView.performItemClick(null, 0, 0);
		assertOpens(vod, "1007", "Film 7", "red");
		Gallery gallery = (Gallery) vod.findViewById(R.id.gallery);
		// The gallery adapter repeats its six items, so position 301 opens item 301 % 6 = 1, Film
		// 2.
		gallery.performItemClick(null, 301, 301);
		assertOpens(vod, "1002", "Film 2", "blue");
	}

	@Test
	public void scrollingLoadsThePagesUntilAllAreReadAndRefreshStartsAgain() throws Exception {
		HomeActivity home = home();
		VodActivity vod = films(home);
		// Page one gives 6 grid rows; the next end-of-scroll adds 12 for 18, and the one after
		// adds only 6 for 24. The following scroll finds nothing, sets allRead and shows a toast
		// without adding rows.
		scrollToEnd(vod.gridView);
		waitFor(() -> vod.listItem.size() == 18 && !vod.refreshing);
		scrollToEnd(vod.gridView);
		waitFor(() -> vod.listItem.size() == 24 && !vod.refreshing);
		assertEquals("Classic film 2", vod.listItem.get(23).get("title"));
		scrollToEnd(vod.gridView);
		waitFor(() -> vod.allRead);
		assertEquals("ھەممىسىنى ئوقۇدى", ShadowToast.getTextOfLatestToast());
		assertEquals(24, vod.listItem.size());
		// Refresh reloads page one into both lists, after which gridPage is 2; the home screen's
		// four categories are untouched.
		click(vod, R.id.refreshBtn);
		waitFor(() -> vod.gridPage == 2 && vod.listItem.size() == 6 && vod.galleryList.size() == 6 && !vod.refreshing);
		assertEquals(4, home.category.listItem.size());
		// Scrolling loads page two again after refresh, so allRead no longer blocks loading.
		scrollToEnd(vod.gridView);
		waitFor(() -> vod.listItem.size() == 18);
		click(vod, R.id.refreshBtn);
		waitFor(() -> vod.listItem.size() == 6 && imagesLoaded(vod.listItem) && !vod.refreshing);
	}

	@Test
	public void anImageThatCannotBeStoredIsLeftUnsetAndTheRestLoad() throws Exception {
		File temp = new File(Environment.getExternalStorageDirectory(), "huyuwang/temp");
		temp.mkdirs();
		// A symbolic link into a missing folder makes writing 1008.jpg fail. Row 1 keeps a null
		// img, while rows 2 to 5 and the gallery still load.
		Files.createSymbolicLink(new File(temp, "1008.jpg").toPath(), new File(temp, "gone/1008.jpg").toPath());
		VodActivity vod = category(home(), 0, VodActivity.class);
		waitFor(() -> vod.listItem.size() == 6 && imagesLoaded(vod.listItem.subList(2, 6)) && imagesLoaded(vod.galleryList));
		assertNull(vod.listItem.get(1).get("img"));
	}

	@Test
	public void emptyCategoriesEndTheirLoadingAndTheirRefreshAndGalleryDoNothing() {
		home();
		// Category 999 has no items on the server; the same intent opens both a live and an
		// on-demand screen.
		Intent it = new Intent().putExtra("catId", "999").putExtra("title", "None").putExtra("position", "1");
		StreamActivity live = open(StreamActivity.class, it);
		// The loading dialog closes even when no channels arrive.
		waitFor(() -> !live.dialog.pd.isShowing());
		assertEquals(0, live.listItem.size());
		VodActivity vod = open(VodActivity.class, it);
		waitFor(() -> vod.allRead);
		// On an empty list, refresh and a gallery click start nothing, and the screen ends
		// read-all and not refreshing.
		click(vod, R.id.refreshBtn);
		shadowOf(vod).clearNextStartedActivities();
		((Gallery) vod.findViewById(R.id.gallery)).performItemClick(null, 300, 300);
		assertNull(shadowOf(vod).getNextStartedActivity());
		waitFor(() -> vod.allRead && !vod.refreshing);
		assertEquals(0, vod.listItem.size());
	}

	/** The side menu slides in and out, and its current row is marked and opens nothing. */
	static void assertSideMenu(Activity screen, View touched, View menuBox, int current) {
		// A left-to-right fling shows the menu box, a right-to-left one hides it, and the close
		// button hides it too.
		fling(touched, 50, 250);
		assertEquals(View.VISIBLE, menuBox.getVisibility());
		fling(touched, 250, 50);
		assertEquals(View.INVISIBLE, menuBox.getVisibility());
		fling(touched, 50, 250);
		click(screen, R.id.closeBtn);
		assertEquals(View.INVISIBLE, menuBox.getVisibility());
		ListView menu = (ListView) screen.findViewById(R.id.vodMenuList);
		// The side menu lists the same four categories as the home screen.
		assertEquals(4, menu.getAdapter().getCount());
		shadowOf(screen).clearNextStartedActivities();
		// Clicking the row of the current category starts nothing.
		menu.performItemClick(null, current, current);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	static void assertRowMarked(Activity screen, int row) {
		ListView menu = (ListView) screen.findViewById(R.id.vodMenuList);
		// The current row gets the vod_menu_bg background; waitFor is needed because row views
		// exist only after layout.
		waitFor(() -> menu.getChildAt(row).getBackground() != null
				&& shadowOf(menu.getChildAt(row).getBackground()).getCreatedFromResId() == R.drawable.vod_menu_bg);
	}

	/** The menu row opens the screen of its category's type, in place of this one. */
	static void assertMenuOpens(Activity screen, int row, Class<?> rowScreen) {
		((ListView) screen.findViewById(R.id.vodMenuList)).performItemClick(null, row, row);
		// The new screen gets the row number as its position string, and this screen finishes.
		Intent it = shadowOf(screen).getNextStartedActivity();
		assertEquals(rowScreen.getName(), it.getComponent().getClassName());
		assertEquals(String.valueOf(row), it.getStringExtra("position"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void onDemandSideMenuSwitchesCategory() {
		VodActivity vod = films(home());
		assertRowMarked(vod, 0);
		assertSideMenu(vod, vod.findViewById(R.id.homeBox), vod.findViewById(R.id.menuBox), 0);
		// Row 2 is a live category and row 3 the web one, so each opens its own type's screen.
		assertMenuOpens(vod, 2, StreamActivity.class);
		assertMenuOpens(vod, 3, WebActivity.class);
	}

	@Test
	public void liveListsTheChannelsWithTheProgrammeOnNow() {
		StreamActivity live = category(home(), 2, StreamActivity.class);
		// Message 7 is still queued for the main thread while the channel list shows no rows.
		assertRowsWaitForTheMainThread(live.handler, 7, live.streamList, 0);
		// Each channel's info first reads stream_item_reading and changes once its programmes
		// arrive, so the wait holds until the third row has changed.
		waitFor(() -> live.listItem.size() == 3 && !live.listItem.get(2).get("info").equals(live.getString(R.string.stream_item_reading)));
		assertEquals(List.of("Channel One", "Channel Two", "Channel Three"), column(live.listItem, "title"));
		// The programme depends on the time of day, so any of the server's programme names is
		// accepted.
		assertTrue(List.of("Night music", "Morning news", "Midday film", "Evening news", "Late drama").contains(live.listItem.get(0).get("info")));
		assertTrue(live.listItem.get(0).get("time").toString().matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		assertEquals(NO_PROGRAMME_LIST, live.listItem.get(2).get("info"));
		live.streamList.performItemClick(null, 0, 0);
		Intent it = shadowOf(live).getNextStartedActivity();
		assertEquals(1, it.getIntExtra("isLive", 0));
		// A live URL is the server URL with rtmp in place of http and /live/2001_800k in place of
		// /dataService for the first channel, 2001.
		assertEquals(server.url().replace("http:", "rtmp:").replace("/dataService", "/live/2001_800k"), it.getStringExtra("streamUrl"));
	}

	@Test
	public void liveSideMenuSwitchesCategory() {
		StreamActivity live = category(home(), 2, StreamActivity.class);
		waitFor(() -> live.listItem.size() == 3);
		assertRowMarked(live, 2);
		assertSideMenu(live, live.streamList, live.findViewById(R.id.menuBox), 2);
		assertMenuOpens(live, 0, VodActivity.class);
		assertMenuOpens(live, 3, WebActivity.class);
	}

	@Test
	public void webLoadsItsPageBlanksItOnPauseAndHandsDownloadsOn() {
		HomeActivity home = home();
		shadowOf(home).getNextStartedActivity();
		home.cate.performItemClick(home.cate.getChildAt(3), 3, 3);
		// The controller is kept so the same activity can be paused and resumed.
		ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		WebActivity web = c.get();
		assertEquals("Web TV", ((TextView) web.findViewById(R.id.title)).getText().toString());
		ShadowWebView page = shadowOf(web.webview);
		// The page loaded on setup is webUrl.
		assertEquals(web.webUrl, page.getLastLoadedUrl());
		// Calling the installed chrome client directly checks ProgressWebView's bar: 40 shows it
		// at level 40, and 100 hides it.
		page.getWebChromeClient().onProgressChanged(web.webview, 40);
		assertEquals(View.VISIBLE, web.webview.progressbar.getVisibility());
		assertEquals(40, web.webview.progressbar.getProgress());
		page.getWebChromeClient().onProgressChanged(web.webview, 100);
		assertEquals(View.GONE, web.webview.progressbar.getVisibility());
		String loaded = page.getLastLoadedUrl();
		// Pausing loads about:blank, and resuming loads the earlier page again.
		c.pause();
		assertEquals("about:blank", page.getLastLoadedUrl());
		c.resume();
		assertEquals(loaded, page.getLastLoadedUrl());
		// A download is handed to the system as an ACTION_VIEW intent on its URL.
		page.getDownloadListener().onDownloadStart("http://127.0.0.1/app.apk", "", "", "", 1);
		Intent it = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://127.0.0.1/app.apk", it.getDataString());
		click(web, R.id.backBtn);
		assertTrue(web.isFinishing());
	}

	@Test
	public void webSideMenuSwitchesCategory() {
		WebActivity web = category(home(), 3, WebActivity.class);
		assertSideMenu(web, web.findViewById(R.id.homeBox), web.findViewById(R.id.menuBox), 3);
		assertMenuOpens(web, 2, StreamActivity.class);
	}

	@Test
	public void theProgrammeOnNowIsTheOneWhoseSpanHoldsNow() throws Exception {
		StreamActivity live = category(home(), 2, StreamActivity.class);
		long now = System.currentTimeMillis() / 1000;
		JSONArray list = new JSONArray();
		String[] names = {"past", "now", "next"};
		for (int i = 0; i < 3; i++) {
			// Times are in seconds: past ran from 90 to 30 minutes ago, now runs from 30 minutes
			// ago to 30 minutes ahead, and next starts then.
			list.put(new JSONObject().put("program", names[i]).put("startTime", now + (i - 1) * 3600 - 1800).put("endTime", now + i * 3600 - 1800));
		}
		String[] info = live.getNowProgramInfo(list);
		assertEquals("now", info[0]);
		// The span is two-digit hours and minutes for start and end.
		assertTrue(info[1].matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		// With the current programme removed, no span holds now, so the result is a fixed text and
		// an empty time.
		list.remove(1);
		info = live.getNowProgramInfo(list);
		assertEquals("\u0646\u06c6\u06cb\u06d5\u062a\u062a\u0649\u0643\u0649 \u067e\u0631\u0648\u06af\u0631\u0627\u0645\u0645\u0627 \u0626\u06c7\u0686\u06c7\u0631\u0649 \u064a\u0648\u0642", info[0]);
		assertEquals("", info[1]);
	}

	@Test
	public void gridImagesTakeTwoColumnsAndTheGalleryWrapsAround() {
		VodActivity vod = films(home());
		// On a 720-pixel screen each grid image is 345 by 230: two columns of 345 leave 30 pixels,
		// and 230 is two thirds of 345.
		vod.sWidth = 720;
		assertArrayEquals(new int[]{345, 230}, vod.getSize());
		List<HashMap<String, Object>> three = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 3; i++) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("img", Bitmap.createBitmap(i + 1, 1, Bitmap.Config.ARGB_8888));
			three.add(m);
		}
		GalleryAdapter adapter = new GalleryAdapter(vod, three, new int[]{0, 200});
		// The adapter reports Integer.MAX_VALUE items so the gallery can keep scrolling; position
		// 7 shows item 7 % 3 = 1.
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		ImageView v = (ImageView) adapter.getView(7, null, null);
		assertSame(three.get(1).get("img"), ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap());
		// The given height of 200 yields a width of 300, one and a half times as much.
		assertEquals(300, v.getLayoutParams().width);
		// With no items, getView still returns an image view, only without a drawable.
		assertNull(((ImageView) new GalleryAdapter(vod, new ArrayList<HashMap<String, Object>>(), new int[]{0, 200}).getView(5, null, null)).getDrawable());
	}
}
