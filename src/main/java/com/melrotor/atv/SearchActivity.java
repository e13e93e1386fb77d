/*
 * Searches archives by keyword and shows the results page by page in a list, loading each row's
 * head picture in the background. The search button or reaching the end of the list calls
 * goSearch, which runs the request on a worker thread. setData parses the reply on that thread and
 * posts it to handler, which appends the rows on the main thread and starts setBitmap. setBitmap
 * downloads each picture into its row map, posts a refresh for each image, and then sets pageAble
 * back to true, so the next page loads only after every picture of the current list has been
 * tried. Tapping a row opens VideoPlayer with that row's fields.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelrenia.weiyu.R;
import com.melrotor.adaters.SearchAdapter;
import com.melrotor.data.Config;
import com.melrotor.data.DataService;
import com.melrotor.utils.Interaction;
import com.melrotor.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {

	public ListView searchList;
	public RelativeLayout searchBtn;
	public RelativeLayout backBtn;
	/**
	 * Row maps with keys id, img, title, headPic, streamUrl and time. The adapter holds this same
	 * list object, so adding to or clearing it and then calling notifyDataSetChanged changes what
	 * is shown.
	 */
	public ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	public  SearchAdapter listAdapter;
	public EditText searchText;
	public Interaction dialog;
	/**
	 * Last page number requested; a scroll to the end asks for page+1.
	 */
	public int page=1;
	/**
	 * False from the start of each goSearch until setBitmap's thread finishes, which blocks
	 * further page loads while one is running.
	 */
	public Boolean pageAble = true;
	public RelativeLayout pageLoading;
	/**
	 * Created on the main thread, so it runs there. 10 carries a page to append, 11 means one
	 * image arrived, and 12 means the result list was empty or unreadable.
	 */
	public Handler handler = new Handler()
	{  
        @Override  
        public void handleMessage(Message msg) {  
            switch(msg.what){  
            
            // 读取搜索结果，并更新列表  
            case Config.SEARCH_DATA_RECIEVED:
		            dialog.hide();	
		            // Appends rather than replaces, so a fresh search depends on the search button
		            // clearing listItem first.
		            listItem.addAll((ArrayList<HashMap<String,Object>>) msg.obj);
		            listAdapter.notifyDataSetChanged();
		            // Starts image loading for a copy of the whole listItem, including entries from
		            // earlier pages, so a new search may clear listItem meanwhile. Each loaded image
		            // sends message 11.
		            setBitmap(new ArrayList<HashMap<String,Object>>(listItem),Config.SEARCH_DATA_UPDATE);
		            pageLoading.setVisibility(View.INVISIBLE);
		            Utils.setDialogText(searchList);
	            break;
            case Config.SEARCH_DATA_UPDATE:
                // An image was just stored in a row map, and redrawing lets the adapter show it.
                listAdapter.notifyDataSetChanged();
                Utils.setDialogText(searchList);
                break;
            case Config.SEARCH_DATA_NULL:
	            dialog.hide();
	            dialog.toast("\u06be\u06d5\u0645\u0645\u0649\u0633\u0649\u0646\u0649 \u0626\u0648\u0642\u06c7\u062f\u0649");
	            // Hidden here too, since a scroll-triggered load may have shown it.
	            pageLoading.setVisibility(View.INVISIBLE); 
	            break;            
            }  
        }  
  
    };  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_search);
		initUI();
	}
	public void initUI(){
		searchList = (ListView)findViewById(R.id.searchList);
		searchBtn = (RelativeLayout)findViewById(R.id.searchBtn);
		searchText = (EditText)findViewById(R.id.searchText);
		pageLoading = (RelativeLayout) findViewById(R.id.pageLoading);
		dialog = new Interaction(this);
		backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				closeActivity();
			}});
		listAdapter = new SearchAdapter(this, listItem,new int[]{100,100});
		searchList.setAdapter(listAdapter);
		searchList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, VideoPlayer.class);
				// position indexes listItem directly. setData puts every one of these keys into
				// each row it keeps.
				intent.putExtra("aid", listItem.get(position).get("id").toString());
				intent.putExtra("streamUrl",listItem.get(position).get("streamUrl").toString());
				intent.putExtra("title",listItem.get(position).get("title").toString());
				intent.putExtra("pic", listItem.get(position).get("headPic").toString());
				startActivity(intent);
			}
		});
		
		searchList.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState){
				// 滚动到最后一项时加载下一页
				if(v.getLastVisiblePosition() == v.getCount()-1){
					// Shown even when pageAble is false. Message 10 or 12 hides it again.
					pageLoading.setVisibility(android.view.View.VISIBLE);
					// Checked on each scroll-state change, so while a load is running, reaching
					// the last row again sends no second request.
					if(pageAble){
						goSearch(page+1);
					}
				} 
			}});
		
		searchBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing first makes a new search replace the old results, since message 10 only
				// appends.
				listItem.clear();
				goSearch(1);
			}});
	}
	public void goSearch(int pageNo){
		// Set before the worker starts, because the worker reads this field rather than pageNo.
		page = pageNo;
		pageAble = false;
		final String keyword = searchText.getText().toString();
		// An empty keyword sends no request and only shows a toast.
		if(keyword.length()>0){
			dialog.showLoading(null, "\u0645\u06d5\u0644\u06c7\u0645\u0627\u062a\u0646\u0649 \u0626\u0648\u0642\u06c7\u06cb\u0627\u062a\u0649\u062f\u06c7");
			Thread thread=new Thread(){
				public void run(){
					// Gives the worker its own Looper, which code that creates a Handler on this
					// thread needs. Looper.loop is not called, so the thread ends after setData.
					Looper.prepare();
					DataService ds = new DataService();
				    JSONArray data = ds.searchArchives(keyword,page);
					Log.i("data", ""+data);
					setData(data);
				}
		  };
		  thread.start();		
		}else{
			dialog.toast("\u06be\u0627\u0644\u0642\u0649\u0644\u0649\u0642 \u0633\u06c6\u0632\u0646\u0649 \u0643\u0649\u0631\u06af\u06c8\u0632\u06c8\u06ad");
		}
		
	}
	/**
	 * Runs on the worker thread and collects the page, which message 10 appends to listItem on the
	 * main thread. Expects data[0].archiveList.
	 */
	public void setData(JSONArray data){
		ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
		try {
			 	// A reply without an object at index 0 that holds archiveList goes to the outer
			 	// catch and sends message 12.
			 	JSONArray  list = data.getJSONObject(0).getJSONArray("archiveList");
			 	if(list.length()>0){
				for(int i=0;i<list.length();i++){
					// A row missing any field is skipped by this inner catch while the remaining
					// rows still load.
					try {
						JSONObject archive = list.getJSONObject(i);
						JSONObject streamInfo = archive.getJSONObject("publishInfo");
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("id", archive.getString("id"));
						map.put("img",null);
						map.put("title",archive.getString("title"));
						map.put("headPic",archive.getString("headPic"));
						map.put("streamUrl",streamInfo.getString("stream"));
						// date is read as seconds, and multiplying it by 1000 as a long gives
						// milliseconds. As an int, any value above 2,147,483 would overflow.
						long time = archive.getInt("date");
						map.put("time",DateFormat.format("yyyy-MM-dd HH:mm", time*1000).toString());
						rows.add(map);	
					} catch (JSONException e) {
						e.printStackTrace();
					 }				
					
					}
				// Sent even when every row was skipped, in which case an empty page is appended.
				handler.sendMessage(handler.obtainMessage(Config.SEARCH_DATA_RECIEVED, rows));
			} else{
		       handler.sendEmptyMessage(Config.SEARCH_DATA_NULL);
            }

		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(Config.SEARCH_DATA_NULL);
		} 
	}
	/**
	 * list is a shallow copy, so its maps are the same objects as in listItem, and an img put here
	 * appears in the visible rows.
	 */
	public void setBitmap(final ArrayList<HashMap<String,Object>> list ,final int msg){
		Thread t = new Thread(){  
            public void run(){  
            	 for(int i=0;i<list.size();i++){
                 String img_url  = (String) list.get(i).get("headPic");
                 Log.i("image","url:"+img_url);
            		 	try {
            		 		URL aURL = new URL(img_url);  
	            		 	URLConnection conn = aURL.openConnection(); 
	            		 	conn.connect(); 
	            		 	InputStream is = conn.getInputStream(); 
	            		 	BufferedInputStream bis = new BufferedInputStream(is); 
		            		// decodeStream returns null for data it cannot decode. That null is
		            		// still stored and a refresh is still sent.
		            		Bitmap bitmap = BitmapFactory.decodeStream(bis);
		            		bis.close();
	            		 	is.close();
	            		 	Log.i("bitmap","");
	            		 	list.get(i).put("img", bitmap);
				    		Message message = handler.obtainMessage();  
				    		message.what = msg; 
				    		handler.sendMessage(message); 
						} catch (MalformedURLException e) {						
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} 
            	 }
            	    // Set only after every row has been tried, and this is what allows the next
            	    // page to load.
            	    pageAble = true;
            	} 
          };  
          t.start();  
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}
	public void closeActivity(){
		SearchActivity.this.finish();
	}
}
