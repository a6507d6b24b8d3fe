/*
 * Static helpers for the SDK. They look up resource ids by name, write the logged-in user's
 * identity cookies for a URL's domain into the WebView cookie store, and trim a URL.
 */
package com.tortetro.mobilesdk.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;

/**
 * 
 * 功能描述 : 各种方法 静态集合
 */
public final class SdkUtils {

	
	/**
	 * 
	 * 函数功能 : 获取layout id
	 * 
	 * 参数说明 :
	 * 
	 */
	public static int getLayoutResId(Context mContext, String name) {
		int resId = -1;
        // On obox devices the prefixed layout is tried first, e.g. obox_login for login; if that
        // lookup gives no positive id, the plain name is used.
        if (DeviceInfo2.isObox()) {
        	resId = DeviceInfo2.getResId(mContext, "obox" + "_"+ name, "layout");
        }
        if(resId <= 0){  //obox的界面没找到，使用默认的
            resId = DeviceInfo2.getResId(mContext, name, "layout");
        }
        return resId;
	}
	/**
	 * 
	 * 函数功能 : 获取指定id
	 * 
	 * 参数说明 :
	 * 
	 */
	public static int getViewIdResId(Context mContext, String name) {
		return DeviceInfo2.getResId(mContext, name, "id");
	}
	/**
	 * 
	 * 函数功能 : 获取drawable名称id
	 * 
	 * 参数说明 :
	 * 
	 */
	@SuppressWarnings("unused")
	private static int getDrawableResId(Context mContext, String name) {
		return DeviceInfo2.getResId(mContext, name, "drawable");
	}
	/**
	 * 
	 * 函数功能 : 同步cookie
	 * 
	 * 参数说明 :
	 * 
	 */
	public static void syncCookies(Context context, String url) {
		// createInstance must precede getInstance().sync(). The three cookies are written for the
		// domain parsed from url and then synced.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		GameConfig ogc= GameConfig.getInstance();
		String domain = GameConfig.UrlParser.getDomain(url);
		cookieManager.setCookie(domain,"nUserId=" + GameConfig.getUserId(context));
		cookieManager.setCookie(domain,"cIdentity=" + GameConfig.getIdentity(context));
		cookieManager.setCookie(domain,"nAppId=" + ogc.getAppId());
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * 
	 * 函数功能 : 获取url中第一个单斜杠之前的部分
	 * 
	 * 参数说明 :
	 * 
	 */
	public static String getBaseUrl(String str) {
		if (str == null || str.isEmpty())
			return null;
		// Doubled slashes are skipped, so the cut falls at the first single slash followed by
		// another character: a//b/c gives a//b. With no such slash, a//b/ is returned unchanged;
		// null or empty gives null.
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '/') {
				if (i < str.length() - 1 && str.charAt(i + 1) != '/') {
					str = str.substring(0, i);
					break;
				} else {
					if (i < str.length() - 1 && str.charAt(i + 1) == '/') {
						i++;
					}
				}
			}
		}
		return str;
	}
	
	@SuppressWarnings("unused")
	private static String removeSpacesAndDashes(String str) {
		if (str == null || str.isEmpty())
			return null;
		str = str.replace(" ", "");
		return str.replace("-", "");
	}
}
