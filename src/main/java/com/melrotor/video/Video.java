/*
 * Plays a URL through a MyVideoView that play creates and adds to videoBox at full display size,
 * reporting progress through the activity's shared dialog. Preparing hides the dialog and calls
 * start, which sets isPlaying and paused and starts the control bar's progress updates; pause
 * clears them again. Buffering and seek events pause and resume the view directly, so they leave
 * those flags alone, and the paused flag decides whether buffering messages appear and whether
 * playback resumes after a seek. Reaching the end finishes the activity, and restart reloads
 * urlNow into the same view.
 */
package com.melrotor.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelrenia.weiyu.R;
import com.melrotor.atv.VideoPlayer;

public class Video {
	/**
	 * Reassigned by each constructor call, so getInstance returns the latest Video built.
	 */
	public static Video video;
	public Boolean isPlaying = false;
	public Boolean paused = false;
	public Boolean isSeek = false;
	public String urlNow = "";
	public MyVideoView videoView;
	public long duration;
	public long curPosition;
	long period = 1000;
	long touchTime = 0;
	public FrameLayout videoBox;
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(Player.player.isShow){
				Player.player.hide();
			}else{
				Player.player.show();
			}
			return false;
		}
	};
	/**
	 * Created on the thread that builds Video and only logs each message's what value.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.i("test", "touch:"+msg.what);
		}
	};
	
	//单例模式
	public static Video getInstance(){
		if(video == null){
			video =  new Video();
		}
		return video;
	}
	
	public Video(){
		init();
		video = this;
	}
	public void init(){
		videoBox = (FrameLayout) VideoPlayer.v.findViewById(R.id.videoBox);
	}
	
	public void play(String url){
		urlNow = url;
		// A new view is built and added to videoBox on every call, rather than reusing the one
		// from the previous call.
		videoView = new MyVideoView(VideoPlayer.v);
		DisplayMetrics metric = new DisplayMetrics();
		VideoPlayer.v.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The view gets the display's full pixel size, for example 1080 by 1920 on such a screen,
		// whatever videoBox measures.
		int width = metric.widthPixels; 
		int height = metric.heightPixels;
		Uri uri  = Uri.parse(url);
		Log.i("",uri+"");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		videoBox.addView(videoView,lp);
    	videoView.setKeepScreenOn(true);
    	videoView.setVideoURI(uri);
    	videoView.requestFocus();
    	videoView.setOnTouchListener(touchListener);
    	videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("test", "prepared");
				// Hides the dialog before calling start, so the flags and progress updates are set
				// only once the video is ready.
				VideoPlayer.v.dialog.pd.hide();
				start();
				VideoPlayer.v.player.ctrlBar.setVoice();
			}
		});   
    	videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() 
        { 
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) 
            { 
				// Updates the message only while the user has not paused and below 100, so at 100
				// the last text, such as 99, stays.
				if(!paused){
					if(percent<100){
						VideoPlayer.v.dialog.pd.setMessage(" "+percent+  "% قاچىلاۋاتىدۇ");	
					}
				} 
            } 
        });
    	videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
    		private boolean needResume;

    		@Override
    		public boolean onInfo(MediaPlayer player, int what, int extra) {
     
    			switch (what) {
    				case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
	    				// Pauses the view directly, leaving paused false, so buffering percentages
	    				// keep updating the dialog during the stall.
	    				if (videoView.isPlaying()) {
	    					videoView.pause();
	    					needResume = true;
	    				}
	    				// Shown whether or not playback was running, and hidden again on buffering
	    				// end in either case.
	    				VideoPlayer.v.dialog.pd.show();
	    				Log.i("info", "start buffering:"+what);
	    				break;
    				}
	    				
	     
    				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	    				if (needResume) {
	    					videoView.start();
	    					needResume = false;
	    				}
	    				VideoPlayer.v.dialog.pd.hide();
    					Log.i("info", "end buffering:"+what);
	    				break;
    			}
     
	    		return true;
    		}
    	});
    	
    	videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
    		@Override
    		public void onSeekComplete(MediaPlayer mp) {
                Log.i("test", "seek completed");
                VideoPlayer.v.dialog.hide();
                // Resumes only what the user had not paused; videoView is called directly, so
                // isPlaying, paused and the progress updates stay as they were.
                if (!paused) {
                	videoView.start();
                }
    		}
    	});
    	
    	videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i("info", "error:"+what);
				// Returning false lets the platform tell the user that the video can't be played;
				// its button then fires onCompletion, which closes the player.
				return false;
			}
		});
    	
    	videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void	onCompletion(MediaPlayer mp) {
				VideoPlayer.v.finish();
			}
		});
	}
	
	/**
	 * Clears isPlaying but leaves paused untouched, so the seek and buffering checks still see the
	 * user's last choice.
	 */
	public void restart(){
		Log.i("video", "restarting....");
		isPlaying = false;
		videoView.stopPlayback();
		videoView.setVideoURI(Uri.parse(urlNow));
	}
	
	/**
	 * Same 200 ms gate as elsewhere: true on the first call, then only once 200 ms have passed
	 * since the last true result.
	 */
	public Boolean timer(){
		long currentTime = System.currentTimeMillis();
		if(currentTime-touchTime>=200){
			touchTime = currentTime;
			return true;
		}else{
			return false;
		}
	}
	
	public void start(){
		videoView.start();
		// Duration is cached at start; getDuration refreshes it on demand.
		duration = videoView.getDuration();
		isPlaying = true;
		paused = false;
		Player.player.ctrlBar.proStart();
	}
	
	public void pause(){
		Log.i("video", "paused....");
		isPlaying = false;
		paused = true;
		Log.i("video", "isplaying:"+isPlaying);
		videoView.pause();
	}
	
	public long getDuration(){
		duration = videoView.getDuration();
		return duration;
	}
	
	public long getCurPosition(){
		curPosition = videoView.getCurrentPosition();
		return curPosition;
	}
	
	
	    
}
