/*
 * Adds a horizontal ProgressBar as a child of the page and drives it from a WebChromeClient that
 * is installed in the constructor.
 */
package com.melrotor.atv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView that shows its page's loading progress in a thin bar along its top, gone at 100.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	public ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView lays out its children as AbsoluteLayout, so these params pin the bar at x 0, y
		// 0, full width and 5 pixels tall.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 5, 0, 0));
		addView(progressbar);
		// A caller's later setWebChromeClient replaces this client, and the bar then stops
		// updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides. Any lower value, e.g. 40, shows it again with that level,
				// so each new load brings it back.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
			}
		});
	}
}
