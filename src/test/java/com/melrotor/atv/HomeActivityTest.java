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
import com.pelrenia.weiyu.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

	@Test
	public void startListsTheCategoriesWithTheirDownloadedLogos() {
		HomeActivity home = home();
		assertEquals(List.of("Films", "Music", "Live TV", "Web TV"), column(home.category.listItem, "text"));
		waitFor(() -> !column(home.category.listItem, "icon").contains(null));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "huyuwang/menu/330.png").exists());
		assertEquals(4, home.cate.getAdapter().getCount());
	}

	@Test
	public void firstRunMakesTheFolderTheTableAndOpensTheGuideOnce() {
		HomeActivity home = home();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "huyuwang").isDirectory());
		assertTrue(new DBHelper(home).isTableExist("favorite"));
		next(home, GuideActivity.class);
		HomeActivity again = home();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	static boolean menuShown(HomeActivity home) throws Exception {
		Field f = HomeActivity.class.getDeclaredField("isMenuShow");
		f.setAccessible(true);
		return (Boolean) f.get(home);
	}

	@Test
	public void sideMenuOpensByButtonOrLeftFlingAndClosesByRightFling() throws Exception {
		HomeActivity home = home();
		assertEquals(List.of(1, 2, 5, 6), column(home.menuList, "id"));
		home.findViewById(R.id.menuBtn).performClick();
		assertTrue(menuShown(home));
		assertNotNull(home.homeCateBox.getAnimation());
		fling(home.homeBox, 50, 250);
		assertFalse(menuShown(home));
		fling(home.homeBox, 250, 50);
		assertTrue(menuShown(home));
	}

	@Test
	public void categoryRowsOpenTheScreenOfTheirType() {
		HomeActivity home = home();
		Class<?>[] expected = {VodActivity.class, null, StreamActivity.class, WebActivity.class};
		for (int i : new int[]{0, 2, 3}) {
			home.cate.performItemClick(home.cate.getChildAt(i), i, i);
			Intent it = shadowOf(home).getNextStartedActivity();
			assertEquals(expected[i].getName(), it.getComponent().getClassName());
			assertEquals(home.category.listItem.get(i).get("id"), it.getStringExtra("catId"));
			assertEquals(home.category.listItem.get(i).get("text"), it.getStringExtra("title"));
			assertEquals(String.valueOf(i), it.getStringExtra("position"));
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		HomeActivity home = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}
}
