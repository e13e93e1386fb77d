/*
 * Builds the overlay controls of a video screen: a top bar with a title and a back button, a
 * bottom bar with play/pause, a seekable progress track, time labels and a volume slider, and a
 * left column of five action buttons. The Player constructor stores itself in the static player
 * field, builds the three bars and hides them. The bars reach one another and the playback through
 * Player.player, VideoPlayer.v and Video.video. Order matters: LeftBar.setUI reads
 * topBar.maxHeight and ctrlBar.maxHeight through Player.player. Progress comes from a background
 * thread that posts percentages to CtrlBar's handler, which updates the track on that handler's
 * thread.
 */
package com.melrotor.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenia.weiyu.R;
import com.melrotor.atv.CommentActivity;
import com.melrotor.atv.HomeActivity;
import com.melrotor.atv.PostCommentActivity;
import com.melrotor.atv.VideoPlayer;
import com.melrotor.utils.DBManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class Player{
	public static Player player;
	public RelativeLayout playerTopBox;
	public  LinearLayout playerLeftBox;
	public  RelativeLayout playerBottomBox;
	public  TopBar topBar;
	public  CtrlBar ctrlBar;
	public  LeftBar leftBar;
	
	/**
	 * Records whether show or hide ran last; the constructor's hide leaves it false.
	 */
	public Boolean isShow=true;
	public Handler handler;
	
	public Player() {
		// Must be assigned before init, because LeftBar.setUI reaches topBar and ctrlBar through
		// Player.player.
		player=this;
		init();
		// The bars start hidden until show is called.
		hide();
	}
	
	public void init(){
		topBar=new TopBar();
		ctrlBar=new CtrlBar();
		leftBar=new LeftBar();
		// Called here and not in LeftBar's constructor, since its sizes depend on topBar and
		// ctrlBar, which exist only after the two lines above.
		leftBar.setUI();
	}

	public void show(){
		topBar.show();
		leftBar.show();
		ctrlBar.show();
		isShow=true;
	}
	public void hide(){
		topBar.hide();
		leftBar.hide();
		ctrlBar.hide();
		isShow=false;
	}
	
	/**音量和进度工具条**/
	public class CtrlBar{
		
		private AudioManager audioManager=null; 
		
		public RelativeLayout ctrlPlayBox;
		public RelativeLayout ctrlProBox;
		public FrameLayout ctrlPro;
		public  MyVideoView vv;
		/**
		 * Last seek position as a percent from 0 to 100, set while dragging and read on release to
		 * compute the seek time.
		 */
		public double playPercent=0;
		/**
		 * Last volume percent chosen by dragging, restored when the speaker icon unmutes; it
		 * starts at 0, so unmuting before any drag sets volume 0.
		 */
		public double vPercent=0;
		public  ImageView ctrlPlay;
		public  ImageView centerBtn;
		public  ImageView proHandler;
		public ImageView voiceSwitcher;
		public FrameLayout voiceLine;
		public ImageView ctrlvHandler;
		public ImageView voiceHandler;
		public  FrameLayout ctrlProBg0;
		public  FrameLayout progressLine;
		public View.OnClickListener listener;
		public  RelativeLayout box;
		public  TextView ctrlTime;
		public  TextView ctrlTimeAll;
		
		public RelativeLayout ctrlTimeBox;
		public RelativeLayout ctrlVoiceBox;
		public RelativeLayout ctrlvProOutBox;
		public FrameLayout ctrlvProBox;
		public FrameLayout ctrlvPro;
		/**主Box**/
		public  LinearLayout playerMainBox;
		
		/**尺寸**/
		public int sWidth;
		public int sHeight;
		public int maxWidth;
		public int maxHeight;
		
		public Boolean isPlaying=false;
		
		/**
		 * Created without a Looper argument, so it runs on the looper of the thread that
		 * constructs CtrlBar; message 1 carries a boxed Double percent from proStart's thread.
		 */
		public Handler handler =new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					 setProgress((Double)msg.obj);
					break;

				default:
					break;
				}
			}
			
		};
		
		public CtrlBar() {
			// Needs VideoPlayer.v to be set already; the audio manager drives the music stream
			// volume.
			audioManager  = (AudioManager) VideoPlayer.v.getSystemService(Context.AUDIO_SERVICE); 
			init();
			this.setUI();
		}
		
		public void setUI() {
			DisplayMetrics metric = new DisplayMetrics();
			VideoPlayer.v.getWindowManager().getDefaultDisplay().getMetrics(metric);
			sWidth = metric.widthPixels;
			sHeight = metric.heightPixels;
			
			/**计算尺寸**/
			int boxW=sHeight*4/3;
			maxWidth=boxW;
			maxHeight=(int) (boxW/14.5);
			
			
			/**调整box**/
			ctrlPlayBox.setLayoutParams(setParam(maxWidth,maxHeight,0.09,1));
			ctrlProBox.setLayoutParams(setParam(maxWidth,maxHeight,0.56,1));
			ctrlTimeBox.setLayoutParams(setParam(maxWidth,maxHeight,0.25,1));
			ctrlVoiceBox.setLayoutParams(setParam(maxWidth,maxHeight,0.09,1));
			ctrlvProOutBox.setLayoutParams(setParam(maxWidth,maxHeight,0.2,1));
			ctrlvProBox.setLayoutParams(setChildParam(maxWidth,maxHeight,1,0.5));
			
			ctrlProBg0.setLayoutParams(setChildParam(maxWidth,maxHeight,1,0.5));
			proHandler.setLayoutParams(setChildParam(maxWidth, maxHeight, 0,0.5));
			
			voiceHandler.setLayoutParams(setChildParam(maxWidth, maxHeight, 0,0.5));
			
			ctrlPlay.setLayoutParams(setChildParam(maxWidth, maxHeight, 0,0.5));
			voiceSwitcher.setLayoutParams(setChildParam(maxWidth, maxHeight, 0,0.5));
			
		}
		
		
		public LinearLayout.LayoutParams setParam(int maxWidth,int maxHeight,double wScale,double hScale){
			int w=(int) (maxWidth*wScale);
			int h=(int) (maxHeight*hScale);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(w,h);
			return lp;
	    }
		
		public RelativeLayout.LayoutParams setChildParam(int maxWidth,int maxHeight,double wScale,double hScale){
			int w=(int) (maxWidth*wScale);
			int h=(int) (maxHeight*hScale);
			// A zero width scale makes a square from the height: maxHeight 66 with hScale 0.5
			// gives 33×33.
			if(wScale==0){
				w=h;
			}
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(w,h);
			// Fixed left margin of 10 px; the top margin centres the child vertically: (66-33)/2 =
			// 16.
			lp.setMargins(10, (maxHeight-h)/2, 0, 0);
			return lp;
	    }
		public void init() {
			// Every view is looked up inside playerBottomBox except centerBtn, which is taken from
			// the activity's whole view tree.
			box = (RelativeLayout) VideoPlayer.v.findViewById(R.id.playerBottomBox);
			ctrlPlay = (ImageView) box.findViewById(R.id.ctrlPlay);
			proHandler = (ImageView) box.findViewById(R.id.ctrlProHandler);
			voiceSwitcher=(ImageView) box.findViewById(R.id.ctrlVoice);
			voiceHandler=(ImageView) box.findViewById(R.id.ctrlvHandler);
			progressLine =  (FrameLayout) box.findViewById(R.id.ctrlProBg1);
			voiceLine= (FrameLayout) box.findViewById(R.id.ctrlvProBg1);
			centerBtn=(ImageView) VideoPlayer.v.findViewById(R.id.centerBtn);
			
			ctrlTime=(TextView) box.findViewById(R.id.ctrlTime);
			ctrlTimeAll=(TextView) box.findViewById(R.id.ctrlTimeAll);
			ctrlProBox=(RelativeLayout) box.findViewById(R.id.ctrlProBox);
			ctrlvProBox=(FrameLayout) box.findViewById(R.id.ctrlvProBox);
			ctrlTimeBox=(RelativeLayout) box.findViewById(R.id.ctrlTimeBox);
			ctrlVoiceBox=(RelativeLayout) box.findViewById(R.id.ctrlVoiceBox);
			ctrlvProOutBox=(RelativeLayout) box.findViewById(R.id.ctrlvProOutBox);
			voiceLine= (FrameLayout) box.findViewById(R.id.ctrlvProBg1);
			ctrlPlayBox=(RelativeLayout) box.findViewById(R.id.ctrlPlayBox);
			
			ctrlProBg0= (FrameLayout) box.findViewById(R.id.ctrlProBg0);
			ctrlPro= (FrameLayout) box.findViewById(R.id.ctrlPro);

			playerMainBox = (LinearLayout) box.findViewById(R.id.playerMainBox);
			
			listener =new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ctrlPlayBox:
						// Only when isLive is 0 does the play box toggle playback; otherwise a
						// toast is shown.
						if(VideoPlayer.v.isLive==0){
							if(Video.video.videoView.isPlaying()){
								pause();
							}else{
								start();
							}
						}else{
							VideoPlayer.v.dialog.toast("بىۋاستە كۆرسىتىش ۋاقتىنچە توختىتىشنى قوللىمايدۇ");
						}
						break;
					case R.id.ctrlVoice:
						
							// The mute toggle reads the current system volume instead of a stored
							// flag, so a volume change made with the hardware keys is taken into
							// account.
							int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							if(volume==0){
								setVoice(vPercent);
							}else{
								setVoice(0);
							}

						break;
					case R.id.centerBtn:
							// The centre button resumes playback and hides all three bars.
							start();
							Player.player.hide();
						break;
					default:
						break;
					}
					
				}
			};
			
			ctrlPlayBox.setOnClickListener(listener);
			voiceSwitcher.setOnClickListener(listener);
			centerBtn.setOnClickListener(listener);
			// Live streams get no seek handling on the progress box.
			if(VideoPlayer.v.isLive==0){
				ctrlProBox.setOnTouchListener(proTouchListener);
			}
			ctrlvProOutBox.setOnTouchListener(voiceTouchListener);
			
		}

		public void show(){
			// The animation is set before the visibility changes; hide uses INVISIBLE, so the box
			// keeps its space in the layout.
			box.setAnimation(AnimationUtils.loadAnimation(VideoPlayer.v, R.anim.bottom_in));
			box.setVisibility(View.VISIBLE);
		}
		public void hide(){
			box.setAnimation(AnimationUtils.loadAnimation(VideoPlayer.v, R.anim.bottom_out));
			box.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * percent runs from 0 to 100: with a 500 px box and a 20 px handle the free width is 480,
		 * and 25 gives 12000/100 = 120 px. The line gets 2 extra pixels, and setTimer refreshes
		 * the labels on every update, drags included.
		 */
		public void setProgress(double percent){
			int width=ctrlProBox.getWidth()-proHandler.getWidth();
			int pro = (int)(width*percent);
			pro=pro/100;
			int height=progressLine.getHeight();
			progressLine.setLayoutParams(new FrameLayout.LayoutParams(pro+2,height));
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(proHandler.getWidth(), proHandler.getHeight());
			lp.setMargins(pro,(maxHeight-proHandler.getHeight())/2, 0, 0);
			proHandler.setLayoutParams(lp);
			setTimer();	
		}
		
		public void setTimer(){
			// Both values come from Video.video's fields and are read as milliseconds.
			long total=Video.video.duration;
			long cur=Video.video.curPosition;
			
			String formatType = "mm:ss";
			// From one hour (3600000 ms) an hours field is added, so 3725000 ms shows as
			// 01:02:05.
			if(total>=3600000){
				formatType="HH:mm:ss";
			}
			
			SimpleDateFormat formatter = new SimpleDateFormat(formatType);
			// durations, not wall-clock times: format without the local offset
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			String hmsTotal = formatter.format(total);
			String hmsCur = formatter.format(cur);
			
			ctrlTime.setText(hmsCur+" / ");
			ctrlTimeAll.setText(hmsTotal);
		}
		
		public void setVoice(double percent){
			// Same geometry as setProgress, applied to the volume track; the percent is then sent
			// to the stream by setVolume.
			int width=ctrlvProOutBox.getWidth()-voiceHandler.getWidth();
			int pro = (int)(width*percent);
			pro=pro/100;
			Log.i("test", "pro"+pro);
			int height=voiceLine.getHeight();
			voiceLine.setLayoutParams(new FrameLayout.LayoutParams(pro+2,height));
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(voiceHandler.getWidth(), voiceHandler.getHeight());
			lp.setMargins(pro,(maxHeight-voiceHandler.getHeight())/2, 0, 0);
			voiceHandler.setLayoutParams(lp);
			setVolume(percent);
			
		}
		
		public void setVoice( ){
			// Syncs the slider to the current system volume.
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Rounded up, so that setVolume's truncation gives cur back: cur 7 of max 15 gives
			// 47, and 15*47/100 = 7.05 sets 7 again.
			double percent=Math.ceil(cur*100.0/max);
			setVoice(percent);
		}
		
		public void setVolume(double percent){
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Truncates: max 15 at 50 percent gives 7.5, so 7; at 0 the icon switches to the off
			// image. Flags 0 means no system volume UI is shown.
			int vol = (int) (maxVolume*percent/100);
			if(vol==0){
				voiceSwitcher.setImageDrawable(VideoPlayer.v.getResources().getDrawable(R.drawable.player_ctrl_voice_off));
			}else{
				voiceSwitcher.setImageDrawable(VideoPlayer.v.getResources().getDrawable(R.drawable.player_ctrl_voice_on));
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		}
		
		public View.OnTouchListener proTouchListener=new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch x is clamped so the handle centre stays inside the box: box 500 and handle
				// 20 give XMin 10 and XMax 490, and x 250 gives 240*100/480 = 50.
				int XMin=proHandler.getWidth()/2;
				int XMax=v.getWidth()-proHandler.getWidth()/2; 
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_MOVE:
					Log.i("touch", "move");
					int x=(int)event.getX();
					if(x<XMin) x=XMin;
					if(x>XMax) x=XMax;
					int total=XMax-XMin;
					int percent=(x-XMin)*100/total;
					Log.i("percent", "p:"+percent);
					// Dragging only moves the handle and the time labels; the seek itself waits
					// for ACTION_UP.
					playPercent=percent;
					setProgress(playPercent);
					break;
				case MotionEvent.ACTION_UP:
					long d=Video.video.duration;
					
					// For example, a duration of 200000 ms at 50 percent seeks to 100000 ms.
					int position=(int) (d*playPercent/100);
					Video.video.videoView.seekTo(position);
					// A paused video stays paused at its new place.
					if(!Video.video.paused){
						Video.video.videoView.start();
					}
					// A loading dialog is shown once the seek is issued.
					VideoPlayer.v.dialog.setLoading(null, "قاچىلاۋاتىدۇ");
					return false;
				default:
					break;
				}
				// Returning true for ACTION_DOWN is what makes Android deliver the following MOVE
				// and UP events to this listener.
				return true;
			}
		};
		
		public View.OnTouchListener voiceTouchListener=new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same clamping as the progress track, but here the volume is applied live on
				// every move instead of on release.
				int XMin=voiceHandler.getWidth()/2;
				int XMax=v.getWidth()-voiceHandler.getWidth()/2;
				Log.i("test", "XMAX:"+XMax);
				int x=0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_MOVE:
					x=(int)event.getX();
					if(x<XMin) x=XMin;
					if(x>XMax) x=XMax;
					int total=XMax-XMin;
					int percent=(x-XMin)*100/total;
					// remembered so that unmuting restores this level
					vPercent=percent;
					setVoice(percent);
					break;
				case MotionEvent.ACTION_CANCEL:

					break;
				case MotionEvent.ACTION_UP:
					
					// Nothing to do on release, because each move has already applied the volume.
					return false;
				default:
					break;
				}
				return true;
			}
		};
		
		/**
		 * Polls once a second while Video.video.isPlaying stays true, so it must be started after
		 * playback begins or the loop ends at once. For 45000 of 180000 ms, 10000*45000/180000 is
		 * 2500 in long division, and /100 gives 25.0; the result is posted to handler as message
		 * 1.
		 */
		public void proStart(){
			new Thread(){
				public void run() {
					Looper.prepare();
					while(Video.video.isPlaying){
						long duration =  Video.video.getDuration();
						if (duration>0) {
							long cur = Video.video.getCurPosition();
							double percent = Math.ceil((10000*cur)/duration)/100; 
							Message m =handler.obtainMessage();
							m.obj=percent;
							m.what=1;
							handler.sendMessage(m);
							Log.i("test", "test"+duration+"|"+cur);
							
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				};
			}.start();
		}
		
		/**
		 * start and pause keep the icon and the centre button in step with the state: playing
		 * shows the pause icon and hides the centre button.
		 */
		public void start(){
			Video.video.start();
			ctrlPlay.setImageDrawable(VideoPlayer.v.getResources().getDrawable(R.drawable.player_ctrl_pause));
			centerBtn.setVisibility(View.INVISIBLE);
		}
		
		public void pause(){
			Video.video.pause();
			ctrlPlay.setImageDrawable(VideoPlayer.v.getResources().getDrawable(R.drawable.player_ctrl_play));
			centerBtn.setVisibility(View.VISIBLE);
		}
		
	}

	/**顶栏**/
	public class TopBar{
		public RelativeLayout box;
		public  TextView title;
		public ImageView backBtn;
		public int sWidth;
		public int sHeight;
		public int maxWidth;
		public int maxHeight;
		
		public Handler handler;
		public Context context;
		
		public TopBar(){
			init();
		}
		
		public void init(){
			box=(RelativeLayout) VideoPlayer.v.findViewById(R.id.playerTopBox);
			title=(TextView) box.findViewById(R.id.playerTitle);
			backBtn=(ImageView) box.findViewById(R.id.playerTopBack);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoPlayer.v.finish();
				}
			});
			this.setUI();
		}
		
		public void setUI(){
			DisplayMetrics metric = new DisplayMetrics();
			VideoPlayer.v.getWindowManager().getDefaultDisplay().getMetrics(metric);
			sWidth = metric.widthPixels;
			sHeight = metric.heightPixels;
			// The top bar takes 10% of the screen height, for example 72 px on a 720 px screen.
			maxHeight=(int) (sHeight*0.1);
			box.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,maxHeight));
		}
		
		public void show(){
			box.setAnimation(AnimationUtils.loadAnimation(VideoPlayer.v, R.anim.top_in));
			box.setVisibility(View.VISIBLE);
		}
		public void hide(){
			box.setAnimation(AnimationUtils.loadAnimation(VideoPlayer.v, R.anim.top_out));
			box.setVisibility(View.INVISIBLE);
		}
		
		public void setTitle(String t){
			title.setText(t);
		}
		
	}

	
	public class LeftBar {
		public RelativeLayout box;
		public  ImageView btn1;
		public  ImageView btn2;
		public  ImageView btn3;
		public  ImageView btn4;
		public  ImageView btn5;
		public View.OnClickListener listener;
		
		public int sWidth;
		public int sHeight;
		public int maxWidth;
		public int maxHeight;
		
		public DBManager db;
		
		public LeftBar(){
			init();
		}
				
		public void setUI(){
			DisplayMetrics metric = new DisplayMetrics();
			VideoPlayer.v.getWindowManager().getDefaultDisplay().getMetrics(metric);
			sWidth = metric.widthPixels;
			sHeight = metric.heightPixels;
			// 10% of the 4:3 width: 720 gives 960*0.1 = 96 px.
			maxWidth=(int) (sHeight*4/3*0.1);
			
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(maxWidth,RelativeLayout.LayoutParams.MATCH_PARENT);
			// The top margin is 7 px less than the top bar height, so the column overlaps it
			// slightly; the bottom margin leaves room for the control bar.
			lp.setMargins(0, Player.player.topBar.maxHeight-7, 0, Player.player.ctrlBar.maxHeight);
			box.setLayoutParams(lp);
			// Buttons are sized from the height between the bars: 720-72-66 = 582, so each button
			// is 72 px square with a 36 px top margin, and five of them take 540 px.
			int boxHeight=sHeight-Player.player.topBar.maxHeight-Player.player.ctrlBar.maxHeight;
			int btnSize=boxHeight/8;
			int margin=btnSize/2;
			LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(btnSize,btnSize);
			ll.setMargins(0, margin, 0, 0);
			// All five buttons share one LayoutParams object.
			btn1.setLayoutParams(ll);
			btn2.setLayoutParams(ll);
			btn3.setLayoutParams(ll);
			btn4.setLayoutParams(ll);
			btn5.setLayoutParams(ll);
		}
		
		public void init(){
			db=new DBManager(VideoPlayer.v, VideoPlayer.v.handler);
			box=(RelativeLayout) VideoPlayer.v.findViewById(R.id.playerLeftBox);
			
			btn1=(ImageView) box.findViewById(R.id.btn1);
			btn2=(ImageView) box.findViewById(R.id.btn2);
			btn3=(ImageView) box.findViewById(R.id.btn3);
			btn4=(ImageView) box.findViewById(R.id.btn4);
			btn5=(ImageView) box.findViewById(R.id.btn5);
			
			listener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn1:
						String token=VideoPlayer.v.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "");
						// A favourite is stored with the saved login token and the current item's
						// id, stream URL, title and picture.
						db.addFavorite(token,VideoPlayer.v.aid,VideoPlayer.v.streamUrl,VideoPlayer.v.title,VideoPlayer.v.pic);
						break;
					case R.id.btn2:
						// Shares the image cached on external storage under the item's aid as a
						// file URI, with the title as the subject and the stream URL added to the
						// text.
						String file=Environment.getExternalStorageDirectory()+"/huyuwang/temp/"+VideoPlayer.v.aid+".jpg";
						Uri pic=Uri.parse("file://"+file);
						Log.i("pic to share", file);
						Intent intent=new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_SUBJECT, VideoPlayer.v.title);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM,pic);
						intent.putExtra(Intent.EXTRA_TEXT, "خۇيۈ تورى يان تېلېفون ئابونتى تېرمىنالىدىكى كۆرۈنىشتىن تەڭ بەھىرلىنىش"+VideoPlayer.v.streamUrl);
						// NEW_TASK is set on the shared intent; the chooser wraps it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						VideoPlayer.v.startActivity(Intent.createChooser(intent, "خۇيۈ تورى"));
						break;
					case R.id.btn3:
				    	Uri uri = Uri.parse("smsto:0000123456");    
				    	Intent intentM = new Intent(Intent.ACTION_SENDTO, uri);  		    	
				    	// The SMS intent is started only if some activity resolves it; otherwise a
				    	// toast is shown.
				    	if(isIntentAvailable(VideoPlayer.v, intentM)) {
				    		   intentM.putExtra("sms_body", "خۇيۈ تورى يان تېلېفون ئابونتى تېرمىنالىدىكى كۆرۈنىشتىن تەڭ بەھىرلىنىش："+VideoPlayer.v.streamUrl);
				    		   VideoPlayer.v.startActivity(intentM);   
				    	}else{
				    		VideoPlayer.v.dialog.toast("بۇ ئىقتىدارنى ۋاقتىنچە قوللىمايدۇ");
				    	}
						break;
					case R.id.btn4:
						// Posting a comment needs HomeActivity.home.isLogin, while btn5 opens the
						// comment list without that check.
						if(HomeActivity.home.isLogin){
							Intent intentPC=new Intent();
							intentPC.setClass(VideoPlayer.v, PostCommentActivity.class);
							VideoPlayer.v.startActivity(intentPC);
						}else{
							VideoPlayer.v.dialog.toast("باشتا كىرىپ ئاندىن مەشخۇلات قىلىڭ");
						}
						break;
					case R.id.btn5:
						Intent intentC=new Intent();
						intentC.setClass(VideoPlayer.v, CommentActivity.class);
						VideoPlayer.v.startActivity(intentC);
						break;
					default:
						break;
					}
				}
			};
			
			btn1.setOnClickListener(listener);
			btn2.setOnClickListener(listener);
			btn3.setOnClickListener(listener);
			btn4.setOnClickListener(listener);
			btn5.setOnClickListener(listener);
		}
		
		public void show(){
			box.setAnimation(AnimationUtils.loadAnimation(VideoPlayer.v, R.anim.left_in));
			box.setVisibility(View.VISIBLE);
		}
		public void hide(){
			box.setAnimation(AnimationUtils.loadAnimation(VideoPlayer.v, R.anim.left_out));
			box.setVisibility(View.INVISIBLE);
		}
		
    	/**
    	 * True when at least one activity can handle the intent, so startActivity is not called
    	 * for an intent no activity can resolve.
    	 */
    	public  boolean isIntentAvailable(Context context,Intent intent) {    
    		 PackageManager packageManager = context.getPackageManager();   
    		 List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);   
    		 return list.size() > 0;
    	}     
	}

}
