/*
 * Returns fixed access values and signing secrets as constants; nothing is read from storage or
 * the server, so each call gives the same value.
 */
package com.tortetro.sdkcore.util;

/**
 * The SDK's access to the security centre: access id and type (the %s/%s of its URLs) and the
 * secrets of the signed requests.
 */
public final class ServerConfig {

	/** accessId; the pay SDK is called with the same code (SnailPay.gameCharge(act, 222, 9, ...)) */
	public static int getSdkCode() {
		return 222;
	}

	/** accessType */
	public static int getSignVersion() {
		return 9;
	}

	public static String getAppSecret() {
		return "APP_SECRET_PLACEHOLDER";
	}

	public static String getSaltKey() {
		return "SALT_KEY_PLACEHOLDER";
	}
}
