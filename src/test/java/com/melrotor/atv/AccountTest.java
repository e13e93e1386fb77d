/*
 * Drives the account screens end to end against the StubServer. Login and register go through the
 * real DataService calls, and results are checked in the user_info preferences and in the home
 * menu ids. Some tests call DataService directly to confirm what the server now holds. In the
 * menu, id 2 opens login, 3 edit info, 4 the password screen, 5 the guide and 6 about, and 8 logs
 * out.
 */
package com.melrotor.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.melrotor.AppTest;
import com.melrotor.data.DataService;
import com.pelrenia.weiyu.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The screens of the home menu: guide, about, login, register, edit info and password, log out. */
public class AccountTest extends AppTest {
	/**
	 * The seeded account that login() uses in the other tests.
	 */
	static final String PHONE = "13800000001", PWD = "secret1";
	/**
	 * Menu ids in order: logged out shows 1, 2, 5, 6, and logged in drops 2 and adds 0, 3, 4 and
	 * 8.
	 */
	static final List<Object> LOGGED_OUT = List.of(1, 2, 5, 6), LOGGED_IN = List.of(0, 1, 3, 4, 5, 6, 8);

	static SharedPreferences prefs(HomeActivity home) {
		return home.getSharedPreferences("user_info", 0);
	}

	static JSONObject serverLogin(String phone, String pwd) throws Exception {
		// Calls the service on the test thread, bypassing every screen, to read what the server
		// now stores for that phone.
		return new DataService().userLogin(phone, pwd).getJSONObject(0);
	}

	@Test
	public void guideFlingsBetweenItsImagesAndCloses() {
		HomeActivity home = home();
		menu(home, 5);
		GuideActivity guide = next(home, GuideActivity.class);
		// Opening the guide alone records the first-run flag in user_info.
		assertEquals("runned", prefs(home).getString("isFirstRunFlag", ""));
		// A right-to-left fling moves on to the second image and a left-to-right one goes back.
		// One more left-to-right fling on the first image closes the guide.
		fling(guide.box, 250, 50);
		assertEquals(View.VISIBLE, guide.g2.getVisibility());
		assertEquals(View.INVISIBLE, guide.g1.getVisibility());
		fling(guide.box, 50, 250);
		assertEquals(View.VISIBLE, guide.g1.getVisibility());
		assertFalse(guide.isFinishing());
		fling(guide.box, 50, 250);
		assertTrue(guide.isFinishing());
		// A fresh guide reaches its third image after two forward flings, and tapping that image
		// also closes it.
		GuideActivity again = open(GuideActivity.class, null);
		fling(again.box, 250, 50);
		fling(again.box, 250, 50);
		assertEquals(View.VISIBLE, again.g3.getVisibility());
		again.g3.performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void aboutOpensAndBackCloses() {
		HomeActivity home = home();
		menu(home, 6);
		AboutActivity about = next(home, AboutActivity.class);
		click(about, R.id.backBtn);
		assertTrue(about.isFinishing());
	}

	@Test
	public void loginStoresTheAccountAndTurnsTheMenu() {
		HomeActivity home = home();
		assertEquals(LOGGED_OUT, column(home.menuList, "id"));
		login(home, PHONE, PWD);
		SharedPreferences p = prefs(home);
		// Token, name, phone and age come from the service's reply; pwd is the typed password.
		assertEquals("100001", p.getString("token", ""));
		assertEquals("Ali", p.getString("name", ""));
		assertEquals(PHONE, p.getString("phone", ""));
		assertEquals(PWD, p.getString("pwd", ""));
		assertEquals("30", p.getString("age", ""));
		assertEquals(LOGGED_IN, column(home.menuList, "id"));
		// The adapter count matching the list shows the menu view itself was refreshed, not only
		// its data.
		assertEquals(LOGGED_IN.size(), home.menu.getAdapter().getCount());
	}

	@Test
	public void wrongPasswordOrEmptyFieldLogsNobodyIn() {
		HomeActivity home = home();
		menu(home, 2);
		LoginActivity login = next(home, LoginActivity.class);
		type(login, R.id.phone, PHONE);
		// With the password empty, doLogin shows its toast and sends nothing, so returnData stays
		// null.
		click(login, R.id.submitBtn);
		assertEquals("يان تېلېفون نومۇرى ۋە مەخپىي نومۇرنى كىرگۈزۈڭ", ShadowToast.getTextOfLatestToast());
		assertNull(login.returnData);
		type(login, R.id.pwd, "wrong");
		click(login, R.id.submitBtn);
		// A wrong password gets the 200 reply, so the screen stays open and no token is stored.
		waitFor(() -> "كىرىش مەغلۇپ بولدى، يان تېلېفون نومۇرى ۋە مەخپىي نومۇرنى تەكشۈرۈڭ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", prefs(home).getString("token", ""));
		assertEquals(LOGGED_OUT, column(home.menuList, "id"));
	}

	/**
	 * Fills every field and waits for the reply; the sex value, with a plus, a space and a percent
	 * sign, is later read back from the server unchanged.
	 */
	static RegisterActivity register(LoginActivity login, String phone) {
		click(login, R.id.registerBtn);
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.userName, "Nur");
		type(reg, R.id.rPhone, phone);
		type(reg, R.id.rPwd, "pw2");
		type(reg, R.id.rAge, "21");
		type(reg, R.id.rGender, "a+b 100%");
		click(reg, R.id.submit);
		// returnData alone only shows the worker finished; the toast shows the handler has also
		// run.
		waitFor(() -> reg.returnData != null && ShadowToast.getLatestToast() != null);
		return reg;
	}

	@Test
	public void registerANewPhoneThenLogInWithIt() throws Exception {
		HomeActivity home = home();
		menu(home, 2);
		LoginActivity login = next(home, LoginActivity.class);
		RegisterActivity reg = register(login, "13900000002");
		assertTrue(reg.isFinishing());
		JSONObject user = serverLogin("13900000002", "pw2");
		assertEquals(100, user.getInt("returnCode"));
		assertEquals("Nur", user.getString("nickName"));
		assertEquals("a+b 100%", user.getString("sex"));
		// Clearing toasts makes the next wait depend on the new reply's toast, not the earlier
		// success toast.
		ShadowToast.reset();
		// Registering the seeded phone again is refused, and that register screen stays open.
		RegisterActivity taken = register(login, PHONE);
		assertFalse(taken.isFinishing());
		assertEquals("رويخەتتىن ئۆتۈش مەغلۇپ بولدى", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithAnEmptyFieldSendsNothing() {
		HomeActivity home = home();
		menu(home, 2);
		LoginActivity login = next(home, LoginActivity.class);
		click(login, R.id.registerBtn);
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.userName, "Nur");
		// Only the name is filled, so the empty-field toast appears and no request is made.
		click(reg, R.id.submit);
		assertEquals("ھەممە ئۇچۇرنى تولدۇرۇڭ", ShadowToast.getTextOfLatestToast());
		assertNull(reg.returnData);
	}

	@Test
	public void editInfoShowsSendsAndStoresTheFields() throws Exception {
		HomeActivity home = home();
		login(home, PHONE, PWD);
		menu(home, 3);
		EditInfoActivity edit = next(home, EditInfoActivity.class);
		// The edit screen is filled from user_info, which login wrote from the reply.
		assertEquals("Ali", ((EditText) edit.findViewById(R.id.rName)).getText().toString());
		assertEquals("male", ((EditText) edit.findViewById(R.id.rGender)).getText().toString());
		type(edit, R.id.rName, "Alim");
		type(edit, R.id.rAge, "31");
		click(edit, R.id.submit);
		waitFor(() -> edit.returnData != null && ShadowToast.getLatestToast() != null);
		assertEquals("ئۆزگەرتىش غەلبىلىك بولدى", ShadowToast.getTextOfLatestToast());
		assertEquals("Alim", prefs(home).getString("name", ""));
		// Logging in again shows the server kept the new name and age, not just the local copy.
		JSONObject user = serverLogin(PHONE, PWD);
		assertEquals("Alim", user.getString("nickName"));
		assertEquals("31", user.getString("age"));
	}

	@Test
	public void editInfoWithATokenTheServiceDoesNotKnowFails() {
		HomeActivity home = home();
		// The service holds no account for this token, so the edit is refused with the failure
		// toast.
		prefs(home).edit().putString("token", "999").commit();
		EditInfoActivity edit = open(EditInfoActivity.class, null);
		click(edit, R.id.submit);
		waitFor(() -> edit.returnData != null && ShadowToast.getLatestToast() != null);
		assertEquals("ئۆزگەرتىش مەغلۇپ بولدى", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editPasswordChecksBothFieldsThenChangesIt() throws Exception {
		HomeActivity home = home();
		login(home, PHONE, PWD);
		menu(home, 4);
		EditPwdActivity edit = next(home, EditPwdActivity.class);
		type(edit, R.id.rPwd0, "nope");
		type(edit, R.id.rPwd1, "new1");
		type(edit, R.id.rPwd2, "new1");
		// A wrong old password and then a mismatched repeat are both refused before any request,
		// so returnData stays null.
		click(edit, R.id.submit);
		assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.rPwd0, PWD);
		type(edit, R.id.rPwd2, "new2");
		click(edit, R.id.submit);
		assertEquals("ئىككى قېتىم كىرگۈزگەن مەخپىي نومۇرىڭىز ئوخشىمىدى", ShadowToast.getTextOfLatestToast());
		assertNull(edit.returnData);
		type(edit, R.id.rPwd2, "new1");
		click(edit, R.id.submit);
		// Success is seen once the new password is stored in user_info.
		waitFor(() -> edit.returnData != null && "new1".equals(prefs(home).getString("pwd", "")));
		// The server now accepts the new password (100) and refuses the old one (200).
		assertEquals(100, serverLogin(PHONE, "new1").getInt("returnCode"));
		assertEquals(200, serverLogin(PHONE, PWD).getInt("returnCode"));
	}

	@Test
	public void logOutClearsTheAccountAndTurnsTheMenuBack() {
		HomeActivity home = home();
		login(home, PHONE, PWD);
		// Id 8 logs out at once, without opening a screen, clearing token and name.
		menu(home, 8);
		assertEquals("", prefs(home).getString("token", ""));
		assertEquals("", prefs(home).getString("name", ""));
		assertEquals(LOGGED_OUT, column(home.menuList, "id"));
	}

	@Test
	public void aTokenCountsOnlyPastTwoCharactersAndWeiboHidesThePasswordRow() {
		HomeActivity home = home();
		prefs(home).edit().putString("token", "12").commit();
		home.setMenuList();
		assertFalse(home.isLogin);
		prefs(home).edit().putString("token", "123").putString("weibo", "abc").commit();
		home.setMenuList();
		assertTrue(home.isLogin);
		assertEquals(List.of(0, 1, 3, 5, 6, 8), column(home.menuList, "id"));
	}
}
