/*
 * Feeds a grid with one ImageView per drawable id in resIds. getCount reports the array length, or
 * zero when it is null; getItem gives the id and getItemId the position. getView either builds a
 * padded cell that keeps the picture's aspect or reuses the recycled view, then sets its drawable.
 */
package com.mf.kit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid cells showing the given drawables, one ImageView each (group icon and colour pickers).
 */
public class TeamResourceAdapter extends BaseAdapter {
	Context _context;
	int[] resIds = null;

	public TeamResourceAdapter(Context context, int[] resIds) {
		this._context = context;
		this.resIds = resIds;
	}

	@Override
	public int getCount() {
		return resIds == null ? 0 : resIds.length;
	}

	@Override
	public Object getItem(int position) {
		return resIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			iv = new ImageView(this._context);
			// 4 dp in pixels: a density of 2.0 gives 8 px, and the int cast truncates, so 1.5
			// gives 6.
			int pad = (int) (4 * this._context.getResources().getDisplayMetrics().density);
			iv.setPadding(pad, pad, pad, pad);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			iv = (ImageView) convertView;
		}
		iv.setImageResource(resIds[position]);
		return iv;
	}
}
