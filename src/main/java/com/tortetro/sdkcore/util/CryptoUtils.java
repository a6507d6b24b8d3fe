/*
 * Encrypts and decrypts strings with AES, turning the cipher bytes to and from hex text.
 */
package com.tortetro.sdkcore.util;

import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the text as UTF-8 and the cipher text as uppercase hex. The key's
 * UTF-8 bytes are cut or zero-padded to 16.
 */
public final class CryptoUtils {

	public static String aesEncryptHex(String plain, String key) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
		// Width is two digits per byte, so 16 bytes give %032X and leading zero bytes stay as
		// "00"; the 1 keeps the number positive.
		return String.format("%0" + encrypted.length * 2 + "X", new BigInteger(1, encrypted));
	}

	public static String aesDecryptHex(String hex, String key) throws Exception {
		// Two hex digits per byte; an odd trailing digit is dropped, and a non-hex pair throws
		// NumberFormatException.
		byte[] encrypted = new byte[hex.length() / 2];
		for (int i = 0; i < encrypted.length; i++) {
			encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// A new Cipher on every call, so calls share no cipher state.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return cipher;
	}
}
