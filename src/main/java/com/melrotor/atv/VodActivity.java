/*
 * Shows one category's archives as a paged two-column grid, a wrapping gallery of recommended
 * entries and a slide-in menu of categories. initData starts two worker threads that fetch JSON
 * through DataService. They turn each archive into a row map (id, title, headPic, streamUrl, img)
 * and post the rows to handler, which appends them to listItem or galleryList on the main thread
 * and builds or refreshes the adapters. showGrid and showGallery then start setBitmap, which fills
 * each row's img from a cache file or the network and posts a redraw per image. Scrolling to the
 * grid's end loads the next page, and gestures reach touchHandler to show or hide the menu.
 */
package com.melrotor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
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
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenia.weiyu.R;
import com.melrotor.adaters.GalleryAdapter;
import com.melrotor.adaters.MenuAdapter;
import com.melrotor.adaters.VodGridAdapter;
import com.melrotor.data.Config;
import com.melrotor.data.DataService;
import com.melrotor.utils.FileUtils;
import com.melrotor.utils.Interaction;
import com.melrotor.utils.LearnGestureListener;
import com.melrotor.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodActivity extends Activity {
	/**
	 * Both stay null until the first rows arrive. Messages 2 and 3 come only from image threads
	 * started after the matching adapter exists.
	 */
	public BaseAdapter galleryAdapter, gridAdapter;
	private Gallery gallery;
	public GridView gridView;
	private TextView titleView, galleryTitle;
	/**
	 * Grid rows in display order. The grid adapter is built on this same list, and rows are
	 * appended only in handler and cleared only by the refresh button, both on the main thread.
	 */
	public ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	public int catId = 0;
	public String title;
	public ArrayList<HashMap<String, Object>> galleryList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Next page to request. It advances only when a page's rows arrive and is reset to 1 by
	 * refresh, and setGridData reads it to decide whether to skip the first entries.
	 */
	public int gridPage = 1;
	public Interaction dialog;
	public MenuAdapter menuAdapter;
	public ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
	public ListView vodMenuList;
	private RelativeLayout menuBox;
	private RelativeLayout backBtn, pageLoading;
	private ImageView closeBtn, refreshBtn;
	/**
	 * Position of this category in the menu, parsed from the position extra in onCreate.
	 */
	private int menuItemNow = -1;
	/**
	 * Holds only the most recent image thread, since each setBitmap call overwrites it, so refresh
	 * can interrupt only that one.
	 */
	public Thread bitMapThread;
	/**
	 * refreshing blocks overlapping page loads, from the request until the page or its absence
	 * arrives. allRead stops paging after an empty page.
	 */
	Boolean refreshing = false, allRead = false;
	private FrameLayout homeBox;
	public int sWidth = 0, sHeight = 0;
	public GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_vod);
		
		
		// Screen size is read before init, which sizes the gallery and the grid cells from it.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		sWidth = metric.widthPixels; // 屏幕宽度（像素）
		sHeight = metric.heightPixels; // 屏幕高度（像素）

		// The listener reports through touchHandler, where 1000 hides the menu and 2000 shows it.
		mGestureDetector = new GestureDetector(this, new LearnGestureListener(
				touchHandler)); // 设置手势监听

		// Must run before init, which builds the MenuAdapter on menuList.
		setMenuData();

		Intent intent = getIntent();
		// catId and position arrive as numeric strings; a missing or non-numeric extra makes
		// onCreate throw.
		this.catId = Integer.parseInt(intent.getStringExtra("catId")
				.toString());
		this.title = intent.getStringExtra("title");
		this.menuItemNow = Integer.parseInt(intent.getStringExtra("position")
				.toString());
		init();
		Utils.setDialogText(getWindow().getDecorView());
	}

	/**
	 * Selecting the current item does nothing. Type 2 opens WebActivity, type 1 StreamActivity and
	 * any other type a new VodActivity, then this one finishes.
	 */
	public void setMenuSelect(int id) {
		// The row's type, id, text and position entries are read as strings and become the next
		// activity's extras.
		if (id != this.menuItemNow) {
			Intent intent;
			if (Integer.parseInt(menuList.get(id).get("type").toString()) == 2) {
				intent = new Intent(VodActivity.this, WebActivity.class);
			} else if (Integer.parseInt(menuList.get(id).get("type").toString()) == 1) {
				intent = new Intent(VodActivity.this, StreamActivity.class);
			} else {
				intent = new Intent(VodActivity.this, VodActivity.class);
			}
			intent.putExtra("catId", menuList.get(id).get("id").toString());
			intent.putExtra("title", menuList.get(id).get("text").toString());
			intent.putExtra("position", menuList.get(id).get("position")
					.toString());
			intent.putExtra("menu", 1);
			startActivity(intent);
			// Finishing replaces this screen instead of stacking the new one above it.
			finish();
		}
	}

	public void init() {

		dialog = new Interaction(this);

		backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		pageLoading = (RelativeLayout) findViewById(R.id.pageLoading);
		gallery = (Gallery) findViewById(R.id.gallery);
		titleView = (TextView) findViewById(R.id.title);
		gridView = (GridView) findViewById(R.id.gridList);
		galleryTitle = (TextView) findViewById(R.id.galleryTitle);
		vodMenuList = (ListView) findViewById(R.id.vodMenuList);
		menuBox = (RelativeLayout) findViewById(R.id.menuBox);
		closeBtn = (ImageView) menuBox.findViewById(R.id.closeBtn);
		homeBox = (FrameLayout) findViewById(R.id.homeBox);
		refreshBtn = (ImageView) findViewById(R.id.refreshBtn);
		
		// The adapter shares menuList, which is the very list Category.c holds.
		menuAdapter = new MenuAdapter(this, menuList,
				R.layout.vod_menu_list_item);
		vodMenuList.setAdapter(menuAdapter);
		vodMenuList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				setMenuSelect(position);
			}
		});

		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeActivity();
			}
		});

		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuHide();
			}
		});
		
		refreshBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A refresh is refused while a page is loading, so two loads never append to the
				// same list at once.
				if(refreshing){
					dialog.toast("内容加载中，请稍后再试");
				}else{
					// Stops the last started image thread, if any, before its rows are cleared.
					if (bitMapThread != null) {
						bitMapThread.interrupt();
					}
					// Resetting gridPage makes the next page 1 skip its first six entries again,
					// and clearing allRead lets paging resume after an earlier empty page.
					gridPage = 1;
					allRead = false;
					listItem.clear();
					galleryList.clear();
					initData();
				}
			}
		});

		titleView.setText(this.title);
		// Full width and two thirds of the screen height less 60 px; a 720 px screen gives 480 -
		// 60 = 420.
		gallery.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (sHeight * 2 / 3) - 60));
		gridView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On an empty grid the last visible position is -1 and the count is 0, so isEnd is
				// also true.
				boolean isEnd = view.getLastVisiblePosition() == view.getCount() - 1;
				// Checked on each scroll state change rather than every scroll step, so reaching
				// the end requests at most one page until handler clears refreshing.
				if (refreshing == false & isEnd & allRead == false) {
					pageLoading.setVisibility(View.VISIBLE);
					refreshing = true;
					// Requests the next unread page; gridPage itself only changes when handler
					// receives the rows.
					getGridData(gridPage);
					Log.i("test", "page:" + gridPage);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Positions match listItem directly. No isLive extra is sent, so VideoPlayer treats these
		// as on-demand.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(VodActivity.this, VideoPlayer.class);
				intent.putExtra("aid", listItem.get(position).get("id")
						.toString());
				intent.putExtra("streamUrl",
						listItem.get(position).get("streamUrl").toString());
				intent.putExtra("title", listItem.get(position).get("title")
						.toString());
				intent.putExtra("pic",
						listItem.get(position).get("headPic").toString());
				startActivity(intent);
			}
		});

		gallery.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions run past the list size (see setSelection(300)), so they are
				// wrapped. For example, position 300 with 7 items gives entry 6. An empty list,
				// before the data arrives or after a refresh, opens nothing.
				if (galleryList.size() == 0) {
					return;
				}
				int p = position % galleryList.size();
				Intent intent = new Intent();
				intent.setClass(VodActivity.this, VideoPlayer.class);
				intent.putExtra("aid", galleryList.get(p).get("id").toString());
				intent.putExtra("streamUrl", galleryList.get(p).get("streamUrl")
						.toString());
				intent.putExtra("title", galleryList.get(p).get("title")
						.toString());
				intent.putExtra("pic", galleryList.get(p).get("headPic").toString());
				startActivity(intent);
			}
		});

		// Touches over the grid and the home box go to the gesture detector, and its result
		// decides whether the view consumes them.
		gridView.setOnTouchListener(screenTouch);
		homeBox.setOnTouchListener(screenTouch);
		initData();
	}

	/**
	 * Opens a connection and requests its input stream without reading it; URL and I/O errors are
	 * only printed.
	 */
	public void downloadFile(String urlStr) {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initData() {
		// Both loads run on separate threads, so their results can reach handler in either order.
		getGridData(1);
		getGalleryData();
	}

	public void getGalleryData() {
		new Thread() {
			public void run() {
				Looper.prepare();
				DataService ds = new DataService();
				JSONArray data = ds.getRecommandArchives(catId);
				setGalleryData(data);
			}
		}.start();
	}

	public void getGridData(int pageNum) {
		// Copied into a final local for the anonymous thread, which cannot read the non-final
		// parameter.
		final int page = pageNum;
		// Hidden again, and refreshing cleared, by handler on message 5 or 6.
		pageLoading.setVisibility(View.VISIBLE);
		refreshing = true;
		new Thread() {
			public void run() {
				Looper.prepare();
				DataService ds = new DataService();
				JSONArray data = ds.getArchives(catId, page);
				setGridData(data);
			}
		}.start();
	}

	/**
	 * The first call builds the adapter at the gallery's width and a third of the screen height.
	 * Later calls only refresh it. Both paths reload images for a copy of the list, which a refresh
	 * may clear meanwhile, and report with message 2.
	 */
	public void showGallery() {
		if (galleryAdapter == null) {
			// Items take the gallery's current width and a third of the screen height, for example
			// 240 px on a 720 px screen.
			int[] size = new int[2];
			size[0] = gallery.getWidth();
			size[1] = sHeight / 3;
			galleryAdapter = new GalleryAdapter(this, galleryList, size);
			gallery.setAdapter(galleryAdapter);
			// The copy holds the same row maps, so putting img into them updates what the adapter
			// shows. Clearing galleryList on refresh does not shorten the thread's loop.
			setBitmap(new ArrayList<HashMap<String, Object>>(galleryList), Config.GALLERY_IMAGE_SUCCESS);
			gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (galleryList.size() == 0) {
						return;
					}
					// Selection positions also run past the list size and are wrapped like clicks.
					galleryTitle.setText((String) galleryList.get(position
							% galleryList.size()).get("title"));
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			galleryAdapter.notifyDataSetChanged();
			setBitmap(new ArrayList<HashMap<String, Object>>(galleryList), Config.GALLERY_IMAGE_SUCCESS);
		}
	}

	public void showGrid() {
		if (gridAdapter == null) {			
			gridAdapter = new VodGridAdapter(this, listItem, R.layout.vod_grid_item, getSize());
			gridView.setAdapter(gridAdapter);
			setBitmap(new ArrayList<HashMap<String, Object>>(listItem), Config.GRID_IMAGE_SUCCESS);
		} else {
			gridAdapter.notifyDataSetChanged();
			setBitmap(new ArrayList<HashMap<String, Object>>(listItem), Config.GRID_IMAGE_SUCCESS);
		}
	}

	public void setBitmap(final ArrayList<HashMap<String, Object>> list,
			final int msg) {
		// Rows are handled in order. Each image is cached as its id plus .jpg under huyuwang/temp,
		// so a row whose file exists is decoded from disk without a request. Every decoded row
		// sends msg once, even when decodeFile yields null.
		bitMapThread = new Thread() {
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					String img_url = (String) list.get(i).get("headPic");
					String fileName = list.get(i).get("id") + ".jpg";
					FileUtils fu = new FileUtils();
					if (!fu.isFileExist("huyuwang/temp/" + fileName)) {
						try {
							URL aURL = new URL(img_url);
							URLConnection conn = aURL.openConnection();
							conn.connect();
							InputStream is = conn.getInputStream();
							File img = fu.write2SDFromInput("huyuwang/temp/",
									fileName, is);
							// A failed write leaves this entry's image unset.
							if (img == null) {
								continue;
							}
							Bitmap bitmap = BitmapFactory.decodeFile(img
									.getPath());
							list.get(i).put("img", bitmap);
							Message message = handler.obtainMessage();
							message.what = msg;
							handler.sendMessage(message);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// Reads the cached file under the external storage root.
						File img = new File(Environment
								.getExternalStorageDirectory()
								+ "/huyuwang/temp/" + fileName);
						Bitmap bitmap = BitmapFactory.decodeFile(img.getPath());
						list.get(i).put("img", bitmap);
						Message message = handler.obtainMessage();
						message.what = msg;
						handler.sendMessage(message);
					}
				}
			}
		};
		bitMapThread.start();
	}

	public void setGridData(JSONArray data) {
		JSONArray list;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		try {
			list = data.getJSONObject(0).getJSONArray("archiveList");
			int number = 0;
			// On page 1 the first six archives are skipped, so 20 entries give 14 rows. Later
			// pages keep every entry.
			if (gridPage == 1) {
				number = 6;
			}
			// An empty or unreadable page sends 6 (no more pages). Otherwise 5 carries the rows,
			// which it appends on the main thread, and advances.
			if (list.length() > 0) {
				for (int i = number; i < list.length(); i++) {
					JSONObject archive;
					// A malformed archive, such as one without publishInfo, drops only that row,
					// and the rest of the page still arrives.
					try {
						archive = list.getJSONObject(i);
						Log.i("streamInfo", archive.getJSONObject("publishInfo")+"");
						JSONObject streamInfo = archive.getJSONObject("publishInfo");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", archive.getString("id"));
						map.put("img", null);
						map.put("title", archive.getString("title"));
						map.put("headPic", archive.getString("headPic"));
						map.put("streamUrl", streamInfo.getString("stream"));
						rows.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Rows go to the main thread as the message object, so this worker thread never
				// touches listItem.
				handler.sendMessage(handler.obtainMessage(Config.GRID_DATA_REVIEVED, rows));
			} else {
				handler.sendEmptyMessage(Config.GRID_DATA_NULL);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// An unreadable response is treated like an empty page, which stops further paging
			// until a refresh.
			handler.sendEmptyMessage(Config.GRID_DATA_NULL);
		}
	}

	/**
	 * Unlike the grid, every entry is kept. If the top-level parse fails, nothing is sent and the
	 * gallery stays empty.
	 */
	public void setGalleryData(JSONArray data) {
		JSONArray list;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		try {
			list = data.getJSONObject(0).getJSONArray("archiveList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject archive = list.getJSONObject(i);
				JSONObject streamInfo;
				try {
					streamInfo = archive.getJSONObject("publishInfo");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", archive.getString("id"));
					map.put("img", null);
					map.put("title", archive.getString("title"));
					map.put("headPic", archive.getString("headPic"));
					map.put("streamUrl", streamInfo.getString("stream"));
					rows.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			handler.sendMessage(handler.obtainMessage(Config.GALLERY_DATA_REVIEVED, rows));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void closeActivity() {
		finish();
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 2 and 3 redraw after an image loads. 4 carries the gallery data. 5 carries a grid
			// page. 6 means nothing more to read.
			case Config.GALLERY_IMAGE_SUCCESS:
				// Sent once per decoded image, so the gallery redraws as each one arrives.
				galleryAdapter.notifyDataSetChanged();
				break;
			case Config.GRID_IMAGE_SUCCESS:
				gridAdapter.notifyDataSetChanged();
				break;
			case Config.GALLERY_DATA_REVIEVED:
				// Appended rather than replaced; a refresh clears the list first.
				galleryList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				if (galleryList.size() > 0) {
					showGallery();
					// Starting at position 300 lets the wrapped index apply, for example 300 % 7 =
					// 6.
					gallery.setSelection(300);
				}

				Utils.setDialogText(gallery);
				break;
			case Config.GRID_DATA_REVIEVED:
				// Highlights this category's row in the menu once grid data is present.
				Utils.setRowBackground(vodMenuList, menuItemNow, R.drawable.vod_menu_bg);
				pageLoading.setVisibility(View.INVISIBLE);
				listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				// Advances only on success, so the next scroll to the end asks for the following
				// page.
				gridPage++;
				refreshing = false;
				showGrid();
				Utils.setDialogText(gridView);
				Utils.setDialogText(vodMenuList);
				break;
			case Config.GRID_DATA_NULL:
				dialog.toast("ھەممىسىنى ئوقۇدى");
				pageLoading.setVisibility(View.INVISIBLE);
				// Blocks the scroll listener from requesting more pages until a refresh clears
				// allRead.
				allRead = true;
				refreshing = false;
				break;
			}
		}
	};

	/**
	 * Guards menuShow and menuHide so a repeated gesture does not replay the same animation.
	 */
	public Boolean isMenuShow = false;

	View.OnTouchListener screenTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	public int[] getSize() {
		final int space = 10, col = 2;
		// Two columns with three 10 px gaps. A 1280 px screen gives (1280 - 30) / 2 = 625 wide,
		// and 625 * 2 / 3 = 416 high, both by integer division before floor.
		int imgWidth = (int) Math.floor((sWidth - (col + 1) * space) / col);
		int imgHeight = (int) Math.floor(imgWidth * 2 / 3);
		int[] size = new int[2];
		size[0] = imgWidth;
		size[1] = imgHeight;
		return size;
	}

	public void setMenuData() {
		// Takes Category.c's list itself, not a copy, so changes to it appear in this menu too.
		menuList = Category.c.listItem;
	}

	public Handler touchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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

	public void menuShow() {
		// The animation and visibility change happen only when the menu is hidden, and isMenuShow
		// then records the new state.
		if (isMenuShow == false) {
			menuBox.setAnimation(AnimationUtils
					.loadAnimation(this, R.anim.left_in));
			menuBox.setVisibility(View.VISIBLE);
			isMenuShow = true;
		}
	}

	public void menuHide() {
		// Mirrors menuShow, running only while the menu is visible.
		if (isMenuShow) {
			menuBox.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_out));
			menuBox.setVisibility(View.INVISIBLE);
			isMenuShow = false;
		}
	}
}
