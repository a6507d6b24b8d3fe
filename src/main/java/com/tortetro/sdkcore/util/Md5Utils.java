/*
 * Computes MD5 hashes: strings through GiftPackUtils.md5, files by streaming their bytes through
 * MessageDigest.
 */
package com.tortetro.sdkcore.util;

import com.tortetro.mobilesdk.giftpacks.util.GiftPackUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 uppercase hex digits.
 */
public final class Md5Utils {

	private static final String TAG = "Md5Utils";

	public static String encrypt(String text) {
		return GiftPackUtils.md5(text);
	}

	/**
	 * MD5 of the file's bytes, or null when there is no file (a failed download) or it cannot be read.
	 */
	public static String hashFile(File file) {
		if (file == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// DigestInputStream updates the digest with each block read, so the loop only has to
			// drain the file.
			InputStream in = new DigestInputStream(new FileInputStream(file), digest);
			try {
				byte[] buffer = new byte[8192];
				while (in.read(buffer) != -1) {
					// the stream feeds the digest
				}
			} finally {
				in.close();
			}
			// The 1 makes the 16 digest bytes a positive number, and %032X keeps leading zeros, so
			// a first byte 0x0A prints as "0A".
			return String.format("%032X", new BigInteger(1, digest.digest()));
		} catch (IOException e) {
			// A read failure returns null, the same as a null file.
			Logger.w(TAG, e);
		} catch (NoSuchAlgorithmException e) {
			Logger.w(TAG, e);
		}
		return null;
	}
}
