/*
 * Builds and runs the app's home screen: a category list that opens a web, stream or video screen
 * for the tapped row, and a slide-out side menu whose entries depend on the stored login state.
 * onCreate reads the preferences, then calls checkUserLogin before init, because init builds the
 * menu from the isLogin flag. Touches on the home box and the category list go to a gesture
 * detector that reports through the handler, and the handler also receives category data, adds it
 * to the list and refreshes the adapter. setMenuList rebuilds the menu after a login change, and
 * onKeyDown only closes the screen when Back is pressed twice within two seconds.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelrenia.weiyu.R;
import com.melrotor.adaters.MenuAdapter;
import com.melrotor.utils.DBManager;
import com.melrotor.utils.DensityUtil;
import com.melrotor.utils.FileUtils;
import com.melrotor.utils.LearnGestureListener;
import com.melrotor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends Activity {
	/**
	 * Row maps for the category and menu lists. The menu adapter keeps this same menuList
	 * instance, so setMenuData clears and refills it in place rather than replacing it.
	 */
	public ArrayList<HashMap<String, Object>> cateList = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
	public ListView cate;
	public ListView menu;
	public ImageView menuBtn;
	public Category category;
	public RelativeLayout homeBox;
	public RelativeLayout homeCateBox;
	public MenuAdapter cateAdapter;
	public SimpleAdapter menuAdapter;
	/**
	 * List position of the highlighted category row; it starts at row 0 before any tap.
	 */
	public int lastSelected = 0;
	/**
	 * Whether the side menu is slid open. switchMenu flips it each time it runs.
	 */
	private Boolean isMenuShow = false;
	public Boolean isLogin = false;
	public Boolean isWeiboLogin = false;
	public GestureDetector mGestureDetector;  //创建一个设备手势识别器
	/**
	 * Set in onCreate to the most recently created instance, together with the typeface loaded
	 * from the app assets.
	 */
	public static HomeActivity home;
	public static Typeface face;
	public Boolean firstTimeRun = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_home);
		home = this;
		face = Typeface.createFromAsset(home.getAssets(),"fonts/AlpidaUniSys.ttf");
		//创建手势识别器，LearnGestureListener把手势通过handler发送
		this.mGestureDetector = new GestureDetector(this, new LearnGestureListener(handler));
		// The first-run check only looks for an empty flag; this method reads the flag but never
		// writes it.
		SharedPreferences settings = this.getSharedPreferences("user_info", MODE_PRIVATE);
		String isFirstRunFlag = settings.getString("isFirstRunFlag", "");
		// Must come before init, since init calls setMenuData, which picks menu entries by
		// isLogin.
		this.checkUserLogin();
		this.init();
		// On first run it creates a storage directory, opens the guide screen over this one and
		// sets up the database.
		if(isFirstRunFlag.length() == 0){
			FileUtils fu = new FileUtils();
			fu.createSDDir("huyuwang");
			firstTimeRun = true;
			Intent itTemp = new Intent(this, GuideActivity.class);
			startActivity(itTemp);
			DBManager db = new DBManager(this,null);
			db.initDB();
		}
		Utils.setDialogText(this.getWindow().getDecorView());
	}
	public void setMenuList(){
		this.checkUserLogin();
		this.setMenuData();
		menuAdapter.notifyDataSetChanged();
	}
	/**
	 * A stored token or weibo value counts only when it is longer than two characters: "abc" sets
	 * the flag, "ab" or an empty string does not. isLogin is set both ways, but isWeiboLogin is
	 * only ever set to true here.
	 */
	public void checkUserLogin(){
		SharedPreferences settings = this.getSharedPreferences("user_info", MODE_PRIVATE);
		String tempStr = settings.getString("token", "");
		String isWeiboLoginStr = settings.getString("weibo", "");
		if(tempStr.length() > 2){
			isLogin = true;
		}else{
			isLogin = false;
		}
		if(isWeiboLoginStr.length() > 2){
			isWeiboLogin = true;
		}
	}
	public void init(){
		category = new Category();
		homeBox = (RelativeLayout)this.findViewById(R.id.homeBox);
		// The home box consumes every touch and passes it to the gesture detector.
		homeBox.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		cate = (ListView)this.findViewById(R.id.homeCategory);
		category.getData();
		cateAdapter = new MenuAdapter(HomeActivity.this, category.listItem, R.layout.category_item);
		cate.setAdapter(cateAdapter);
		// Here the detector's result is returned, so touches it does not claim still reach the
		// list for scrolling and row clicks.
		cate.setOnTouchListener(new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
            	return mGestureDetector.onTouchEvent(event);
            }
        });
		OnItemClickListener itemListener = new OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>)parent.getItemAtPosition(position);
            	// child views are indexed from the first visible row
            	View last = parent.getChildAt(lastSelected - parent.getFirstVisiblePosition());
            	if(last != null){
            		last.setBackgroundColor(0xFF00BFEA);
            	}
            	v.setBackgroundColor(0xFF616161); 
            	lastSelected = position;
            	Log.i("cate", "catid:"+map.get("id").toString());
            	Intent it;
            	// The row's type picks the screen: 2 opens the web screen, 1 the stream screen,
            	// and any other value the video screen. Id, title and position are passed on as
            	// strings.
            	if(Integer.parseInt(map.get("type").toString())==2){
            		it = new Intent(HomeActivity.this,WebActivity.class);
            	}else if(Integer.parseInt(map.get("type").toString())==1){
            		it = new Intent(HomeActivity.this,StreamActivity.class);
            	}else{
	            	it = new Intent(HomeActivity.this,VodActivity.class);
            	}
            	it.putExtra("catId", map.get("id").toString());
            	it.putExtra("title", map.get("text").toString());
            	it.putExtra("position", map.get("position").toString());
            	startActivity(it);
            }
        };
        cate.setOnItemClickListener(itemListener);
		menuBtn = (ImageView)this.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switchMenu();
			}
		});
		homeCateBox = (RelativeLayout)this.findViewById(R.id.homeCateBox);
		menu = (ListView)this.findViewById(R.id.menuList);
		// The menu data must exist before the adapter is built on it. The adapter binds each map's
		// icon and text keys to the row's icon and text views.
		setMenuData();
		menuAdapter = new SimpleAdapter(this, menuList, R.layout.menu_item, new String[]{"icon","text"}, new int[]{R.id.icon, R.id.text});
		menu.setAdapter(menuAdapter);
		OnItemClickListener onclick = new OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// The switch uses the id stored in the row, not the row index, because the
            	// logged-in and logged-out menus hold different entries. Id 7 is never added, and
            	// unknown ids do nothing.
            	int menuId = Integer.parseInt(menuList.get(position).get("id").toString());
            	Intent it;
            	SharedPreferences settings;
            	switch(menuId){
            	case 0:
            		it = new Intent(HomeActivity.this,FavoriteActivity.class);
	            	startActivity(it); 
            		break;
            	case 1:
            		it = new Intent(HomeActivity.this,SearchActivity.class);
	            	startActivity(it); 
            		break;
            	case 2:
            		it = new Intent(HomeActivity.this,LoginActivity.class);
	            	startActivity(it); 
            		break;
            	case 3:
            		it = new Intent(HomeActivity.this,EditInfoActivity.class);
	            	startActivity(it); 
            		break;
            	case 4:
            		it = new Intent(HomeActivity.this,EditPwdActivity.class);
	            	startActivity(it); 
            		break;
            	case 5:
            		it = new Intent(HomeActivity.this,GuideActivity.class);
	            	startActivity(it); 
            		break;
            	case 6:
            		it = new Intent(HomeActivity.this,AboutActivity.class);
	            	startActivity(it); 
            		break;
            	case 8:
            		// Logging out blanks the four stored fields and then rebuilds the menu. The
            		// token is now empty, so checkUserLogin sets isLogin to false and the
            		// logged-out entries appear.
            		settings = HomeActivity.this.getSharedPreferences("user_info", MODE_PRIVATE);
            		settings.edit().putString("name", "").commit();
    				settings.edit().putString("email", "").commit();
    				settings.edit().putString("token", "").commit();
    				settings.edit().putString("phone", "").commit();
    				setMenuList();
            		break;
            	default:
            		break;
            	}
            }
        };
        menu.setOnItemClickListener(onclick);
	}
	public void switchMenu(){
		int start=0,end=180,translate = 0;
		// Opening slides the box by -180 dp, converted to pixels, and leaves it there. Closing
		// animates by +180 dp and sets it back to x 0.
		if(!isMenuShow){
			end = DensityUtil.dip2px(this, -180);
			translate = DensityUtil.dip2px(this, -180);
			isMenuShow = true;
		}else{
			end = DensityUtil.dip2px(this, 180);
			translate = 0;
			isMenuShow = false;
		}
		switchMenu(start, end, translate);
	}
	/**
	 * The flag is set first and then flipped by switchMenu(), so passing false opens the menu and
	 * passing true closes it.
	 */
	public void switchMenu(Boolean isHide){
		this.isMenuShow = isHide;
		switchMenu();
	}
	public void switchMenu(int start,int end,int translate){
		// A TranslateAnimation only moves the drawing, not the view. When it ends, the box is laid
		// out again at the target x, so it stays where it slid and touches land on it there.
		TranslateAnimation ta = new TranslateAnimation(start, end, 0, 0);
		ta.setDuration(500); 
		ta.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation){ 
				homeCateBox.clearAnimation(); 
				homeCateBox.layout(translate, homeCateBox.getTop(), translate+homeCateBox.getWidth(), homeCateBox.getBottom());
			}
			public void onAnimationRepeat(Animation animation) {} 
			public void onAnimationStart(Animation animation) {} 
		}); 
		homeCateBox.startAnimation(ta); 
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.category, menu);
		return true;
	}
	/**
	 * Created as a field, so it is bound to the thread that builds the activity and exists before
	 * onCreate hands it to the gesture listener.
	 */
	public Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            // Message 1 adds the categories it carries and loads their bitmaps. Message 2 only
	            // refreshes the list.
	            case 1://update cate
	        		// The message object must be a list of category row maps; they are added to
	        		// the list the category adapter shows.
	        		category.listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	        		cateAdapter.notifyDataSetChanged();
	        		category.setBitmap();
	    			Utils.setDialogText(menu);
	            	break;
	            case 2:
	            	cateAdapter.notifyDataSetChanged();
	            	break;
	            // 1000 always opens the menu, while 2000 closes it only when it is open, so it
	            // never slides a closed menu further.
	            case 1000:
	            	switchMenu(false);
	            	break;
	            case 2000:
	            	if(isMenuShow){
	            		switchMenu(true);
	            	}
	            	break;
            }
        }  
    };
    public void setCateData(){
    	
    }
    public void setMenuData(){
    	HashMap<String, Object> map;
		menuList.clear();
		// Logged-in users get favorites, search, edit info, the password entry (only when not a
		// weibo login), guide, about and logout (id 8). Everyone else gets search, login (id 2),
		// guide and about.
		if(isLogin){
    		map = new HashMap<String, Object>();
    		map.put("id", 0);
    		map.put("icon", R.drawable.menu_ico0);
    		map.put("text", "ساقلىۋېلىش");
    		menuList.add(map);
    		map = new HashMap<String, Object>();
    		map.put("id", 1);
    		map.put("icon", R.drawable.menu_ico1);
    		map.put("text", "ئىزدەش");//ئىزدەش 
    		menuList.add(map);
    		map = new HashMap<String, Object>();
    		map.put("id", 3);
    		map.put("icon", R.drawable.menu_ico3);
    		map.put("text", "ئۇچۇر ئۆزگەرتىش");
    		menuList.add(map);
    		if(!isWeiboLogin){
    			map = new HashMap<String, Object>();
        		map.put("id", 4);
        		map.put("icon", R.drawable.menu_ico4);
        		map.put("text", "مەخپىي نومۇر ئۆزگەرتىش");
        		menuList.add(map);
    		}
    		map = new HashMap<String, Object>();
    		map.put("id", 5);
    		map.put("icon", R.drawable.menu_ico5);
    		map.put("text", "يېڭى ئۈگەنچى");//يېڭى ئۈگەنچى
    		menuList.add(map);
    		map = new HashMap<String, Object>();
    		map.put("id", 6);
    		map.put("icon", R.drawable.menu_ico6);
    		map.put("text", "بىزنى چۈشۈنىڭ");//بىزنى چۈشۈنىڭ
    		menuList.add(map);
    		map = new HashMap<String, Object>();
    		map.put("id", 8);
    		map.put("icon", R.drawable.menu_ico2);
    		map.put("text", "رويخەتتىن ئۆچۈرۈش");
    		menuList.add(map);
    	}else{
    		map = new HashMap<String, Object>();
    		map.put("id", 1);
    		map.put("icon", R.drawable.menu_ico1);
    		map.put("text", "ئىزدەش");//ئىزدەش 
    		menuList.add(map);
    		
    		map = new HashMap<String, Object>();
    		map.put("id", 2);
    		map.put("icon", R.drawable.menu_ico2);
    		map.put("text", "كىرىش");
    		menuList.add(map);
    		
    		map = new HashMap<String, Object>();
    		map.put("id", 5);
    		map.put("icon", R.drawable.menu_ico5);
    		map.put("text", "يېڭى ئۈگەنچى");//يېڭى ئۈگەنچى
    		menuList.add(map);
    		
    		map = new HashMap<String, Object>();
    		map.put("id", 6);
    		map.put("icon", R.drawable.menu_ico6);
    		map.put("text", "بىزنى چۈشۈنىڭ");//بىزنى چۈشۈنىڭ
    		menuList.add(map);
    	}
    }
    /**
     * Time in milliseconds allowed between two Back presses; touchTime holds the time of the last
     * press that showed the toast.
     */
    long waitTime = 2000;
    long touchTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
    	if(event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
    		long currenttime = System.currentTimeMillis();
    		// The first press always shows the toast, since touchTime starts at 0. A press at
    		// 10000 ms shows it and stores 10000; a second press at 11500 ms is 1500 ms later,
    		// which is under 2000, so the screen closes.
    		if((currenttime-touchTime)>=waitTime) {
    			Toast.makeText(this, "يەنە بىرنى بېسىپ چېكىنىڭ", Toast.LENGTH_SHORT).show();
    			touchTime = currenttime;
    		}else {
    			finish();
    		}
    		result = true;
    	}else{
    		// Keys other than Back get the default handling.
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }
}
