/*
 * Shows the about layout with a back button that closes the screen, then applies
 * Utils.setDialogText to the whole window once every view exists.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrenia.weiyu.R;
import com.melrotor.utils.Utils;

public class AboutActivity extends Activity {
	public RelativeLayout backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Utils.setDialogText(getWindow().getDecorView());
	}
}
