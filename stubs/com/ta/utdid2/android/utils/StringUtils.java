/*
 * Stand-in for StringUtils of Alipay's utdid jar (com.ta.utdid2.android.utils), not on Maven Central.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
