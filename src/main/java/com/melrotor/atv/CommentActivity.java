/*
 * Shows the comments for the archive currently open in VideoPlayer, loading more pages as the list
 * is scrolled to its end. getData fetches a page on a worker thread, and setData parses it into
 * rows of user name, content and a relative time. handler then appends those rows on the UI thread
 * and advances page. pageAble allows only one page request at a time, and the comment button opens
 * PostCommentActivity.
 */
package com.melrotor.atv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenia.weiyu.R;
import com.melrotor.adaters.CommentAdapter;
import com.melrotor.data.Config;
import com.melrotor.data.DataService;
import com.melrotor.utils.Interaction;
import com.melrotor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CommentActivity extends Activity {
	public String archiveId, archiveTitleText;
	public RelativeLayout backBtn;
	public TextView archiveTitle;
	public ListView commentList;
	public ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	public CommentAdapter listAdapter;
	public Interaction dialog;
	public static CommentActivity c;
	public Button commentBtn;
	/**
	 * page holds the number of the next page to request. It starts at 1.
	 */
	public int page = 1;
	public Boolean pageAble=true;
	public RelativeLayout pageLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		c = this;
		// The archive id and title come from VideoPlayer's static instance, which must exist
		// before this activity is created.
		archiveId = VideoPlayer.v.aid;
		archiveTitleText = VideoPlayer.v.title;
		initUI();
		Utils.setDialogText(getWindow().getDecorView());
	}

	public void initUI() {
		commentList = (ListView) findViewById(R.id.commentList);
		pageLoading=(RelativeLayout) findViewById(R.id.pageLoading);
		dialog = new Interaction(this);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		archiveTitle = (TextView) findViewById(R.id.archiveTitle);
		commentBtn = (Button) findViewById(R.id.commentBtn);
		archiveTitle.setText(archiveTitleText);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listAdapter = new CommentAdapter(this, listItem);
		commentList.setAdapter(listAdapter);
		commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// The loading indicator shows whenever the last row is visible after any scroll
				// state change. The next page is requested only while pageAble is true, which
				// getData clears until the requested page has arrived.
				if (v.getLastVisiblePosition() == v.getCount() - 1) {
					pageLoading.setVisibility(View.VISIBLE);
					if(pageAble){
						getData(page + 1);
					}
				}
			}
		});
		commentBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(CommentActivity.this, PostCommentActivity.class);
				startActivity(it);
			}
		});
		getData(page);
	}

	public void getData(int p) {
		pageAble = false;
		pageLoading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Looper.prepare();
				DataService ds = new DataService();
				// The request reads the page field, not p. The handler adds one to page after each
				// page arrives, so each request asks for the next page not yet shown.
				JSONArray data = ds.getComments(archiveId, page);
				Log.i("data", data + "");
				setData(data);
			}
		}.start();
	}

	public void setData(JSONArray data) {
		JSONArray list;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		try {
			// The response must be an array whose first object holds a "commentList" array.
			list = ((JSONObject) data.get(0)).getJSONArray("commentList");
			if (list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					try {
						JSONObject item = list.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("userName", item.getString("username"));
						map.put("content", item.getString("content"));
						// The time is treated as seconds since the epoch and turned into a
						// relative label by setTime.
						map.put("time", setTime(Integer.parseInt(item
								.getString("time"))));
						rows.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(handler.obtainMessage(Config.COMMENT_DATA_RECIEVED, rows));
			} else {
				handler.sendEmptyMessage(12);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a parse failure reopens paging here. No message is sent, so the loading
			// indicator stays visible.
			pageAble = true;
		}
	}

	/**
	 * This Handler is created with the activity on the UI thread, so adapter and indicator updates
	 * run there. Message 30 carries comments to add, and reopens paging; 12 means none came back,
	 * and paging stays closed.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.COMMENT_DATA_RECIEVED:
				listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				listAdapter.notifyDataSetChanged();
				pageLoading.setVisibility(View.INVISIBLE);
				page=page+1;
				pageAble = true;
				break;
			case 12:
				dialog.toast("ھەممىسىنى ئوقۇدى");
				pageLoading.setVisibility(View.INVISIBLE);
			}
		};
	};

	/**
	 * Buckets the age of a timestamp into one count and unit. The limits are 600 seconds, one hour
	 * (3600), one day (86400), one week (604800), 30 days (2592000) and 365 days (31536000), and
	 * each count is the whole number of that unit. For example, a comment 5400 seconds old gives
	 * 5400 / 3600 = 1 with the hour suffix. Any period of 600 seconds or less, including a
	 * negative one from a future timestamp, gets the first label.
	 */
	public String setTime(int t) {
		long now = System.currentTimeMillis();
		int period = (int) (now / 1000 - t);
		Log.i("test", "period:" + period + " | now:" + now);
		String result = null;
		if (period <= 600) {
			result = "刚刚";
		}
		if (period > 600 && period <= 3600) {
			int n = (int) Math.floor(period / 60);
			result = n + "分钟前";
		}
		if (period > 3600 && period <= 86400) {
			int n = (int) Math.floor(period / 3600);
			result = n + "小时前";
		}
		if (period > 86400 && period <= 604800) {
			int n = (int) Math.floor(period / 86400);
			result = n + "天前";
		}
		if (period > 604800 && period <= 2592000) {
			int n = (int) Math.floor(period / 604800);
			result = n + "周前";
		}
		if (period > 2592000 && period <= 31536000) {
			int n = (int) Math.floor(period / 2592000);
			result = n + "月前";
		}
		if (period > 31536000) {
			int n = (int) Math.floor(period / 31536000);
			result = n + "年前";
		}
		return result;
	}

}
