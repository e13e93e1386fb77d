/*
 * Drives HomeActivity under Robolectric to check the start screen. It covers the category list and
 * the logos it downloads into external storage, the first-run setup, the side menu, moving to each
 * category's screen, and the double back press that exits. Each test gets its activity from home()
 * and reads the state the activity exposes in fields; one private flag is read by reflection. Work
 * done in the background, such as the logo downloads, is polled with waitFor and never assumed
 * finished.
 */
package com.melrotor.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.melrotor.AppTest;
import com.melrotor.utils.DBHelper;
import com.melrotor.utils.FileUtils;
import com.pelrenia.weiyu.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

	@Test
	public void startListsTheCategoriesWithTheirDownloadedLogos() {
		HomeActivity home = home();
		// The four titles come in this order, so row positions 0 to 3 in the navigation test map
		// to these names.
		assertEquals(List.of("Films", "Music", "Live TV", "Web TV"), column(home.category.listItem, "text"));
		// Logos load asynchronously, so rows start with null icons and the list is polled until
		// every row has one.
		waitFor(() -> !column(home.category.listItem, "icon").contains(null));
		// The downloaded logo must also be on disk under huyuwang/menu, not only set on the row.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "huyuwang/menu/330.png").exists());
		assertEquals(4, home.cate.getAdapter().getCount());
	}

	@Test
	public void logosThatCannotBeStoredAreLeftUnsetAndAPartialDownloadIsDropped() throws Exception {
		// A plain file is created where the menu folder should be, so the logo writes cannot make
		// that folder and every store fails.
		File menu = new File(Environment.getExternalStorageDirectory(), "huyuwang/menu");
		menu.getParentFile().mkdirs();
		menu.createNewFile();
		HomeActivity home = home();
		// downLoadFinish is awaited instead of the icons, because when storing fails the icons
		// stay null and never change.
		waitFor(() -> home.category.downLoadFinish);
		assertEquals(Arrays.asList(null, null, null, null), column(home.category.listItem, "icon"));
		// The stream gives 2000 zero bytes and then throws on every read, so the copy fails
		// partway after some data is written.
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[2000]), new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		// A failed copy returns null, and the partly written file must not be left behind.
		assertNull(new FileUtils().write2SDFromInput("huyuwang/temp/", "1.jpg", broken));
		assertFalse(new FileUtils().isFileExist("huyuwang/temp/1.jpg"));
	}

	@Test
	public void firstRunMakesTheFolderTheTableAndOpensTheGuideOnce() {
		HomeActivity home = home();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "huyuwang").isDirectory());
		assertTrue(new DBHelper(home).isTableExist("favorite"));
		// The guide opens on the first start only; a null next started activity for the second
		// HomeActivity shows it was not launched again.
		next(home, GuideActivity.class);
		HomeActivity again = home();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/**
	 * isMenuShow is private, so it is read by reflection; renaming that field makes this throw
	 * NoSuchFieldException.
	 */
	static boolean menuShown(HomeActivity home) throws Exception {
		Field f = HomeActivity.class.getDeclaredField("isMenuShow");
		f.setAccessible(true);
		return (Boolean) f.get(home);
	}

	@Test
	public void sideMenuOpensByButtonOrLeftFlingAndClosesByRightFling() throws Exception {
		HomeActivity home = home();
		// The side menu holds four entries whose ids skip 3 and 4.
		assertEquals(List.of(1, 2, 5, 6), column(home.menuList, "id"));
		home.findViewById(R.id.menuBtn).performClick();
		assertTrue(menuShown(home));
		// A pending animation on homeCateBox shows the category box moves when the menu opens.
		assertNotNull(home.homeCateBox.getAnimation());
		// Going from 50 to 250 is a rightward fling, which closes the menu; the reverse, a
		// leftward fling, opens it again.
		fling(home.homeBox, 50, 250);
		assertFalse(menuShown(home));
		fling(home.homeBox, 250, 50);
		assertTrue(menuShown(home));
	}

	@Test
	public void categoryRowsOpenTheScreenOfTheirType() {
		HomeActivity home = home();
		// The array is indexed by row position; row 1 has no screen of its own, so the loop skips
		// it and its entry stays null.
		Class<?>[] expected = {VodActivity.class, null, StreamActivity.class, WebActivity.class};
		for (int i : new int[]{0, 2, 3}) {
			home.cate.performItemClick(home.cate.getChildAt(i), i, i);
			Intent it = shadowOf(home).getNextStartedActivity();
			assertEquals(expected[i].getName(), it.getComponent().getClassName());
			// Each intent carries the row's id and text and its position as a string, so row 2
			// gives "2".
			assertEquals(home.category.listItem.get(i).get("id"), it.getStringExtra("catId"));
			assertEquals(home.category.listItem.get(i).get("text"), it.getStringExtra("title"));
			assertEquals(String.valueOf(i), it.getStringExtra("position"));
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		HomeActivity home = home();
		// The same ACTION_DOWN event is sent twice in a row, well inside the two-second window.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		// The first press only shows a toast and keeps the activity running.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}
}
