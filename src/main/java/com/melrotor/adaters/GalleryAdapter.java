/*
 * Supplies image views for a gallery that scrolls as if it had no end. The count is the largest
 * int, and each position is reduced modulo the list length to pick a map, whose "img" bitmap fills
 * a view built fresh on every call. That view is sized from the height in size[1].
 */
package com.melrotor.adaters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	public Bitmap loading;
	private int[] size;

	public GalleryAdapter(Context context, List<HashMap<String, Object>> list,
			int[] size) {
		this.list = list;
		this.context = context;
		this.size = size;
	}

	public int getCount() {
		// Effectively endless; getView wraps the position around the list
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView v = new ImageView(context);
		// With an empty list the view is returned blank, and the modulo, which would divide by
		// zero, is never reached.
		if (list.size() > 0) {
			// For example, position 7 with a 3-entry list selects entry 1.
			int p = position % list.size();

			if (list.get(p).get("img")!= null) {
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				Gallery.LayoutParams params = new Gallery.LayoutParams(
						size[1] * 3 / 2, size[1]);
				v.setLayoutParams(params);
				 v.setImageBitmap((Bitmap)list.get(p).get("img"));
			} else {
				v.setImageBitmap(null);
			}

		}
		return v;
	}
}
