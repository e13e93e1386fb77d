/*
 * Builds one menu row per map by inflating the layout id passed as template. Each row's icon view
 * shows the map's "icon" bitmap, and its text view shows the "text" entry in the typeface held
 * statically by HomeActivity.
 */
package com.melrotor.adaters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenia.weiyu.R;
import com.melrotor.atv.HomeActivity;

import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	public Bitmap loading;
	public int template;
	private int[] size;

	public MenuAdapter(Context context, List<HashMap<String, Object>> list,
			int _template) {
		this.list = list;
		this.context = context;
		template=_template;
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// A new row is inflated on every call, and convertView is never reused.
		View v = inflater.inflate(template, null);
		ImageView image=(ImageView) v.findViewById(R.id.icon);
		TextView title = (TextView) v.findViewById(R.id.text);
		// Every map needs a non-null "text" entry, since toString is called on it.
		title.setText(list.get(position).get("text").toString());
		title.setTypeface(HomeActivity.face);
		if (list.get(position).get("icon")!= null) {
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap((Bitmap)list.get(position).get("icon"));
		}else {
			image.setImageBitmap(null);
		}
		v.setTag(image);
		v.setTag(title);
		return v;
	}
}
