/*
 * Callback with the clicked tab view and its index.
 */
package com.snail.pay.listener;

import android.view.View;

/**
 * A click on a tab of CustemNavTabView.
 */
public interface OnTabClickListener {

	void onItemClick(View view, int position);
}
