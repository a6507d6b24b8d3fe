/*
 * Collects device identifiers, the OS, the model, the screen size in pixels and the app package
 * and version into one JSON object and returns its text.
 */
package com.tortetro.mobilesdk.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tortetro.sdkcore.util.DeviceInfo;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 : 给网页（JS接口）的设备信息
 */
public final class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	/**
	 * 设备信息的JSON字符串：键名与登录时上报的设备字段相同
	 */
	public static String buildDeviceInfo(Activity activity) {
		JSONObject json = new JSONObject();
		// A JSONException on any put is logged and the keys already added are kept, so the caller
		// always gets a JSON object string, possibly partial.
		try {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// With org.json, putting a null value removes the key, so a helper that returns null
			// leaves that key out.
			json.put("cImei", DeviceInfo2.getCIMEI(activity));
			json.put("cMacAddr", DeviceInfo.getMacAddress(activity));
			// No separator is added: a release of 9 gives Android9.
			json.put("cOs", "Android" + Build.VERSION.RELEASE);
			json.put("cPhoneModel", Build.MODEL);
			json.put("iScreenWidth", dm.widthPixels);
			json.put("iScreenHeight", dm.heightPixels);
			json.put("cPackage", DeviceInfo2.getAppPackage(activity));
			json.put("cAppVersion", DeviceInfo2.getAppVersion(activity));
		} catch (JSONException e) {
			Logger.w(TAG, e);
		}
		return json.toString();
	}
}
