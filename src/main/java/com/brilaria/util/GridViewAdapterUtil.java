/*
 * Sizes a grid view so that every adapter item fits without scrolling, by measuring each item and
 * setting the summed height as the layout height.
 */
package com.brilaria.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.sharesdk.onekeyshare.theme.skyblue.PlatformGridViewAdapter;

public class GridViewAdapterUtil {
	public static void setListViewHeightBasedOnChildren(GridView gridview) {
		PlatformGridViewAdapter listAdapter = (PlatformGridViewAdapter) gridview
				.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View gridviewItem = listAdapter.getView(i, null, gridview);
			gridviewItem.measure(0, 0);
			totalHeight += gridviewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		// Adds the fading edge length once per gap between items. For example, 4 items of 50 px
		// with an edge of 10 give 200 + 3 × 10 = 230.
		params.height = totalHeight + (gridview.getHorizontalFadingEdgeLength() * (listAdapter.getCount() - 1));
		gridview.setLayoutParams(params);
	}
}
