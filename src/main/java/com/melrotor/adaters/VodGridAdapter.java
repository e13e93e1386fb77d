/*
 * Adapts a list of maps to grid cells that show an "img" bitmap and a "title" text. Recycled cells
 * are reused through a MyView holder kept as the view's tag. Every image view is forced to the
 * width and height in size[0] and size[1]. Another thread can post message 1 to handler, which
 * then calls notifyDataSetChanged on the thread that built the adapter.
 */
package com.melrotor.adaters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenia.weiyu.R;

import java.util.HashMap;
import java.util.List;

public class VodGridAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	public Bitmap loading;
	public int template;
	public int[] size;

	public VodGridAdapter(Context context, List<HashMap<String, Object>> list,
			int _template,int[] _size) {
		this.list = list;
		this.context = context;
		template = _template;
		size=_size;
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

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshData();
				break;
			}
		};
	};

	public void refreshData() {
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyView v;
		// Only a freshly inflated cell gets its holder, scale type and fixed size. A recycled cell
		// already carries them in its tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(template, null);
			
			v = new MyView();
			v.imageView=(ImageView) convertView.findViewById(R.id.image);
			v.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			v.textView = (TextView) convertView.findViewById(R.id.text);
			v.imageView.setLayoutParams(new RelativeLayout.LayoutParams(size[0], size[1]));
			convertView.setTag(v);
		} else {
			v=(MyView) convertView.getTag();
		}

		// The bitmap is set or cleared on every call, because a recycled cell would otherwise keep
		// the previous item's image.
		if (list.get(position).get("img") != null) {
			v.imageView.setImageBitmap((Bitmap)list.get(position).get("img"));
			
		} else {
			v.imageView.setImageBitmap(null);
		}
		
		// The "title" value must be a CharSequence or null, because it is cast before use.
		v.textView.setText((CharSequence) list.get(position).get("title"));
		return convertView;
	}

	public class MyView {
		ImageView imageView;
		TextView textView;
	}
}
