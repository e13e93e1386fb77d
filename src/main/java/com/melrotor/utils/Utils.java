package com.melrotor.utils;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ListView;
import android.widget.TextView;

public class Utils {
	/**
	 * Applies the bundled font to every TextView under view, recursing through groups. The
	 * typeface is reloaded on every call, including for views that are not text.
	 */
	public static void setDialogText(View view){
		Typeface fontface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/AlpidaUniSys.ttf");
		if(view instanceof ViewGroup){
			ViewGroup parent = (ViewGroup) view;
			Log.i("set text", "find child:" + parent.getChildCount()+" parent:"+parent.toString());
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = parent.getChildAt(i);
				setDialogText(child);
			}
		}else{
			if(view instanceof TextView){
				((TextView) view).setTypeface(fontface);
				Log.i("set text", ((TextView) view).getText()+"");
			}
		}
	}

	/**
	 * Sets the background of the list's row at position (its on-screen index): now if it is laid
	 * out, else after the next layout of the window, and so on until it is.
	 */
	public static void setRowBackground(final ListView list, final int position, final int resId){
		View row = list.getChildAt(position);
		if(row != null){
			row.setBackgroundResource(resId);
		}else{
			list.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener(){
				public void onGlobalLayout(){
					list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					setRowBackground(list, position, resId);
				}
			});
		}
	}
}
