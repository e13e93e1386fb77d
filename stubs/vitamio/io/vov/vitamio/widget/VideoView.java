/*
 * Stand-in for Vitamio's VideoView. It plays nothing: it keeps the path and the layout mode,
 * reports itself prepared on the main thread after setVideoPath, and start/pause set the playing
 * state of its MediaPlayer stand-in. Only what com.melrotor.video.Stream calls is here.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	public final MediaPlayer player = new MediaPlayer();
	public String path;
	public int layoutMode;
	private MediaPlayer.OnPreparedListener preparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		this.path = path;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (preparedListener != null) {
					preparedListener.onPrepared(player);
				}
			}
		});
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		layoutMode = layout;
	}

	public void start() {
		player.playing = true;
	}

	public void pause() {
		player.playing = false;
	}

	public long getDuration() {
		return 0;
	}

	public long getCurrentPosition() {
		return 0;
	}
}
