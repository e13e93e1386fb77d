/*
 * Wraps a Vitamio VideoView that lives in the VideoPlayer activity's layout, with a progress
 * dialog shown while the stream loads or buffers. The constructor runs init, which hooks a touch
 * listener onto videoBox to show or hide the Player controls, builds the dialog and checks the
 * Vitamio libraries; play then depends on that dialog. play points the layout's surface view at a
 * URL and registers listeners: preparing hides the dialog and starts playback, buffering updates
 * and info events drive the dialog's message and visibility. start and pause keep isPlaying and
 * paused in step and start the control bar's progress updates.
 */
package com.melrotor.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrenia.weiyu.R;
import com.melrotor.atv.VideoPlayer;
import com.melrotor.utils.Utils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

public class Stream {
	/**
	 * Each constructor call reassigns this, so getInstance returns the most recently built Stream,
	 * not only the first one.
	 */
	public static Stream video;
	/**
	 * isPlaying and paused change only in start and pause, and always to opposite values, as do
	 * their initial values.
	 */
	public Boolean isPlaying = false;
	public Boolean paused = true;
	public String urlNow = "";
	public VideoView videoView;
	public long duration;
	public long curPosition;
	public ProgressDialog pd;
	long period = 1000;
	long touchTime = 0;
	public FrameLayout videoBox;
	/**
	 * Flips the Player controls on every touch event it receives, before looking at the action,
	 * which is only logged.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(Player.player.isShow){
				Player.player.hide();
			}else{
				Player.player.show();
			}
			Log.i("touch", "action:" + event.getAction());
			// Masking drops the pointer-index bits, so a second finger's pointer-down or
			// pointer-up matches none of the cases.
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Log.i("touch", "down");
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i("touch", "move");
				break;
			case MotionEvent.ACTION_UP:
				Log.i("touch", "up");
				break;
			}

			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}

	};
	public int sizeMode = 1;

	// 单例模式
	public static Stream getInstance() {
		if (video == null) {
			video = new Stream();
		}
		return video;
	}

	public Stream() {
		init();
		video = this;
	}

	public void init() {
		videoBox = (FrameLayout) VideoPlayer.v.findViewById(R.id.videoBox);
		videoBox.setOnTouchListener(touchListener);
		Log.i("test", "stream class init()");
		// The dialog is built here and used by play and its listeners, which is why the
		// constructor runs init first.
		pd = new ProgressDialog(VideoPlayer.v);
		pd.setTitle(null);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// Cancelling the dialog, for example with back while the video loads, finishes the whole
		// activity.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				VideoPlayer.v.finish();
			}
		});
		LibsChecker.checkVitamioLibs(VideoPlayer.v);
	}

	public void play(String url) {
		urlNow = url;
		videoView = (VideoView) VideoPlayer.v.findViewById(R.id.surface_view);
		DisplayMetrics metric = new DisplayMetrics();
		VideoPlayer.v.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		pd.setMessage("سىن ئۇچۇرىنى ئوقۇش");
		pd.show();
		Utils.setDialogText(pd.getWindow().getDecorView());
		videoView.setVideoPath(url);
		videoView.setKeepScreenOn(true);
		videoView.requestFocus();
		// Calls videoView directly, so isPlaying and paused keep their values and proStart is not
		// called here.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pd.hide();
				VideoPlayer.v.player.ctrlBar.setVoice();
				videoView.start();
			}
		});
		videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The reported percentage, for example 45, is put in front of a fixed message.
				pd.setMessage(percent + "% قاچىلاۋاتىدۇ");
			}
		});
		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			// Set only if playback was running when buffering began, and cleared on resuming, so
			// buffering end resumes only what this listener paused.
			private boolean needResume;

			@Override
			public boolean onInfo(MediaPlayer player, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					if (player.isPlaying()) {
						player.pause();
						needResume = true;
					}
					pd.setMessage("قاچىلاۋاتىدۇ");
					pd.show();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					if (needResume) {
						videoView.start();
						needResume = false;
					}
					pd.hide();
					break;
				// For this code the extra argument carries the download rate, which is only
				// logged.
				case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
					Log.i("video", "download rate:" + extra);
					break;
				}
				// Returns true for every info code, including ones that no case handles.
				return true;
			}
		});
	}

	/**
	 * Returns true at most once per 200 ms: touchTime starts at 0, so the first call passes; a
	 * call at 1000 ms sets touchTime, one at 1150 ms fails and one at 1200 ms passes.
	 */
	public Boolean timer() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - touchTime >= 200) {
			touchTime = currentTime;
			return true;
		} else {
			return false;
		}
	}

	public void start() {
		videoView.start();
		// Duration is read right after starting, so it reflects whatever the view reports at that
		// moment.
		duration = videoView.getDuration();
		isPlaying = true;
		paused = false;
		Player.player.ctrlBar.proStart();
	}

	public void pause() {
		Log.i("video", "paused....");
		isPlaying = false;
		paused = true;
		Log.i("video", "isplaying:" + isPlaying);
		videoView.pause();
	}

	public long getDuration() {
		// Refreshes the cached field from the view so later readers of duration see the last
		// queried value.
		duration = videoView.getDuration();
		return duration;
	}

	public long getCurPosition() {
		curPosition = videoView.getCurrentPosition();
		return curPosition;
	}

	// Toggles between the two video layout modes
	public void switchSize() {
		// Cycles 1 to 2 and back: from 1 it becomes 2 and uses layout 2; from 2 it returns to 1;
		// any value below 1 is only incremented.
		if (sizeMode < 2) {
			sizeMode++;
		} else {
			sizeMode = 1;
		}
		switch (sizeMode) {
		case 1:
			videoView.setVideoLayout(1, 0);
			break;
		case 2:
			videoView.setVideoLayout(2, 0);
			break;
		}

	}

}
