/*
 * Callback with the clicked view and its index in the row.
 */
package com.snail.pay.listener;

import android.view.View;

/**
 * A click on an item of a card-type row.
 */
public interface OnGridViewClickListener {

	void onItemClick(View view, int position);
}
