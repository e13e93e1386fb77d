/*
 * Shows a three-image intro and marks the app as run by saving "isFirstRunFlag" in user_info.
 * Touches on box go to a GestureDetector whose LearnGestureListener posts 1000 or 2000 to handler.
 * The handler moves nowItem between 1 and 3 and shows that image with a slide animation. Tapping
 * the third image, or going back from the first, closes the screen.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrenia.weiyu.R;
import com.melrotor.utils.LearnGestureListener;

public class GuideActivity extends Activity {
	public RelativeLayout box;
	public ImageView g1;
	public ImageView g2;
	public ImageView g3;
	public int nowItem = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		SharedPreferences userInfo = this.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		// Written as soon as the screen opens, so leaving early still counts as run.
		userInfo.edit().putString("isFirstRunFlag", "runned").commit();//打开该标识
				
		final GestureDetector mGestureDetector = new GestureDetector(this,new LearnGestureListener(handler));
        
		g1 = (ImageView) findViewById(R.id.imageView1);
		g2 = (ImageView) findViewById(R.id.imageView2);
		g3 = (ImageView) findViewById(R.id.imageView3);
		g2.setVisibility(View.INVISIBLE);
		g3.setVisibility(View.INVISIBLE);
		
		box = (RelativeLayout) findViewById(R.id.box); 
		
		
		box.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	mGestureDetector.onTouchEvent(event);
		        // Returning true consumes the down event, so the detector also receives the rest
		        // of the gesture.
		        return true;
		    }
		});
		
		g3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}
	 public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000://下一张
				// On the third image another 1000 does nothing; only a tap on g3 closes from
				// there.
				if(nowItem<3){
					nowItem++;
					ImageView v = getObject(nowItem);
					v.setAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.right_in));
					v.setVisibility(View.VISIBLE);
				}
				break;
			case 2000://上一张，已是第一张时关闭
				if(nowItem>1){
					nowItem--;
					ImageView v = getObject(nowItem);
					v.setAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.left_in));
					v.setVisibility(View.VISIBLE);
				}else{
					closeActivity();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 隐藏全部图片，并通过索引取得对象
	 */
	public ImageView getObject(int index){
		g1.setVisibility(View.INVISIBLE);
		g2.setVisibility(View.INVISIBLE);
		g3.setVisibility(View.INVISIBLE);
		
		// Indexes outside 1 to 3 return null after hiding all three; handler only passes 1 to 3.
		return index==1 ? g1 : (index==2 ? g2 : (index==3 ? g3 : null));
	}
	
	public void closeActivity(){
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.guide, menu);
		return true;
	}

}
