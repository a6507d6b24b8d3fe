/*
 * Keeps a row view and caches child lookups by id, so findViewById runs once per id per row. The
 * constructor stores the holder as the row's tag, and CommonAdapter reads it back on reuse.
 */
package com.snail.sdk.core.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * One list row: the inflated view and the child views already looked up in it.
 */
public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();

	private final View convertView;

	ViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// A missing id caches null, so it is searched again on the next call.
			views.put(viewId, view);
		}
		return view;
	}
}
