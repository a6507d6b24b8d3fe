/*
 * Backs a list with a data list and a single row layout, recycling rows through ViewHolder.
 * getView inflates a new row only when no view is offered for reuse, and the new holder tags the
 * row with itself. On reuse, the holder is taken back from the tag. convert then fills the row for
 * the item at that position.
 */
package com.snail.sdk.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over one row layout: subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;

	protected List<T> datas;

	private final int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	public abstract void convert(ViewHolder helper, T item, int position);

	/**
	 * Swaps in a new list and tells the list view to redraw. A null list is allowed and counts as
	 * zero rows.
	 */
	public void notifyDataSetChanged(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view must have been built by this adapter, because its tag is cast to
		// ViewHolder.
		ViewHolder holder = convertView == null
				? new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
				: (ViewHolder) convertView.getTag();
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}
}
