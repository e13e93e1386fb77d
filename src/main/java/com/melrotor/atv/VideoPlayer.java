/*
 * Full-screen player screen started with aid, title, streamUrl, pic and isLive extras. isLive 1
 * chooses the live layout and hands the URL to a new Stream. Any other value, including a missing
 * extra read as 0, uses the on-demand layout, a new Video and a loading dialog. The instance
 * stores itself in the static v, and a double tap resizes the picture through the static
 * Stream.video or Video.video instance, then hides Player.player. Cancelling the dialog or
 * pressing back finishes the activity, and handler turns three Config codes into toasts.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.pelrenia.weiyu.R;
import com.melrotor.data.Config;
import com.melrotor.utils.Interaction;
import com.melrotor.utils.Utils;
import com.melrotor.video.MyVideoView;
import com.melrotor.video.Player;
import com.melrotor.video.Stream;
import com.melrotor.video.Video;

public class VideoPlayer extends Activity {
	public Video video;
	public Player player;
	public String aid;
	public String title;
	public String streamUrl;
	public String pic;
	public Interaction dialog;
	public MyVideoView videoView;
	/**
	 * Assigned in onCreate to the newest instance; nothing shown here clears it.
	 */
	public static VideoPlayer v = null;
	public int isLive = 0;
	public GestureDetector mGestureDetector;
	long waitTime = 2000L;
	long touchTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN); 
		Intent intent = getIntent();
		aid = intent.getStringExtra("aid");
		title = intent.getStringExtra("title");
		streamUrl = intent.getStringExtra("streamUrl");
		pic = intent.getStringExtra("pic");
		isLive = intent.getIntExtra("isLive", 0);
		if(isLive == 1){
			setContentView(R.layout.activity_video_player_live);
		}else{
			setContentView(R.layout.activity_video_player);
		}
		v = this;
		player = new Player();
		dialog = new Interaction(this);
				
		dialog.setCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		player.topBar.setTitle(title);
		
		if(isLive == 1){
			Stream video = new Stream();
			video.play(streamUrl);
		}else{
			Video video = new Video();
			video.play(streamUrl);
			
			// Only the on-demand path shows a loading dialog.
			dialog.showLoading("", "سىن ئۇچۇرىنى ئوقۇش",true);
			
		}
		
		Utils.setDialogText(getWindow().getDecorView());

		mGestureDetector = new GestureDetector(v,
				new vGestureListener());
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.video_player, menu);
		return true;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			// Back hides the dialog before finishing, and the key still passes to super
			// afterwards.
			if(KeyEvent.KEYCODE_BACK==keyCode){
				dialog.hide();
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void switchSize(){
		if(isLive == 1){
			// Works on whichever static instance matches isLive, not on the local objects created
			// in onCreate.
			Stream.video.switchSize();
			Player.player.hide();
		}else{
			Video.video.videoView.switchSize();
			Player.player.hide();
		}
	}
	
	public class vGestureListener extends GestureDetector.SimpleOnGestureListener{
		public boolean onDoubleTap(MotionEvent e) {
			Log.d("DEBUG", "onDoubleTap");
			switchSize();
			// Returning false reports the double tap as not consumed.
			return false;
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {    
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Other codes are ignored. The no-argument Handler binds to the Looper of the thread that
	 * builds the activity, so the toasts run there.
	 */
	public Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Config.DB_SAVE_FINISH:
            	dialog.toast("ساقلاش غەلبىلىك بولدى");
				break;
            case Config.FAVORITE_EXIST:
            	dialog.toast("بۇنى ساقلاپ بوپسىز");
				break;
			case Config.NOT_LOGIN:
				dialog.toast("باشتا كىرىپ ئاندىن مەشخۇلات قىلىڭ");
				break;
            }
		}
	};
}
