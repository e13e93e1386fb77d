/*
 * Lets the user edit their name, age and sex, prefilled from the user_info preferences. Submitting
 * saves the three values locally, then sends them with the stored token to the server on a worker
 * thread. When the call returns, message 1 to handler shows one of two toasts, chosen by the
 * returnCode in the first element of the response.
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

public class EditInfoActivity extends Activity {
	public EditText rName, rAge, rGender;
	public Button submitBtn;
	public RelativeLayout backBtn;
	public Interaction dialog;
	public JSONArray returnData;
	public SharedPreferences userInfo;
	public String name, age, sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		// The same user_info file also holds the token.
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		rName = (EditText) findViewById(R.id.rName);
		rAge = (EditText) findViewById(R.id.rAge);
		rGender = (EditText) findViewById(R.id.rGender);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		submitBtn = (Button) findViewById(R.id.submit);
		dialog = new Interaction(this);

		rName.setText(userInfo.getString("name", ""));
		rAge.setText(userInfo.getString("age", ""));
		rGender.setText(userInfo.getString("sex", ""));

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSubmit();
			}
		});
		Utils.setDialogText(getWindow().getDecorView());
	}

	public void doSubmit() {
		name = rName.getText().toString();
		age = rAge.getText().toString();
		sex = rGender.getText().toString();
		// Each value is committed separately and synchronously. They are stored before the server
		// call and whatever its outcome.
		userInfo.edit().putString("name", name).commit();
		userInfo.edit().putString("age", age).commit();
		userInfo.edit().putString("sex", sex).commit();
		
		new Thread() {
			public void run() {
				Looper.prepare();
				DataService ds = new DataService();
				// returnData is written on the worker thread and read on the UI thread only after
				// message 1 is sent below.
				returnData = ds.editUserInfo(userInfo.getString("token", ""), name, age, sex);
				Log.i("test","data:"+returnData);
				// Message 1 is sent after the call returns, whatever it returned.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * The activity is constructed on the main thread, so this handler runs its messages there,
	 * where toasts can be shown.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// The first response object needs an integer "returnCode". A value of 200
					// picks the first toast, and any other value picks the second.
					if(((JSONObject) returnData.get(0)).getInt("returnCode")==200){
						dialog.toast("ئۆزگەرتىش مەغلۇپ بولدى");
					}else{
						dialog.toast("ئۆزگەرتىش غەلبىلىك بولدى");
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
