/*
 * Delegates hashing to GiftPackUtils.md5 without changing the input or the output.
 */
package com.snail.sdk.core.util;

import com.tortetro.mobilesdk.giftpacks.util.GiftPackUtils;

/**
 * MD5 of a string as hex; the digest itself is GiftPackUtils.md5.
 */
public class MD5 {

	public static String encrypt(String text) {
		return GiftPackUtils.md5(text);
	}
}
