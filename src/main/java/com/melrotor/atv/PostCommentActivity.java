/*
 * Mirrors the login screen's thread pattern. doPost copies the text, reads the stored name on the
 * main thread and starts a worker. The worker stores DataService.addComment's reply in returnData
 * and posts message 1, and the handler chooses between a failure toast and
 * Interaction.commentConfirm.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelrenia.weiyu.R;
import com.melrotor.data.DataService;
import com.melrotor.utils.Interaction;
import com.melrotor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a comment on the archive that VideoPlayer.v plays, under the stored user name. The
 * confirmation dialog (Interaction.commentConfirm) closes this screen through p.
 */
public class PostCommentActivity extends Activity {
	/**
	 * Reassigned to the newest instance in every onCreate and never cleared here.
	 */
	public static PostCommentActivity p;
	public EditText content;
	public Button postBtn;
	public RelativeLayout backBtn;
	public Interaction dialog;
	public JSONArray returnData;
	public String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_comment);
		p = this;
		content = (EditText) findViewById(R.id.content);
		postBtn = (Button) findViewById(R.id.postBtn);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		dialog = new Interaction(this);

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		postBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPost();
			}
		});
		Utils.setDialogText(getWindow().getDecorView());
	}

	public void doPost() {
		text = content.getText().toString();
		// Empty text is refused with a toast, and no request is made.
		if (text.length() == 0) {
			dialog.toast("باشتا ئىنكاسىڭىزنى يېزىڭ");
			return;
		}
		// With no stored name, the empty default is sent as the commenter's name.
		final String name = getSharedPreferences("user_info", MODE_PRIVATE).getString("name", "");
		new Thread() {
			public void run() {
				Looper.prepare();
				DataService ds = new DataService();
				// VideoPlayer.v is read on the worker thread, so a player screen must already
				// exist when a comment is posted.
				returnData = ds.addComment(VideoPlayer.v.aid, name, text);
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// 200 marks failure here too; any other code shows the confirmation dialog.
					if (((JSONObject) returnData.get(0)).getInt("returnCode") == 200) {
						dialog.toast("يوللاش مەغلۇپ بولدى");
					} else {
						dialog.commentConfirm();
					}
				} catch (JSONException e) {
					// A malformed reply only prints its stack trace, and the user sees nothing.
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
