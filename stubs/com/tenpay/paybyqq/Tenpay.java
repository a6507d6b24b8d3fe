/*
 * Stand-in for the QQ wallet SDK class com.tenpay.paybyqq.Tenpay (not on Maven Central): mobile QQ is
 * not installed.
 */
package com.tenpay.paybyqq;

import android.content.Context;

public class Tenpay {

	/**
	 * Always false here; the QQ wallet SDK checks the device for mobile QQ.
	 */
	public static boolean checkMobileQQ(Context context) {
		return false;
	}

	public static String getMobileQQVersion(Context context) {
		return null;
	}

	public static boolean startQQPay(Context context, String tokenId) {
		return false;
	}
}
