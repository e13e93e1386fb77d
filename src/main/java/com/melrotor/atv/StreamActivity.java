/*
 * Lists the live streams of one category and, once the list has loaded, fills in each stream's
 * current program. getData fetches on a worker thread, and setData parses the rows there and posts
 * them to handler. Its case 7 appends the rows and starts getProgramInfo, which queries each row's
 * program list, writes info and time into the row map and posts a refresh after each row. Touches
 * on the stream list go to a GestureDetector whose listener posts 2000 or 1000 to touchHandler to
 * show or hide the category menu. Choosing another category opens a new screen for it and finishes
 * this one.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelrenia.weiyu.R;
import com.melrotor.adaters.MenuAdapter;
import com.melrotor.data.Config;
import com.melrotor.data.DataService;
import com.melrotor.utils.Interaction;
import com.melrotor.utils.LearnGestureListener;
import com.melrotor.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live stream list for category catId, with a slide-in category menu that shares its list with
 * Category.c.
 */
public class StreamActivity extends Activity {
	
	private TextView titleView;
	public String title;
	private RelativeLayout backBtn;
	public ListView streamList;
	public ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	/**
	 * Binds the row keys title, info and time to three text views.
	 */
	public  SimpleAdapter listAdapter;
	public int catId = 0;
	public Interaction dialog;
	// 菜单
	private LinearLayout homeBox;
	public ListView vodMenuList;
	public ArrayList<HashMap<String,Object>> menuList = new ArrayList<HashMap<String,Object>>();
	public MenuAdapter menuAdapter;
	private RelativeLayout menuBox;
	private ImageView closeBtn;
	/**
	 * Index of this screen's category in menuList, parsed from the position extra.
	 */
	private int menuItemNow=-1;
	/**
	 * Handles 7, sent once with the loaded list, 8, sent when there is none, and 9, sent after
	 * each program-info update.
	 */
	public Handler handler = new Handler()
	{  
        @Override  
        public void handleMessage(Message msg) {    
            switch(msg.what){  
            // 读取列表，并更新列表  
            case Config.LIVE_DATA_REVIEVED:
            	// menuItemNow addresses the menu row by its on-screen index, marked once it is laid out.
            	Utils.setRowBackground(vodMenuList, menuItemNow, R.drawable.vod_menu_bg);
            	listItem.addAll((ArrayList<HashMap<String,Object>>) msg.obj);
				listAdapter.notifyDataSetChanged();
	            dialog.hide();
	            getProgramInfo();// 获取正在播放的节目列表
	            Utils.setDialogText(streamList);
	            Utils.setDialogText(vodMenuList);
	            break;  
            case Config.LIVE_DATA_NULL:
	            dialog.hide();
	            break;
            case Config.PROGRAM_DATA_UPDATE:
            	listAdapter.notifyDataSetChanged();
            	Utils.setDialogText(streamList);
            break;
            }  
        }    
    };  
    
    
    // 左右滑动侦听
	public GestureDetector mGestureDetector;
	public int sWidth;
	public int sHeight;
	/**
	 * Guards menuShow and menuHide so each runs its animation only on an actual change.
	 */
	public Boolean isMenuShow = false;
	View.OnTouchListener screenTouch= new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // When the detector returns false, the ListView handles the touch itself and still
        // scrolls.
        return mGestureDetector.onTouchEvent(event);
      }
    };
    public Handler touchHandler = new Handler()
	{  
        @Override  
        public void handleMessage(Message msg) {    
        	  switch(msg.what){
	              case 2000:
	          			menuShow();
	          		break;
	              case 1000:
	              	 menuHide();
	              break;
          }  
        }    
    };  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stream);
		mGestureDetector = new GestureDetector(this, new LearnGestureListener(touchHandler));
		//Get param from Intent
		Intent it = this.getIntent();
		// Each extra is read as a string and parsed, so callers must pass catId and position as
		// numeric strings, or parseInt throws.
		catId = Integer.parseInt(it.getStringExtra("catId").toString());
		title = it.getStringExtra("title");
		menuItemNow = Integer.parseInt(it.getStringExtra("position").toString());
		// Must run before init, which builds the menu adapter over menuList.
		setMenuData();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		sWidth = metric.widthPixels; 
		sHeight = metric.heightPixels;
		init();	
	}
	
	public void init(){
		dialog = new Interaction(this);
        backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		titleView  = (TextView)findViewById(R.id.title);
		streamList = (ListView)findViewById(R.id.streamList);
		vodMenuList = (ListView)findViewById(R.id.vodMenuList);
	    menuBox = (RelativeLayout)findViewById(R.id.menuBox);
	    closeBtn = (ImageView)menuBox.findViewById(R.id.closeBtn);
	    //set VOD Menu
		menuAdapter = new MenuAdapter(StreamActivity.this, menuList,R.layout.vod_menu_list_item);
		vodMenuList.setAdapter(menuAdapter);
		vodMenuList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				setMenuSelect(position);
			}
			
		});		
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {			
				closeActivity();
			}	
		});		
		closeBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {			
				menuHide();
			}	
		});
		titleView.setText(title);
    	streamList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(StreamActivity.this, VideoPlayer.class);
				intent.putExtra("aid", listItem.get(position).get("id").toString());
				intent.putExtra("streamUrl",listItem.get(position).get("streamUrl").toString());
				intent.putExtra("title",listItem.get(position).get("title").toString());
				intent.putExtra("pic", listItem.get(position).get("headPic").toString());
				// Marks the stream as live for VideoPlayer. The search screen sends no such extra.
				intent.putExtra("isLive", 1);
				startActivity(intent);
			}
    	});
    	// Because of this binding, getProgramInfo only has to change the info and time entries of
    	// a map and notify.
    	listAdapter = new SimpleAdapter(this, listItem,R.layout.stream_list_item,new String[]{"title", "info", "time"},new int[]{R.id.title,R.id.info,R.id.timestamp});
    	
    	streamList.setAdapter(listAdapter);
    	streamList.setOnTouchListener(screenTouch);
    	// Called last, after both adapters exist, because the handler cases use them.
    	getData();
	}
	public void getData(){
		dialog.showLoading("", "\u0645\u06d5\u0644\u06c7\u0645\u0627\u062a\u0646\u0649 \u0626\u0648\u0642\u06c7\u06cb\u0627\u062a\u0649\u062f\u06c7");
		Thread thread=new Thread(){
			public void run(){
				Looper.prepare();
				DataService ds = new DataService();
			    // catId was parsed in onCreate before init started this thread.
			    JSONArray data = ds.getStream(catId);
				Log.i("data", ""+data);
				setData(data);
			}
	  };
	  thread.start();		
	}

	public void setData(JSONArray data){
		ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
		try {
		 	// A reply without an object at index 0 that holds archiveList goes to the outer catch
		 	// and sends message 8.
		 	JSONArray  list = data.getJSONObject(0).getJSONArray("archiveList");
		 	if(list.length()>0){
				for(int i=0;i<list.length();i++){
					try {
						JSONObject archive = list.getJSONObject(i);
						// This log call already reads publishInfo, so a row without it is dropped
						// here by the inner catch.
						Log.i("streamInfo", ""+archive.getJSONObject("publishInfo"));
						JSONObject streamInfo = archive.getJSONObject("publishInfo");
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("id", archive.getString("id"));
						map.put("img",null);
						map.put("title",archive.getString("title"));
						map.put("headPic",archive.getString("headPic"));
						map.put("streamUrl","");
						// A placeholder text until getProgramInfo replaces it. time likewise stays
						// empty until then.
						map.put("info", getString(R.string.stream_item_reading)); 
						map.put("time","");
						 try{
								// A missing pc object or a missing 800k entry is swallowed here,
								// so the row is kept with an empty streamUrl.
								JSONObject androidStreamUrl = streamInfo.getJSONObject("pc");
								if(androidStreamUrl.names().length()>0){
									map.put("streamUrl",androidStreamUrl.getString("800k"));
									Log.i("address", ""+androidStreamUrl.getString("800k"));
								}
						 }catch (JSONException e) {}
						
						rows.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					 }				
					
					}
				// Sent with a one-second delay. Case 7 then reads the menu's row views and adds
				// the rows to listItem on the main thread.
				handler.sendMessageDelayed(handler.obtainMessage(Config.LIVE_DATA_REVIEVED, rows), 1000);
			} else{
                handler.sendEmptyMessage(Config.LIVE_DATA_NULL);
            }

		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(Config.LIVE_DATA_NULL);
		} 
		// Runs on the worker before case 7 has appended the new rows, so it logs listItem without
		// them.
		Log.i("list",""+listItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stream, menu);
		return true;
	}
	
	public void getProgramInfo(){
		Thread thread=new Thread(){
			public void run(){
				Looper.prepare();
				DataService ds = new DataService();
				// Walks listItem in order with one request per row. Each row gets either its
				// current program and time span or a fixed no-program text.
				for(int i=0;i<listItem.size();i++){
					int id = Integer.parseInt(listItem.get(i).get("id").toString());
				    JSONArray data = ds.getProgramList(id);
					try {
						JSONArray programList =data.getJSONObject(0).getJSONArray("programList");
						if(programList.length()==0){
							listItem.get(i).put("info", "\u06cb\u0627\u0642\u062a\u0649\u0646\u0686\u06d5 \u067e\u0631\u0648\u06af\u0631\u0627\u0645\u0645\u0627 \u0626\u06c7\u0686\u06c7\u0631\u0649 \u064a\u0648\u0642");
						}else{
							String[] info = getNowProgramInfo(programList);
							listItem.get(i).put("info", info[0]);
							listItem.get(i).put("time", info[1]);
						}					
					} catch (JSONException e) {
						listItem.get(i).put("info", "\u06cb\u0627\u0642\u062a\u0649\u0646\u0686\u06d5 \u067e\u0631\u0648\u06af\u0631\u0627\u0645\u0645\u0627 \u0626\u06c7\u0686\u06c7\u0631\u0649 \u064a\u0648\u0642");
						e.printStackTrace();
					}
					// Sent after each row, so the list updates one row at a time.
					handler.sendEmptyMessage(Config.PROGRAM_DATA_UPDATE);
				}			    
			}
	  };
	  thread.start();		
	}
	/**
	 * Times are Unix seconds. The match is strict at both ends, so a program is not picked at its
	 * exact start or end second. The loop does not stop at a match, so the last overlapping entry
	 * wins. Example: start 3600, end 7200 and now 5000 picks that entry, with its span formatted
	 * from 3600000 and 7200000 ms as HH:mm-HH:mm in the device time zone.
	 */
	public String[] getNowProgramInfo(JSONArray data) throws JSONException{
		String[] info = new String[2];
		for(int i=0;i<data.length();i++){
			long  start = data.getJSONObject(i).getInt("startTime");
			long  end = data.getJSONObject(i).getInt("endTime");
			long  now = System.currentTimeMillis()/1000;
			if(now>start&&now<end){
				info[0]=data.getJSONObject(i).getString("program");
				SimpleDateFormat sDateFormat  = new SimpleDateFormat("HH:mm");
				// format receives a boxed Long, which DateFormat treats as milliseconds.
				info[1]= sDateFormat.format(start*1000) +"-"+sDateFormat.format(end*1000);
			}
		}
		// No entry covered the current time, so a fixed text and an empty time span are returned.
		if(info[0]==null){
			info[0]="\u0646\u06c6\u06cb\u06d5\u062a\u062a\u0649\u0643\u0649 \u067e\u0631\u0648\u06af\u0631\u0627\u0645\u0645\u0627 \u0626\u06c7\u0686\u06c7\u0631\u0649 \u064a\u0648\u0642";
			info[1]="";
		}
		return info;
	}
	public void closeActivity(){
		StreamActivity.this.finish();
	}
	//Menu setting
	public void setMenuData(){
		// Shares the same list object as Category.c, so Category must have set c before this
		// screen opens.
		menuList=Category.c.listItem;
	}
	public void menuShow(){
		if(!isMenuShow){
			// The animation is set before the visibility change so that it plays as the box
			// appears.
			menuBox.setAnimation(AnimationUtils.loadAnimation(this,R.anim.left_in));
			menuBox.setVisibility(View.VISIBLE);	
			isMenuShow= true;
		}
	}
	public void menuHide(){
		if(isMenuShow){
			menuBox.setAnimation(AnimationUtils.loadAnimation(this,R.anim.left_out));
			menuBox.setVisibility(View.INVISIBLE);
			isMenuShow=false;
		}
	}
	public void setMenuSelect(int id){
		// Choosing the current category does nothing. Any other choice opens StreamActivity for
		// type 1, WebActivity for type 2 and VodActivity otherwise, passing string extras that
		// onCreate parses. This screen then finishes, so it is replaced rather than stacked.
		if(id!=menuItemNow){
			Intent it ;
		    if(Integer.parseInt(menuList.get(id).get("type").toString())==1){
              it = new Intent(this, StreamActivity.class);
		    }else if(Integer.parseInt(menuList.get(id).get("type").toString())==2){
              it = new Intent(this, WebActivity.class);
		    }else{
			  it = new Intent(this, VodActivity.class);
		    }
			it.putExtra("catId", menuList.get(id).get("id").toString());
			it.putExtra("title", menuList.get(id).get("text").toString());
			// Forwarded so the next screen's menuItemNow marks its own row in the shared menu.
			it.putExtra("position", menuList.get(id).get("position").toString());
			it.putExtra("menu", 1);
		    StreamActivity.this.startActivity(it);
		    StreamActivity.this.finish();
		}
	}
}
