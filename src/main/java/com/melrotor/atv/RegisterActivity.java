/*
 * Collects five fields and runs DataService.register on a worker thread. The worker stores the
 * reply in returnData and posts message 1. The main-thread handler then shows a failure toast, or
 * on success a success toast followed by finish.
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

import com.pelrenia.weiyu.R;
import com.melrotor.data.DataService;
import com.melrotor.utils.Interaction;
import com.melrotor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new account through DataService.register, then goes back to the login screen.
 */
public class RegisterActivity extends Activity {
	public EditText userName, rPhone, rPwd, rAge, rGender;
	public Button submit, cancleBtn;
	public Interaction dialog;
	public JSONArray returnData;
	/**
	 * Copies of the inputs taken in doRegister and read by the worker thread.
	 */
	public String name, phone, pwd, age, sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		userName = (EditText) findViewById(R.id.userName);
		rPhone = (EditText) findViewById(R.id.rPhone);
		rPwd = (EditText) findViewById(R.id.rPwd);
		rAge = (EditText) findViewById(R.id.rAge);
		rGender = (EditText) findViewById(R.id.rGender);
		submit = (Button) findViewById(R.id.submit);
		cancleBtn = (Button) findViewById(R.id.cancleBtn);
		dialog = new Interaction(this);

		cancleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doRegister();
			}
		});
		Utils.setDialogText(getWindow().getDecorView());
	}

	public void doRegister() {
		name = userName.getText().toString();
		phone = rPhone.getText().toString();
		pwd = rPwd.getText().toString();
		age = rAge.getText().toString();
		sex = rGender.getText().toString();
		// All five fields must be non-empty. Their values are sent as typed, so age and sex are
		// free text, with no number check.
		if (name.length() == 0 || phone.length() == 0 || pwd.length() == 0
				|| age.length() == 0 || sex.length() == 0) {
			dialog.toast("ھەممە ئۇچۇرنى تولدۇرۇڭ");
			return;
		}
		new Thread() {
			public void run() {
				Looper.prepare();
				DataService ds = new DataService();
				// The reply replaces returnData before message 1 is posted, and the handler reads
				// only that field.
				returnData = ds.register(name, phone, pwd, age, sex);
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// 200 is the failure code, as in LoginActivity; e.g. registering a phone that
					// already has an account gets 200, and the screen stays open.
					if (((JSONObject) returnData.get(0)).getInt("returnCode") == 200) {
						dialog.toast("رويخەتتىن ئۆتۈش مەغلۇپ بولدى");
					} else {
						dialog.toast("رويخەتتىن ئۆتۈش غەلبىلىك بولدى، كىرىڭ");
						// Nothing is stored locally, so after finish the user still logs in on the
						// screen beneath.
						finish();
					}
				} catch (JSONException e) {
					// A malformed reply only prints its stack trace.
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
