/*
 * Lets the user change their password: doSubmit checks the old password against the copy saved
 * under "pwd" in user_info and checks that the two new entries match. It then calls
 * DataService.editUserPwd with the saved token on a worker thread, which leaves the reply in
 * returnData and posts message 1. handler, built on the main thread, reads the first reply
 * object's returnCode to pick a toast.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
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

public class EditPwdActivity extends Activity {
	public EditText pwd0,pwd1,pwd2;
	public String p0;
	public String p1;
	public String p2;
	public SharedPreferences userInfo;
	public RelativeLayout backBtn;
	public Button submitBtn;
	public Interaction dialog;
	public JSONArray returnData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
		userInfo = this.getSharedPreferences("user_info", MODE_PRIVATE);

		pwd0 = (EditText)findViewById(R.id.rPwd0);
		pwd1 = (EditText)findViewById(R.id.rPwd1);
		pwd2 = (EditText)findViewById(R.id.rPwd2);
		backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		submitBtn = (Button)findViewById(R.id.submit);
		dialog = new Interaction(EditPwdActivity.this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
		
		Utils.setDialogText(getWindow().getDecorView());
	}
	
	public void doSubmit(){

		Log.i("test", "userInfo:"+userInfo);
		p0 = pwd0.getText().toString();
		p1 = pwd1.getText().toString();
		p2 = pwd2.getText().toString();
		// Only the locally stored copy is compared here; the server is not asked about the old
		// password.
		if(!p0.equals( userInfo.getString("pwd", "") )){
			dialog.toast("原密码输入错误");
			return;
		}
		// Equal lengths plus p2 occurring inside p1 means the strings are identical: "abc"/"abc"
		// passes, "abcd"/"bc" fails on length.
		if(p1.length()!=p2.length() || p1.indexOf(p2)==-1){
			dialog.toast("ئىككى قېتىم كىرگۈزگەن مەخپىي نومۇرىڭىز ئوخشىمىدى");
			return;
		}
		new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				DataService ds = new DataService();
					// The worker reads p0 and p1 as set in doSubmit and returns its result through
					// the returnData field, not through the message.
					returnData = ds.editUserPwd(userInfo.getString("token", ""),p0, p1);
					Log.i("test","data:"+returnData);
					handler.sendEmptyMessage(1);
			}
		}.start();
	}
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// A JSONException here is only printed, so no toast appears.
					JSONObject data = (JSONObject) returnData.get(0);
					// Any code other than 200 overwrites "pwd" with p1, so the next doSubmit must
					// be given the new password as the old one.
					if(data.getInt("returnCode")==200){
						dialog.toast("ئۆزگەرتىش مەغلۇپ بولدى");
					}else{
						dialog.toast("ئۆزگەرتىش غەلبىلىك بولدى");
						userInfo.edit().putString("pwd", p1).commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_info, menu);
		return true;
	}

}
