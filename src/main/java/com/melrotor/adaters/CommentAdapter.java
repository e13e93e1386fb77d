/*
 * Turns each comment map into a comment_list_item row, copying its userName, content and time
 * values into text views chosen by key.
 */
package com.melrotor.adaters;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.pelrenia.weiyu.R;

import java.util.HashMap;
import java.util.List;

/**
 * One comment a row: its user name, content and time label.
 */
public class CommentAdapter extends SimpleAdapter {

	public CommentAdapter(Context context, List<HashMap<String, Object>> list) {
		// The keys and view ids pair by index, so time is written to the timestamp view.
		super(context, list, R.layout.comment_list_item,
				new String[]{"userName", "content", "time"},
				new int[]{R.id.userName, R.id.content, R.id.timestamp});
	}
}
