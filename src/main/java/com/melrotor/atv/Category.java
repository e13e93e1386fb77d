/*
 * Fetches the catalog tree for id "209" on background threads. getData turns its entries into menu
 * rows, each with an id, logo URL, title, index, a type code and an empty icon, and posts them to
 * HomeActivity's handler. downIcon instead appends only the id and logo of each entry to listItem
 * and then calls setBitmap. setBitmap downloads each logo to a file, decodes it into listItem's
 * "icon", and sends message 2 per icon. downLoadFinish is false while that download pass runs and
 * true once it ends.
 */
package com.melrotor.atv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;

import com.melrotor.data.DataService;
import com.melrotor.utils.FileUtils;

import java.io.File;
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

public class Category {
	public ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * The constructor sets c, so it always refers to the most recently created instance.
	 */
	public static Category c;
	public Boolean downLoadFinish=false;

	public Category() {
		c = this;
	}

	public void downIcon() {
		Log.i("test", "downloading icon");
		new Thread() {
			public void run() {
				// This prepares a Looper for the worker thread. loop() is never called, so nothing
				// is dispatched on it.
				Looper.prepare();
				DataService ds = new DataService();
				JSONArray data = ds.getCatalogTreeById("209");
				downIcon(data);
			}
		}.start();

	}

	/**
	 * Entries are appended without clearing listItem, so a second call adds duplicates. An entry
	 * with a bad field is skipped, and setBitmap runs only when the tree has at least one entry.
	 */
	public void downIcon(JSONArray data) {
		JSONArray list;
		try {
			list = data.getJSONObject(0).getJSONArray("catalogTree");
			if (list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					try {
						JSONObject cate = list.getJSONObject(i)
								.getJSONObject("catalog");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", cate.getString("catalogId"));
						map.put("logo", cate.getString("logo"));
						listItem.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				setBitmap();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getData() {
		new Thread() {
			public void run() {
				Looper.prepare();
				DataService ds = new DataService();
				JSONArray data = ds.getCatalogTreeById("209");
				setData(data);
			}
		}.start();

	}

	public void setData(JSONArray data) {

		JSONArray list;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		try {
			list = data.getJSONObject(0).getJSONArray("catalogTree");
			if (list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					try {
						JSONObject cate = list.getJSONObject(i)
								.getJSONObject("catalog");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", cate.getString("catalogId"));
						map.put("logo", cate.getString("logo"));
						map.put("text", cate.getString("title"));
						// The position is the index in the JSON array, so an entry skipped for bad
						// JSON leaves a gap in the sequence.
						map.put("position", i);
						map.put("icon", null);
						// Catalog id 323 gets type 2, id 321 gets type 1, and any other id gets
						// type 0.
						if (Integer.parseInt(cate.getString("catalogId")) == 323) {
							map.put("type", 2);
						} else if (Integer.parseInt(cate.getString("catalogId")) == 321) {
							map.put("type", 1);
						} else {
							map.put("type", 0);
						}
						rows.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Message 1 hands the entries to the home screen, which adds them to listItem on
				// the main thread. Message 0 means the tree came back empty.
				HomeActivity.home.handler.sendMessage(HomeActivity.home.handler.obtainMessage(1, rows));
			} else {
				HomeActivity.home.handler.sendEmptyMessage(0);
	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each pass goes through every entry in listItem on its own thread, and the flag below marks
	 * when that pass has ended.
	 */
	public void setBitmap() {
		downLoadFinish=false;
		Log.i("test", "setting bitmap");
		final FileUtils fu = new FileUtils();
		new Thread() {
			public void run() {
				for (int i = 0; i < listItem.size(); i++) {
					String img_url = (String) listItem.get(i).get("logo");
					Log.i("test", "url:" + img_url);
					String fileName = listItem.get(i).get("id")
							+ ".png";
					// An existing file is deleted first, so every pass downloads the logo again
					// instead of reusing a cached copy.
					if (fu.isFileExist("huyuwang/menu/" + fileName)) {
						fu.delete("huyuwang/menu/" + fileName);
					}
					try {
						URL aURL = new URL(img_url);
						URLConnection conn = aURL.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						File img = fu.write2SDFromInput("huyuwang/menu/",
								fileName, is);
						// A failed write leaves this entry's icon unset.
						if (img == null) {
							continue;
						}
						// If the file cannot be decoded, decodeFile returns null and the icon is
						// stored as null.
						Bitmap bitmap = BitmapFactory.decodeFile(img.getPath());
						listItem.get(i).put("icon", bitmap);
						// One message goes out per decoded icon, so the home screen can update as
						// each icon arrives rather than waiting for the whole pass.
						HomeActivity.home.handler.sendEmptyMessage(2);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// This is set after the loop even if some downloads failed.
				downLoadFinish=true;
			}
		}.start();
	}

}
