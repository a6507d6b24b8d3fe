/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the vendor's share library, served only from its own
 * repository): keeps the app key and each share platform's settings as it was given them.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareSDK {

	/** the app key of the last initSDK(Context, String) */
	public static String appKey;

	/** each platform's settings by platform name, as last given */
	public static final Map<String, HashMap<String, Object>> devInfo = new ConcurrentHashMap<String, HashMap<String, Object>>();

	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, String appKey) {
		ShareSDK.appKey = appKey;
	}

	public static void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
		devInfo.put(platformName, info);
	}
}
