/*
 * Shows a web page full-screen in a ProgressWebView, with a category menu that slides in from the
 * side. onCreate reads the category id, title and menu position from the launching intent, loads
 * the shared category list, then init finds the views and wires their listeners and the web view.
 * Touches on the home box go to a GestureDetector whose listener posts codes to touchHandler,
 * which shows or hides the menu. Picking a different menu entry starts the activity for that
 * category and finishes this one. onPause swaps the page for a blank one and onResume reloads the
 * saved page.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenia.weiyu.R;
import com.melrotor.adaters.MenuAdapter;
import com.melrotor.utils.Interaction;
import com.melrotor.utils.LearnGestureListener;
import com.melrotor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class WebActivity extends Activity {
	public Interaction dialog;
	public GestureDetector mGestureDetector;
	public int catId = 0, gridPage = 1;
	public String title;
	public GridView gridView;
	public BaseAdapter galleryAdapter, gridAdapter;
	public ListView vodMenuList;
	public ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
	public MenuAdapter menuAdapter;
	public Thread bitMapThread;
	public ProgressWebView webview;

	private TextView titleView;
	private RelativeLayout backBtn, menuBox;
	/**
	 * Index of this screen's own entry in menuList, taken from the "position" extra; setMenuSelect
	 * ignores taps on this index.
	 */
	private int menuItemNow = -1;
	private ImageView closeBtn;
	private FrameLayout homeBox;
	Boolean refreshing = false;
	/**
	 * Page loaded on every onResume; onPause overwrites it with the web view's current URL, so the
	 * same page comes back when the activity returns.
	 */
	public String webUrl = "http://www.xjtvs.com.cn/uyghur/tv/";
	/**
	 * Screen size in pixels, filled in onCreate.
	 */
	public int sWidth = 0, sHeight = 0;
	View.OnTouchListener screenTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i("test", "touch");
			// The detector's result is returned as the view's answer, so whether the rest of a
			// gesture reaches this listener depends on what LearnGestureListener returns for the
			// first down event.
			return mGestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * Guards menuShow and menuHide so the slide animation runs only on a real change of state;
	 * repeated gestures in the same direction do nothing.
	 */
	public Boolean isMenuShow = false;
	public Handler touchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1000 / 2000 are the gesture codes sent by LearnGestureListener
			switch (msg.what) {
			case 1000:
				menuHide();
				break;
			case 2000:
				menuShow();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_web);

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		sWidth = metric.widthPixels; // 屏幕宽度（像素）
		sHeight = metric.heightPixels; // 屏幕高度（像素）

		mGestureDetector = new GestureDetector(this, new LearnGestureListener(
				touchHandler));
		Intent it = this.getIntent();
		// The extras arrive as strings because setMenuSelect puts them with toString, so they are
		// parsed back to ints here.
		catId = Integer.parseInt(it.getStringExtra("catId").toString());
		title = it.getStringExtra("title");
		menuItemNow = Integer.parseInt(it.getStringExtra("position").toString());

		// init hands the current menuList reference to the MenuAdapter, so the list has to be
		// assigned before init runs.
		setMenuData();
		init();
		Utils.setDialogText(this.getWindow().getDecorView());
	}

	public void init() {
		dialog = new Interaction(this);
		backBtn = (RelativeLayout) this.findViewById(R.id.backBtn);
		titleView = (TextView) this.findViewById(R.id.title);
		gridView = (GridView) this.findViewById(R.id.gridList);
		vodMenuList = (ListView) this.findViewById(R.id.vodMenuList);
		menuBox = (RelativeLayout) this.findViewById(R.id.menuBox);
		// The close button is looked up inside menuBox, not the whole layout.
		closeBtn = (ImageView) menuBox.findViewById(R.id.closeBtn);
		homeBox = (FrameLayout) findViewById(R.id.homeBox);

		webview = (ProgressWebView) findViewById(R.id.webview);

		menuAdapter = new MenuAdapter(this, menuList, R.layout.vod_menu_list_item);
		vodMenuList.setAdapter(menuAdapter);
		vodMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setMenuSelect(position);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuHide();
			}
		});
		// Gestures are picked up only through homeBox's touch listener.
		homeBox.setOnTouchListener(screenTouch);
		titleView.setText(title);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginsEnabled(true);

		// A plain WebViewClient keeps link navigation inside this web view instead of passing it
		// to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				if (url != null && url.startsWith("http://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});

	}

	public void closeActivity() {
		this.finish();
	}

	/**
	 * Opens the chosen category by its type, as HomeActivity does, and closes this screen; the
	 * current one does nothing.
	 */
	public void setMenuSelect(int id) {
		if (id != menuItemNow) {
			// The entry's type picks the target screen: 2 opens WebActivity, 1 opens
			// StreamActivity, and any other value opens VodActivity.
			int type = Integer.parseInt(menuList.get(id).get("type").toString());
			Intent it = new Intent(this, type == 2 ? WebActivity.class
					: (type == 1 ? StreamActivity.class : VodActivity.class));
			it.putExtra("catId", menuList.get(id).get("id").toString());
			it.putExtra("title", menuList.get(id).get("text").toString());
			it.putExtra("position", menuList.get(id).get("position").toString());
			startActivity(it);
			// Finishing here means switching between categories does not pile up activities on the
			// back stack.
			finish();
		}
	}

	public void setMenuData() {
		// The field now points at the shared list object from Category.c; no copy is made.
		menuList = Category.c.listItem;
	}

	public void menuShow() {
		if (!isMenuShow) {
			// The animation is attached before the visibility change so that the change plays it.
			menuBox.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_in));
			menuBox.setVisibility(View.VISIBLE);
			isMenuShow = true;
		}
	}

	public void menuHide() {
		if (isMenuShow) {
			menuBox.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_out));
			menuBox.setVisibility(View.INVISIBLE);
			isMenuShow = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers affects every WebView in the process, which is why onResume has to call
		// resumeTimers.
		webview.pauseTimers();
		// The URL is saved before the blank page loads; afterwards getUrl would report the blank
		// page.
		webUrl = webview.getUrl();
		webview.loadUrl("about:blank");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, and it is what loads the first page, because init
		// never calls loadUrl.
		webview.loadUrl(webUrl);
		webview.resumeTimers();
	}
}
