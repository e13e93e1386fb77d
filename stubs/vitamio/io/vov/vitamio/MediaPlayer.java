/*
 * Stand-in for Vitamio's MediaPlayer. It decodes nothing: it holds the playing state that its
 * VideoView stand-in sets, with only what com.melrotor.video.Stream calls.
 */
package io.vov.vitamio;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public boolean playing = false;

	public boolean isPlaying() {
		return playing;
	}

	public void pause() {
		playing = false;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
