/*
 * Stand-in for com.snail.util.SnailUtil of the maker's Unity statistics library (not in this tree nor
 * on any public registry; not com.snail.sdk.core.util.SnailUtil): the available memory that
 * HttpListener adds to its crash and memory callbacks, here the JVM's free heap in bytes.
 */
package com.snail.util;

public class SnailUtil {

	public static String getAvailableMemory(int type) {
		return String.valueOf(Runtime.getRuntime().freeMemory());
	}
}
