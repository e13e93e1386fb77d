/*
 * Data moves through fields: doLogin copies the inputs into phoneNum and password and starts a
 * worker thread. That thread stores DataService.userLogin's reply in returnData and posts message
 * 1. The handler then reads the first reply object on the main thread, and on success commits the
 * account and rebuilds the home menu before closing.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Logs in with a phone number and password. On success the account fields go into user_info,
 * where the other screens read them, and the home menu turns to the logged-in one.
 */
public class LoginActivity extends Activity {
	public EditText phone, pwd;
	public Button submitBtn, registerBtn;
	public RelativeLayout backBtn;
	public Interaction dialog;
	public JSONArray returnData;
	public SharedPreferences userInfo;
	public String phoneNum, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Written only in the handler's success branch, and read by other screens under the same
		// file name.
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		phone = (EditText) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.pwd);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		dialog = new Interaction(this);

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLogin();
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		Utils.setDialogText(getWindow().getDecorView());
	}

	public void doLogin() {
		phoneNum = phone.getText().toString();
		password = pwd.getText().toString();
		// An empty phone or password stops here with a toast, before any thread starts, so
		// returnData stays null.
		if (phoneNum.length() == 0 || password.length() == 0) {
			dialog.toast("يان تېلېفون نومۇرى ۋە مەخپىي نومۇرنى كىرگۈزۈڭ");
			return;
		}
		new Thread() {
			public void run() {
				Looper.prepare();
				DataService ds = new DataService();
				// returnData is assigned before message 1 is sent, so the handler always finds the
				// reply for this attempt in place.
				returnData = ds.userLogin(phoneNum, password);
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// 200 is the failure code, as EditInfoActivity reads it.
					JSONObject data = (JSONObject) returnData.get(0);
					if (data.getInt("returnCode") == 200) {
						dialog.toast("كىرىش مەغلۇپ بولدى، يان تېلېفون نومۇرى ۋە مەخپىي نومۇرنى تەكشۈرۈڭ");
					} else {
						// The stored pwd is the typed password, not a value from the reply. commit
						// writes synchronously, so setMenuList, which reads the token, sees the
						// new account.
						userInfo.edit().putString("token", data.getString("token"))
								.putString("name", data.getString("nickName"))
								.putString("email", data.getString("email"))
								.putString("phone", data.getString("phoneNum"))
								.putString("pwd", password)
								.putString("age", data.getString("age"))
								.putString("sex", data.getString("sex")).commit();
						// Rebuilds the home screen's menu in place so it already shows the
						// logged-in rows when this screen closes.
						HomeActivity.home.setMenuList();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
