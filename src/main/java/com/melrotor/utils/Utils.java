package com.melrotor.utils;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
}
