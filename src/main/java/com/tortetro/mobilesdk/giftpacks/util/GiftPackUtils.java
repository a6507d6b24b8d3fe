/*
 * Small static helpers: dp-to-pixel conversion, an uppercase-hex MD5 of a string, and a path
 * inside the app's cache directory.
 */
package com.tortetro.mobilesdk.giftpacks.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GiftPackUtils {

	/**
	 * Created on the first md5 call and then reused by every later call.
	 */
	private static MessageDigest md5Digest;

	public static int dpToPx(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// applyDimension multiplies by the display density, and the cast truncates the result; for
		// example, 10 dp at density 1.5 gives 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	/**
	 * Returns an empty string for null input, or when MD5 is unavailable.
	 */
	public static String md5(String str) {
		String result = "";
		try {
			if (null != str) {
				// getBytes with no argument uses the platform default charset.
				byte[] bytes = str.getBytes();
				if (md5Digest == null) {
					md5Digest = MessageDigest.getInstance("MD5");
				}
				byte[] md5Bytes = md5Digest.digest(bytes);
				StringBuilder sb = new StringBuilder();
				for (byte b : md5Bytes) {
					// "%02X" turns each byte into two uppercase hex digits, with negative bytes
					// shown unsigned (-1 becomes "FF"), so the 16-byte digest becomes 32
					// characters.
					sb.append(String.format("%02X", b));
				}
				result = sb.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Joins only the path strings; it does not check or create the file.
	 */
	public static String getCacheFilePath(Context context, String fileName) {
		return new StringBuilder(context.getCacheDir().getPath())
							.append(File.separator)
							.append(fileName).toString();
	}
}
