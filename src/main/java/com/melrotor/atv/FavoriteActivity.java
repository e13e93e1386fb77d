/*
 * Shows the user's favorites from the local database in pages of 15, filtered by the saved token,
 * and loads each row's picture from its URL in the background. getData appends cursor rows to
 * listItem and posts message 10. handler then refreshes the adapter and starts setBitmap on a
 * shallow copy, whose thread fills each row's "img" and posts 11 to refresh again. Scrolling to
 * the last row fetches the next page, and an empty page posts 12. The edit button swaps the item
 * click listener between playing a video and asking to delete; a delete's row is removed when
 * handler sees Config.FAVORITE_DELETED.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelrenia.weiyu.R;
import com.melrotor.adaters.FavoriteAdapter;
import com.melrotor.data.Config;
import com.melrotor.utils.DBManager;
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

public class FavoriteActivity extends Activity {
	public FavoriteAdapter listAdapter;  
	
	public RelativeLayout pageLoading;
    public ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
    public ListView favoriteList;
    public RelativeLayout backBtn;
    public RelativeLayout editBtn;
    /**
     * Last page number requested; getData sets it before querying, even when the page turns out
     * empty.
     */
    public int page = 1;
    /**
     * Gates loading the next page on scroll; setBitmap's thread sets it back to true when it ends.
     */
    public Boolean pageAble = true;
    public Interaction dialog;
    public Boolean isEditMode = false;
    /**
     * Row chosen for deletion; deleteItem and the FAVORITE_DELETED case both use it, so it must
     * not change between them.
     */
    public int nowItemPosition =0;
    /**
     * Holds the most recently created instance.
     */
    public static FavoriteActivity f;
    public RelativeLayout searchBtn;
    public EditText searchText;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);          
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_favorite);
		
		f = this;
		initUI();
		Utils.setDialogText(getWindow().getDecorView());
	}
	public void initUI(){
		favoriteList = (ListView) findViewById(R.id.favoriteList);
		pageLoading = (RelativeLayout) findViewById(R.id.pageLoading);
		dialog = new Interaction(this);
		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		editBtn = (RelativeLayout) findViewById(R.id.editBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode shows the delete buttons and makes a row click ask for deletion;
				// leaving it restores play on click.
				if(isEditMode){
					v.setBackgroundResource(0);
					setDeleteBtns(View.INVISIBLE);
					isEditMode = false;
					favoriteList.setOnItemClickListener(playItemListener);
				}else{
					v.setBackgroundResource(R.drawable.favorite_btn_bg);
					setDeleteBtns(View.VISIBLE);
					isEditMode = true;
					favoriteList.setOnItemClickListener(deleteItemListener);
				}
			}
		});
		
		listAdapter = new FavoriteAdapter(this, listItem, new int[]{100,100});
		favoriteList.setAdapter(listAdapter);
		favoriteList.setOnItemClickListener(playItemListener);
		
		favoriteList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// Fires on any scroll state change while the last row is visible, so the loading
				// view is shown even when pageAble blocks the request.
				if (v.getLastVisiblePosition() == v.getCount() - 1) {
					pageLoading.setVisibility(View.VISIBLE);
					if(pageAble){
						getData(page+1);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		// Loads page 1 once the adapter and listeners are in place.
		getData(page);
	}
	

	AdapterView.OnItemClickListener deleteItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			nowItemPosition = position;
			dialog.favoriteConfirm("确认删除？");
		}
	};
	/**
	 * 删除收藏项
	 */
	public void deleteItem(){
		// The "id" is stored as a string from the cursor, so it is parsed back to an int for the
		// delete.
		int id = Integer.parseInt( listItem.get(nowItemPosition).get("id").toString());
		Log.i("test", ""+id);
		// handler is given to DBManager here, while getData passes null.
		DBManager db = new DBManager(this, handler);
		db.deleteFavorite(id);
	}
	
	public void getData(int pageNumber){
		page = pageNumber;
		SharedPreferences userInfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
		String token = userInfo.getString("token", "");
		
		Cursor c = new DBManager(FavoriteActivity.this, null).getFavorite(pageNumber,15,token);
		// An empty page is closed and answered with message 12; listItem is left unchanged.
		if(c.getCount() == 0){
			c.close();
			handler.sendEmptyMessage(12);
			return;
		}
		while(c.moveToNext()){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id",c.getString(c.getColumnIndex("id")) );
			map.put("aid",c.getString(c.getColumnIndex("aid")) );
			// "img" starts as null and is filled later by setBitmap.
			map.put("img", null);
			map.put("title", c.getString(c.getColumnIndex("title")));
			map.put("headPic", c.getString(c.getColumnIndex("pic")));
			map.put("streamUrl",c.getString(c.getColumnIndex("stream_url")));
			map.put("time", c.getString(c.getColumnIndex("time")) );
			listItem.add(map);
			// Posted once per row, so a page of 15 rows queues 15 refreshes.
			handler.sendEmptyMessage(10);
		}
		c.close();
	}
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				dialog.hide();
				listAdapter.notifyDataSetChanged();
				// A copy, so that a deletion meanwhile cannot shift the rows under the image thread.
				setBitmap(new ArrayList<HashMap<String, Object>>(listItem),11);
				pageLoading.setVisibility(View.INVISIBLE);
				Utils.setDialogText(favoriteList);
				break;
			case 11:
				listAdapter.notifyDataSetChanged();
				Utils.setDialogText(favoriteList);
				break;
			case 12:
				dialog.hide();
				dialog.toast("ھەممىسىنى ئوقۇدى");
				pageLoading.setVisibility(View.INVISIBLE);
				break;
			// Removes the row at nowItemPosition and redraws.
			case Config.FAVORITE_DELETED:
				listItem.remove(nowItemPosition);
				listAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	
	public void setDeleteBtns(int flag){
		// Only rows currently on screen exist as child views, so rows shown later get their delete
		// button from the adapter, not from here.
		for (int i = 0; i < favoriteList.getChildCount(); i++) {
			ImageView d = (ImageView)  favoriteList.getChildAt(i).findViewById(R.id.deleteBtn);
			d.setVisibility(flag);
		}
	}
	AdapterView.OnItemClickListener playItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
	        Intent intent = new Intent();
    		intent.setClass(FavoriteActivity.this, VideoPlayer.class);
    		//向下个界面穿参数
    		intent.putExtra("aid", listItem.get(position).get("aid").toString());
    		intent.putExtra("streamUrl", listItem.get(position).get("streamUrl").toString());
    		intent.putExtra("title", listItem.get(position).get("title").toString());
    		FavoriteActivity.this.startActivity(intent);
		}
	};
	
	
	/**
	 * Downloads each row's headPic in order on one thread and posts what after every image. The
	 * copy in list shares its maps with listItem, so the put of "img" is seen by the adapter. A
	 * bad URL or I/O error is printed and that row keeps a null image.
	 */
	public void setBitmap(final ArrayList<HashMap<String, Object>> list,final int what){
		new Thread(){  
		    @Override 
		    public void run(){
		    	for (int i = 0; i < list.size(); i++) {
		    		 String img_url = (String) list.get(i).get("headPic");
		    		 Log.i("image", "url:"+img_url);
		    		    URL aURL;
		    			try {
		    				aURL = new URL(img_url);
		    				URLConnection conn = aURL.openConnection();
		    				conn.connect();
		    			InputStream is = conn.getInputStream();
		    				BufferedInputStream bis= new BufferedInputStream(is);
		    				// decodeStream returns null for data it cannot decode, and that null
		    				// is stored as the image.
		    				Bitmap bitmap=BitmapFactory.decodeStream(bis);
		    				bis.close();
		    				is.close();
		    				Log.i("bitmap", "");
		    				list.get(i).put("img", bitmap);
		    				
		    				Message m = handler.obtainMessage();
		    				m.what = what;
		    				handler.sendMessage(m);
		    			} catch (MalformedURLException e) {
		    				e.printStackTrace();
		    			} catch (IOException e) {
		    				e.printStackTrace();
		    			}
		    	}
		    	// Set only after every row has been tried, including failed ones.
		    	pageAble = true;
		    }
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}
	public void closeActivity(){
		finish();
	}

}
