/*
 * Adds a time label to a grid row: VodGridAdapter builds and fills the row, then getView writes
 * the item's time into the row's timestamp view.
 */
package com.melrotor.adaters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrenia.weiyu.R;

import java.util.HashMap;
import java.util.List;

/**
 * A VodGridAdapter row (image sized to size, title) with the entry's "time" under it.
 */
public class SearchAdapter extends VodGridAdapter {

	public SearchAdapter(Context context, List<HashMap<String, Object>> list, int[] size) {
		this(context, list, R.layout.search_list_item, size);
	}

	/**
	 * Lets a subclass choose its layout, as FavoriteAdapter does; that layout must still hold a
	 * timestamp view, or getView fails.
	 */
	protected SearchAdapter(Context context, List<HashMap<String, Object>> list, int template,
			int[] size) {
		super(context, list, template, size);
	}

	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		// The time is set again on every call, so a recycled row always shows the current item's
		// time.
		View v = super.getView(position, convertView, parent);
		HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
		((TextView) v.findViewById(R.id.timestamp)).setText((CharSequence) item.get("time"));
		return v;
	}
}
