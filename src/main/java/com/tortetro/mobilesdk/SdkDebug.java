package com.tortetro.mobilesdk;

/**
 * DEBUG模式
 */
public final class SdkDebug {

	/**
	 * 调试标识
	 */
	@SuppressWarnings("unused")
	private static boolean DEBUG = true;
}
