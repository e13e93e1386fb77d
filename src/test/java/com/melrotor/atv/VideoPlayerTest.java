/*
 * Exercises VideoPlayer for on-demand films and live streams under Robolectric. On-demand playback
 * runs through Video.video's view, whose shadow lets the test set a duration and fire the
 * prepared, completion and buffering callbacks by hand. Live playback runs through Vitamio's
 * VideoView, with Stream.video holding the progress dialog. Controls are driven by real touch
 * events: drags on the progress and volume bars, and taps on the picture sent through the
 * activity. Video, Player and VideoPlayer keep static instances across tests, so the playing flag
 * is cleared after each one.
 */
package com.melrotor.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrotor.AppTest;
import com.melrotor.video.MyVideoView;
import com.melrotor.video.Player;
import com.melrotor.video.Stream;
import com.melrotor.video.Video;
import com.pelrenia.weiyu.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The player: on-demand and live playback, its controls and its left bar. */
public class VideoPlayerTest extends AppTest {

	@After
	public void stopProgressPolling() {
		// Video.video is static and outlives the test; clearing isPlaying stops its progress
		// polling so the next test starts quiet.
		if (Video.video != null) {
			Video.video.isPlaying = false;
		}
	}

	/**
	 * Opens the first item of the films grid; the tests here expect it to be Film 7 with aid 1007.
	 */
	static VideoPlayer onDemand(HomeActivity home) {
		VodActivity vod = CategoryScreensTest.films(home);
		vod.gridView.performItemClick(null, 0, 0);
		return next(vod, VideoPlayer.class);
	}

	/**
	 * Fakes preparation: the shadow view gets a 60000 ms duration and streamUrl a media entry, so
	 * setDataSource succeeds, and then the view's prepared listener is called directly.
	 */
	static MediaPlayer prepared(VideoPlayer player) {
		ShadowVideoView video = shadowOf(Video.video.videoView);
		video.setDuration(60000);
		MediaPlayer mp = new MediaPlayer();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.streamUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
		try {
			mp.setDataSource(player.streamUrl);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		video.getOnPreparedListener().onPrepared(mp);
		waitFor(() -> true);
		return mp;
	}

	/**
	 * Returns the resource id of the drawable shown by an ImageView in the static VideoPlayer.v,
	 * to compare with R.drawable ids.
	 */
	static int icon(int id) {
		return shadowOf(((ImageView) VideoPlayer.v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sends down, move and up at one x, at the bar's vertical middle and with one timestamp, so
	 * the bar sees a single press at x; an x outside 0..width tests clamping.
	 */
	static void drag(View bar, float x) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2, 0));
		}
	}

	/** Touches the picture away from the bars, through the activity as a finger would. */
	static void tap(VideoPlayer player, long at) {
		View root = player.getWindow().getDecorView();
		float x = root.getWidth() * 0.75f, y = root.getHeight() * 0.45f;
		player.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 10 ms after the down, making a short tap rather than a press.
		player.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Idles a second first so this pair is not joined to an earlier tap, then taps twice 100 ms
	 * apart.
	 */
	static void doubleTap(VideoPlayer player) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		tap(player, t);
		tap(player, t + 100);
		waitFor(() -> true);
	}

	@Test
	public void onDemandPlaysOnceThePictureIsPreparedAndClosesAtTheEnd() throws Exception {
		VideoPlayer player = onDemand(home());
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// At full volume the volume handle sits at the right end of its bar, checked below as bar
		// width minus handle width.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		assertEquals("Film 7", ((TextView) player.findViewById(R.id.playerTitle)).getText().toString());
		// The progress dialog stays up until the picture is prepared.
		assertTrue(player.dialog.pd.isShowing());
		MediaPlayer mp = prepared(player);
		assertFalse(player.dialog.pd.isShowing());
		assertTrue(Video.video.videoView.isPlaying());
		View handle = player.findViewById(R.id.ctrlvHandler);
		assertEquals(player.findViewById(R.id.ctrlvProOutBox).getWidth() - handle.getWidth(), handle.getLeft());
		Video.video.videoView.seekTo(30000);
		TextView time = (TextView) player.findViewById(R.id.ctrlTime);
		// At 30 s of 60 the time reads 00:30 and the total 01:00, and the played part of the bar
		// must be wider than 100.
		waitFor(() -> "00:30 / ".equals(time.getText().toString()));
		assertEquals("01:00", ((TextView) player.findViewById(R.id.ctrlTimeAll)).getText().toString());
		assertTrue(player.findViewById(R.id.ctrlProBg1).getLayoutParams().width > 100);
		// MediaPlayer keeps its buffering listener in a private field, read by reflection to send
		// a 40 percent update, which the dialog message must then show.
		java.lang.reflect.Field buffering = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
		buffering.setAccessible(true);
		((MediaPlayer.OnBufferingUpdateListener) buffering.get(mp)).onBufferingUpdate(mp, 40);
		assertEquals(" 40% قاچىلاۋاتىدۇ", shadowOf(player.dialog.pd).getMessage().toString());
		// Completion finishes the player; a second player is then closed with back.
		shadowOf(Video.video.videoView).getOnCompletionListener().onCompletion(mp);
		assertTrue(player.isFinishing());
		VideoPlayer again = onDemand(home());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void controlsPauseSeekSetTheVolumeShowTheBarsAndSwitchSize() throws Exception {
		VideoPlayer player = onDemand(home());
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// Volume is set to 7 before preparing, to show that preparing leaves it unchanged.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		MediaPlayer mp = prepared(player);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(player, R.id.ctrlPlayBox);
		assertFalse(Video.video.videoView.isPlaying());
		assertEquals(R.drawable.player_ctrl_play, icon(R.id.ctrlPlay));
		assertEquals(View.VISIBLE, player.findViewById(R.id.centerBtn).getVisibility());
		click(player, R.id.ctrlPlayBox);
		assertTrue(Video.video.videoView.isPlaying());
		assertEquals(R.drawable.player_ctrl_pause, icon(R.id.ctrlPlay));
		assertEquals(View.INVISIBLE, player.findViewById(R.id.centerBtn).getVisibility());

		View progress = player.findViewById(R.id.ctrlProBox);
		int[] seekTo = new int[3];
		// Drags past the right end, before the left end and to the middle: the positions clamp to
		// 60000 and 0, and the middle gives about 30000, within 600 ms.
		float[] at = {progress.getWidth() + 50, -50, progress.getWidth() / 2f};
		for (int i = 0; i < 3; i++) {
			drag(progress, at[i]);
			seekTo[i] = Video.video.videoView.getCurrentPosition();
		}
		assertEquals(60000, seekTo[0]);
		assertEquals(0, seekTo[1]);
		assertEquals(30000, seekTo[2], 600);
		// A seek keeps the dialog up until the seek-complete callback fires.
		assertTrue(player.dialog.pd.isShowing());
		shadowOf(mp).invokeSeekCompleteListener();
		assertFalse(player.dialog.pd.isShowing());

		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		View voice = player.findViewById(R.id.ctrlvProOutBox);
		// Dragging past the right end gives maximum volume; the voice button then mutes to 0 and a
		// second press restores the maximum.
		drag(voice, voice.getWidth() + 50);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(player, R.id.ctrlVoice);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.player_ctrl_voice_off, icon(R.id.ctrlVoice));
		click(player, R.id.ctrlVoice);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.player_ctrl_voice_on, icon(R.id.ctrlVoice));

		// The bars are hidden first so that one tap shows them; after a second of idling, another
		// tap hides them.
		Player.player.hide();
		tap(player, SystemClock.uptimeMillis());
		assertTrue(Player.player.isShow);
		assertEquals(View.VISIBLE, player.findViewById(R.id.playerTopBox).getVisibility());
		// Idling a second keeps the next tap from pairing with the last one as a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		tap(player, SystemClock.uptimeMillis());
		assertFalse(Player.player.isShow);
		// fillBox is private in MyVideoView, so it is read by reflection; a double tap must flip
		// it.
		java.lang.reflect.Field fill = MyVideoView.class.getDeclaredField("fillBox");
		fill.setAccessible(true);
		boolean before = fill.getBoolean(Video.video.videoView);
		doubleTap(player);
		assertEquals(!before, fill.getBoolean(Video.video.videoView));
	}

	@Test
	public void timeTextShowsHoursOnlyPastAnHour() {
		VideoPlayer player = onDemand(home());
		// 3599000 ms is 59:59, one second short of an hour, so no hour field appears; at 3600000
		// ms both texts switch to hours and 65000 ms reads 00:01:05.
		Video.video.duration = 3599000;
		player.player.ctrlBar.setTimer();
		assertEquals("59:59", ((TextView) player.findViewById(R.id.ctrlTimeAll)).getText().toString());
		Video.video.duration = 3600000;
		Video.video.curPosition = 65000;
		player.player.ctrlBar.setTimer();
		assertEquals("00:01:05 / ", ((TextView) player.findViewById(R.id.ctrlTime)).getText().toString());
		assertEquals("01:00:00", ((TextView) player.findViewById(R.id.ctrlTimeAll)).getText().toString());
	}

	@Test
	public void liveHandsTheStreamToTheVideoLibraryAndRefusesToPause() {
		StreamActivity live = CategoryScreensTest.category(home(), 2, StreamActivity.class);
		waitFor(() -> live.listItem.size() == 3);
		live.streamList.performItemClick(null, 0, 0);
		VideoPlayer player = next(live, VideoPlayer.class);
		// The live player uses Vitamio's VideoView, which is given the row's streamUrl as its
		// path.
		io.vov.vitamio.widget.VideoView view = (io.vov.vitamio.widget.VideoView) player.findViewById(R.id.surface_view);
		assertEquals(live.listItem.get(0).get("streamUrl"), view.path);
		waitFor(() -> view.player.isPlaying());
		assertFalse(Stream.video.pd.isShowing());
		// Pausing live is refused with a toast and playback goes on.
		click(player, R.id.ctrlPlayBox);
		assertEquals("بىۋاستە كۆرسىتىش ۋاقتىنچە توختىتىشنى قوللىمايدۇ", ShadowToast.getTextOfLatestToast());
		assertTrue(view.player.isPlaying());
		// Double taps switch the live view's layoutMode between 2 and 1.
		doubleTap(player);
		assertEquals(2, view.layoutMode);
		doubleTap(player);
		assertEquals(1, view.layoutMode);
	}

	@Test
	public void leftBarSavesAFavouriteOnceAndOnlyWhenLoggedIn() {
		HomeActivity home = home();
		VideoPlayer player = onDemand(home);
		// Without a login, btn1 and btn4 only show the same toast and do nothing else.
		click(player, R.id.btn1);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("باشتا كىرىپ ئاندىن مەشخۇلات قىلىڭ", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(player, R.id.btn4);
		assertEquals("باشتا كىرىپ ئاندىن مەشخۇلات قىلىڭ", ShadowToast.getTextOfLatestToast());
		login(home, "13800000001", "secret1");
		player = onDemand(home);
		click(player, R.id.btn1);
		// Once logged in, the first save succeeds and the second gets a different toast, so the
		// item is stored only once.
		waitFor(() -> "ساقلاش غەلبىلىك بولدى".equals(ShadowToast.getTextOfLatestToast()));
		click(player, R.id.btn1);
		waitFor(() -> "بۇنى ساقلاپ بوپسىز".equals(ShadowToast.getTextOfLatestToast()));
		// btn4 now opens the post screen and btn5 the comments screen.
		click(player, R.id.btn4);
		next(player, PostCommentActivity.class);
		click(player, R.id.btn5);
		next(player, CommentActivity.class);
	}

	@Test
	public void leftBarSharesTheTitleStreamAndCachedPicture() {
		VideoPlayer player = onDemand(home());
		// btn2 shares through a chooser around a send intent holding the title, a text ending in
		// streamUrl and the picture cached under huyuwang/temp with the aid as its name.
		click(player, R.id.btn2);
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Film 7", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(player.streamUrl));
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/huyuwang/temp/1007.jpg"));
		// While nothing resolves smsto, btn3 only shows a toast; once a messages app is registered
		// it opens an smsto intent whose body ends with streamUrl.
		click(player, R.id.btn3);
		assertEquals("بۇ ئىقتىدارنى ۋاقتىنچە قوللىمايدۇ", ShadowToast.getTextOfLatestToast());
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:0000123456"));
		ResolveInfo messages = new ResolveInfo();
		messages.activityInfo = new android.content.pm.ActivityInfo();
		messages.activityInfo.packageName = "sms";
		messages.activityInfo.name = "sms.Compose";
		shadowOf(player.getPackageManager()).addResolveInfoForIntent(sms, messages);
		click(player, R.id.btn3);
		Intent sent = shadowOf(player).getNextStartedActivity();
		assertEquals("smsto:0000123456", sent.getDataString());
		assertTrue(sent.getStringExtra("sms_body").endsWith(player.streamUrl));
	}
}
