/*
 * Two callbacks, each given the card's index in the grid.
 */
package com.snail.pay.listener;

/**
 * The chosen card of a card grid: focused (chosen) or clicked.
 */
public interface OnGridViewFocuslistener {

	void onItemFocus(int position);

	void onItemClick(int position);
}
