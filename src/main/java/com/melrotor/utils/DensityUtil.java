/*
 * Converts dp to pixels by the display density; e.g. 10 dp at density 1.5 gives 15, and 1 dp gives
 * round(1.5) = 2.
 */
package com.melrotor.utils;

import android.content.Context;

public class DensityUtil {
	/**
	 * dp to px with the display density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
	}
}
