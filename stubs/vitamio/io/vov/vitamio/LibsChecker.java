/*
 * Stand-in for Vitamio's LibsChecker. Vitamio is served by no registry reached here; this stand-in
 * has only what com.melrotor.video.Stream calls and reports the native libraries present.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
