/*
 * Base for the Robolectric tests. Each test gets a fresh StubServer, points the dataService.url
 * property at it, and records any exception that escapes a thread, failing in @After if one
 * arrived. The helpers drive screens as a user would: home builds the launcher, menu and next
 * click a row and follow the started intent, and waitFor advances the paused main looper while app
 * worker threads run in real time.
 */
package com.melrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.melrotor.atv.HomeActivity;
import com.melrotor.atv.LoginActivity;
import com.melrotor.stub.StubServer;
import com.pelrenia.weiyu.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts a fresh data service stand-in for each test and points the app's dataService.url
 * setting at it; helpers open screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;
	/** What killed a worker thread: on a device, the whole app. */
	static final List<Throwable> died = Collections.synchronizedList(new ArrayList<Throwable>());

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("dataService.url", server.url());
		died.clear();
		// A throwing worker thread does not fail the test thread by itself; recording the
		// throwable lets stopServer report it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
	}

	@After
	public void stopServer() {
		server.stop();
		// Comparing with an empty list prints every recorded throwable in the failure message.
		assertEquals(List.of(), died);
	}

	static void pause() {
		try {
			// A short real sleep gives worker threads time to finish between looper rounds.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper, its clock 50 ms on each round, until cond holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs main-looper messages due within 50 ms of simulated time, such as a handler's
			// reply, before cond is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) {
				return;
			}
			// The deadline is checked after cond, so a condition that holds on the last round
			// still passes.
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			pause();
		}
	}

	/**
	 * Waits, the main looper held still, until a worker has handed h its message what; list must
	 * still hold the rows that it shows, as many as shown.
	 */
	public static void assertRowsWaitForTheMainThread(Handler h, int what, AbsListView list, int shown) {
		long end = System.currentTimeMillis() + 10000;
		// Polls without running the looper, so the message stays queued and the list is seen
		// exactly as it stands before the handler runs.
		while (!h.hasMessages(what)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			pause();
		}
		// shown is compared with the adapter's count; e.g. a live list gives 0 while its channel
		// message is still queued.
		assertEquals(shown, list.getAdapter().getCount());
	}

	/** The launcher activity, with its categories read from the stand-in. */
	public static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Categories arrive from the server on a worker thread, so the home screen is returned
		// only once at least one is listed.
		waitFor(() -> home.category.listItem.size() > 0);
		return home;
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that from last asked for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Robolectric removes the intent it returns, so each started screen can be followed only
		// once.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", it);
		// Comparing class names lets a wrong screen fail with the name of the screen that did
		// start.
		if (!cls.getName().equals(it.getComponent().getClassName())) {
			fail("started " + it.getComponent().getClassName());
		}
		return open(cls, it);
	}

	/** Clicks the home menu row of that id (HomeActivity.init's switch). */
	public static void menu(HomeActivity home, int id) {
		// Clearing first means next() after this click sees only the intent this row starts.
		shadowOf(home).clearNextStartedActivities();
		for (int i = 0; i < home.menuList.size(); i++) {
			// Rows are found by id, not position, because the rows change with login; e.g. id 2 is
			// at index 1 when logged out.
			if (Integer.parseInt(home.menuList.get(i).get("id").toString()) == id) {
				// A null view is allowed: the menu's click listener gets only the position and id.
				home.menu.performItemClick(null, i, i);
				return;
			}
		}
		fail("no menu row " + id);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in with the stand-in's seeded user through the login screen. */
	public static void login(HomeActivity home, String phone, String pwd) {
		// Id 2 is the login row of the logged-out menu.
		menu(home, 2);
		LoginActivity login = next(home, LoginActivity.class);
		type(login, R.id.phone, phone);
		type(login, R.id.pwd, pwd);
		login.findViewById(R.id.submitBtn).performClick();
		// Only success ends the wait: it finishes the screen and stores a token. A refused login
		// does neither, so waitFor times out.
		waitFor(() -> login.isFinishing() || !(home.getSharedPreferences("user_info", 0).getString("token", "").isEmpty()));
	}

	/** A horizontal fling across the foot of v, as a finger makes it. */
	public static void fling(View v, float fromX, float toX) {
		// One second of looper time first lets posted work and animations settle before the
		// gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// The gesture runs 40 pixels above the view's bottom edge.
		float y = v.getHeight() - 40;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Two moves at one and two thirds of the way, 10 ms apart, give a gesture detector a speed
		// to read; e.g. from 250 to 50 they fall at 183.3 and 116.7.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (2 * fromX + toX) / 3, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + 2 * toX) / 3, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
		// One looper round lets the reaction to the gesture run.
		waitFor(() -> true);
	}

	/** The values of key in each row. */
	public static List<Object> column(List<? extends Map<String, Object>> rows, String key) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> r : rows) {
			out.add(r.get(key));
		}
		return out;
	}

	/** Scrolls list to its last row and reports the scroll's end to its listener. */
	public static void scrollToEnd(AbsListView list) throws Exception {
		scrollToEnd(list, 1);
	}

	/** The same, reporting the end that many times in a row, as one fling may. */
	public static void scrollToEnd(AbsListView list, int reports) throws Exception {
		// setSelection brings the last row into view, and waitFor runs layout until it is visible.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// AbsListView keeps its scroll listener in a private field; it is read by reflection and
		// told of the idle state directly.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		for (int i = 0; i < reports; i++) {
			((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** Whether every row has its downloaded image. */
	public static boolean imagesLoaded(List<? extends Map<String, Object>> rows) {
		// Map.get gives null both for a missing img key and for a null value, so both count as not
		// loaded.
		return !column(rows, "img").contains(null);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Fails with an assertion if the id is not in the layout, instead of a
		// NullPointerException from performClick.
		assertNotNull(v);
		v.performClick();
	}
}
