/*
 * Reuses SearchAdapter's binding of image, title and time, giving it only the favorite_list_item
 * layout and passing the image size through unchanged.
 */
package com.melrotor.adaters;

import android.content.Context;

import com.pelrenia.weiyu.R;

import java.util.HashMap;
import java.util.List;

/**
 * The search row with a deleteBtn, which FavoriteActivity.setDeleteBtns shows in edit mode.
 */
public class FavoriteAdapter extends SearchAdapter {

	public FavoriteAdapter(Context context, List<HashMap<String, Object>> list, int[] size) {
		super(context, list, R.layout.favorite_list_item, size);
	}
}
