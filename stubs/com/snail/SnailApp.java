/*
 * Stand-in for com.snail.SnailApp of the maker's Unity statistics library (not in this tree nor on
 * any public registry): only its memory callback interface, which HttpListener implements.
 */
package com.snail;

public class SnailApp {

	public interface OnMemoryCallbacks {
		void componentCallbacks(int level);
	}
}
