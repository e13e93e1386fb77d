/*
 * Keeps the buffering and seek listeners in fields and attaches them to the MediaPlayer only when
 * the wrapped prepared callback fires, so they must be set before preparation. switchSize flips
 * fillBox and asks for layout again, and onMeasure then either takes the parent's size or lets
 * VideoView keep the aspect ratio.
 */
package com.melrotor.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * A VideoView that also reports buffering and seek completion (attached to the MediaPlayer once it
 * is prepared, before the caller's prepared listener runs), and that switches between filling its
 * box and keeping the video's aspect ratio.
 */
public class MyVideoView extends VideoView {
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;
	private MediaPlayer.OnSeekCompleteListener seekListener;
	boolean fillBox = false;

	public MyVideoView(Context context) {
		super(context);
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		bufferingListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		seekListener = l;
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The current field values are attached on each prepare, so a listener set after
				// preparation takes effect only at the next one.
				mp.setOnBufferingUpdateListener(bufferingListener);
				mp.setOnSeekCompleteListener(seekListener);
				// l is called unconditionally, so it must not be null.
				l.onPrepared(mp);
			}
		});
	}

	public void switchSize() {
		fillBox = !fillBox;
		// requestLayout makes onMeasure run again with the new mode.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fillBox) {
			// With a minimum of 0, getDefaultSize returns the spec's size for EXACTLY and AT_MOST,
			// so the view fills its box and the picture may stretch.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
					getDefaultSize(0, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
