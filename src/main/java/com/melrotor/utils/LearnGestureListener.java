/*
 * Turns fling gestures into numeric Handler messages, one code per direction, with separate codes
 * for horizontal flings that start at the screen edge. The screen size is read once, in the
 * constructor, from HomeActivity.home, which must exist by then.
 */
package com.melrotor.utils;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melrotor.atv.HomeActivity;

public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
	public Handler handler;
	public int sWidth,sHeight;
	public LearnGestureListener(Handler handler){
		this.handler = handler;
		DisplayMetrics metric = new DisplayMetrics(); 
		HomeActivity.home.getWindowManager().getDefaultDisplay().getMetrics(metric); 
		sWidth = metric.widthPixels;
        sHeight = metric.heightPixels;
	}
	@Override
    public void onLongPress(MotionEvent ev)
    {
        Log.d("DEBUG", "onLongPress");
    }
    
	/**
	 * A fling counts when it travels over 100 px and its speed on that axis is above 200 px/s.
	 * Horizontal is tested first, so a diagonal that qualifies both ways is reported as
	 * horizontal. Returning false leaves the event unconsumed.
	 */
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
   
          // 当于左滑
          if(e1.getX()-e2.getX()>100&&Math.abs(velocityX)>200){
        	  // A left fling starting within 5 px of the right edge sends 1001 and then 1000 as
        	  // well. With sWidth 720, a start at x 716 sends both, but a start at 700 sends only
        	  // 1000.
        	  if(e1.getX()>sWidth-5){
        		  Log.i("MyGesture","right in to left");
        		  handler.sendEmptyMessage(1001);
        	  }
              Log.i("MyGesture","Fling left"+e1.getX());
              handler.sendEmptyMessage(1000);
          // 当于右滑
          }else if(e2.getX()-e1.getX()>100&&Math.abs(velocityX)>200){
        	  // Unlike the left case, an edge start here needs x exactly 0, and it sends 2001
        	  // instead of 2000.
        	  if(e1.getX()==0){
        		  Log.i("MyGesture","left in to right");
        		  handler.sendEmptyMessage(2001);
        	  }else{
        		  handler.sendEmptyMessage(2000);
        	  }
              
          // 当于下滑
          }else if(e2.getY()-e1.getY()>100&&Math.abs(velocityY)>200){
              Log.i("MyGesture","Fling down");
              handler.sendEmptyMessage(3000);
          // 当于上滑
          }else if(e1.getY()-e2.getY()>100&&Math.abs(velocityY)>200){
              Log.i("MyGesture","Fling up");
              handler.sendEmptyMessage(4000);
          } 
         
          return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        Log.d("DEBUG", "onDoubleTap");
        return true;
    }
    
}
