/*
 * Static Android helpers for device identifiers, network and package details, resource lookup and
 * toasts. System services are cached in static fields on first use, taken from whichever Context
 * that call passes, and the telephony getters share one TelephonyManager. Two identifier methods
 * walk fallback chains of IMEI, build serial, MAC and random UUID. Each persists its winner
 * through PrefsStore under its own key, so repeat calls stay stable. Resource lookups try an
 * obox_-prefixed name on models whose name contains obox, and they search a fixed package first in
 * the O2O environment.
 */
package com.tortetro.sdkcore.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortetro.sdkcore.aas.logic.AasManager;
import com.tortetro.sdkcore.entry.SdkEntry;
import com.tortetro.sdkcore.open.SdkType;

import java.io.File;
import java.util.UUID;

public final class DeviceInfo2 {

	/**
	 * Shared by every telephony getter; it is set from the first caller's Context and kept for the
	 * life of the class.
	 */
	private static TelephonyManager telephonyManager;

	private static ConnectivityManager connectivityManager;

	private static NotificationManager notificationManager;

	/**
	 * One Toast reused by showToastInternal; it stays null until a context is found.
	 */
	private static Toast toast;

	private static NotificationManager getNoticeManager(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	public static String getIMEICode(Context context) {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * Fallback order: the build serial on models containing "obox", otherwise the IMEI; then the
	 * readable MAC; then the last value stored under "e_c_e"; then a new random UUID. Any result
	 * found is stored under "e_c_e".
	 */
	public static String getCIMEI(Context context){
	    String result = null;
        if(isObox()){
            result = Build.SERIAL;
            if(!TextUtils.isEmpty(result)){
                PrefsStore.save(context, "e_c_e", result);
                return result;
            }
    	}else{
            result = getIMEICode(context);
            if(!TextUtils.isEmpty(result)){
                PrefsStore.save(context, "e_c_e", result);
                return result;
            }
    	}
        // The MAC is tried before the stored value, so a readable MAC replaces whatever was saved
        // earlier; 02:00:00:00:00:00, which the system gives in place of the real one, is not one.
        result = getMacAddress(context);
        if(!TextUtils.isEmpty(result) && !"02:00:00:00:00:00".equals(result)){
            PrefsStore.save(context, "e_c_e", result);
        }else{
            result = PrefsStore.read(context, "e_c_e", null);
            if(TextUtils.isEmpty(result)){
                result = UUID.randomUUID().toString();
                PrefsStore.save(context, "e_c_e", result);
            }
        }
        return result;
	}
	public static String getSimSerial(Context context) {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getSimSerialNumber();
	}
	
	public static String getPhoneNumber(Context context) {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getLine1Number();
	}

	public static String getImsi(Context context) {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getSubscriberId();
	}
	
	public static String getProviderName(Context context){
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		String imsi = getImsi(context);
		String provider = "";
		// Prefix matching maps an IMSI starting 46000 or 46002 to "2", 46001 to "1" and 46003 to
		// "3"; a null, empty or unmatched IMSI gives an empty string.
		if(!TextUtils.isEmpty(imsi)){
			if(imsi.startsWith("46000") || imsi.startsWith("46002")){
	            provider = "2";  
	        } else if(imsi.startsWith("46001")){  
	            provider = "1";  
	        }else if (imsi.startsWith("46003")) {
	        	provider = "3";
			}
		}
		return provider;
	}

	private static boolean isNetworkAvailable(Context context) {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// True only for an active network that reports both available and connected; having no
		// active network gives false.
		return (networkInfo != null && networkInfo.isAvailable() && networkInfo
				.isConnected());
	}

	public static String getAppVersion(Context context) {
		String appVersion = "";
		// Returns the package's versionName, or an empty string when the lookup throws.
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appVersion = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appVersion;
	}
	
	public static String getMacAddress(Context context){
		String macAddress = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		// Without connection info the result is an empty string; otherwise it is whatever WifiInfo
		// reports, which getCIMEI and getDeviceUUID screen for empty and 02:00:00:00:00:00 values.
		if(wifiInfo != null){
			macAddress = wifiInfo.getMacAddress();
			Logger.d("TAG","mac address is "+macAddress);
		}
		return macAddress;
	}
	
	public static String getAppPackage(Context context){
	    return context.getPackageName();
	}

	private static String getIPAddress(Context context) {
		String ipAddress = "";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			int ip = wifiInfo.getIpAddress();
			// Prints the highest byte first: ip 0x0100A8C0 becomes 1.0.168.192.
			ipAddress = (ip >>> 24) + "." + (ip >> 16 & 0xff) + "."
					+ (ip >> 8 & 0xff) + "." + (ip & 0xff);
			Logger.d("TAG", "ip address is " + ipAddress);
		}
		return ipAddress;
	}

	private static boolean isRoot() {
		boolean flag = false;
		try {
			// Root is reported when su exists in either system directory; an exception while
			// checking leaves false.
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) {
				flag = false;
			} else {
				flag = true;
			}
		} catch (Exception e) {
			
		}
		return flag;
	}

	private static String intToIP(int ip) {
		// Same formatting as getIPAddress, highest byte first: 0xC0A80001 gives 192.168.0.1.
		String ipStr = (ip >>> 24) + "." + (ip >> 16 & 0xff) + "."
				+ (ip >> 8 & 0xff) + "." + (ip & 0xff);
		return ipStr;
	}
	
	/**
	 * 根据rid获取resId
	 */
	public static int getResId(Context context, String name, String sourceType){
		int resId = 0;
		// In the O2O environment the fixed package is searched first and any positive id wins.
		// Otherwise, or when the name is not found there, the app's own package is searched.
		// getIdentifier gives 0 for a missing name, so 0 means not found.
		if(SdkConfig.ENVIRONMENT == SdkType.O2O){
			resId = context.getResources().getIdentifier(name, sourceType,"com.snail.o2o00000");
			if(resId > 0){
				return resId;
			}
		}
		String pkg = context.getPackageName();
		resId = context.getResources().getIdentifier(name, sourceType, pkg);
		return resId;
	}

	public static int getLayoutResId(Context context, String name) {
        int resId = -1;
	    // On obox models obox_<name> is tried first, e.g. login becomes obox_login. The plain name
	    // is the fallback when that gives 0, so the result is 0 if neither exists.
	    if(isObox()){
	        resId = getResId(context, "obox_"+name, "layout");
	    }
	    if(resId <= 0){
	        resId = getResId(context, name, "layout");
	    }
        return resId;
	}

	public static int getDrawableResId(Context context, String name) {
        int resId = -1;
        // Same obox_ prefix rule as getLayoutResId, applied to drawables.
        if(isObox()){
            resId = getResId(context, "obox_"+name, "drawable");
        }
        if(resId <= 0){
            resId = getResId(context, name, "drawable");
        }
        return resId;
	}

	public static int dip2px(Context ctx, float dpValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static boolean isObox(){
	    boolean result = false;
	    String model = Build.MODEL;
	    // Case-insensitive substring test on the model name; an empty or null model is not obox.
	    if(!TextUtils.isEmpty(model)){
	        model = model.toLowerCase();
	        result = model.contains("obox");
	    }
	    return result;
	}
	
	public static boolean isStoreSDK(){
		return SdkConfig.ENVIRONMENT == SdkType.STORE;
	}
	
	private static boolean isGameSDK(){
		return SdkConfig.ENVIRONMENT == SdkType.GAME;
	}
	
	public static boolean isHandSDK(){
		return SdkConfig.ENVIRONMENT == SdkType.HAND;
	}

	public static boolean isOboxSDK(){
		return SdkConfig.ENVIRONMENT == SdkType.OBOX;
	}

	public static void showToastInternal(String msg,int duration) {
		// The first call builds the Toast from the SdkEntry context, falling back to the
		// AasManager context. With neither, it returns without showing or caching anything, so a
		// later call tries again. Later calls reuse the same Toast with the new text and duration.
		if (toast == null) {
		    Context context = SdkEntry.getInstance().getContext();
		    if(context == null){
		        context = AasManager.getInstance().getContext();
		    }
		    if(context == null){
		        return;
		    }
			toast = Toast.makeText(context,msg,duration);
		}else{
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}
	
	public static void showToast(String msg){
		showToastInternal(msg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Lookup order: the value stored under "u_d_s", the IMEI, the build serial, the MAC, then a
	 * random UUID; the serial "unknown" and the MAC 02:00:00:00:00:00 that the system gives in place
	 * of the real ones are skipped. The first hit is persisted, so later calls return it even if the
	 * device values change.
	 */
	public static String getDeviceUUID(Context context) {
		String uuid = PrefsStore.read(context, "u_d_s", "");
		if (!TextUtils.isEmpty(uuid)) {
			Logger.d("SnailUtil", "getDeviceUUID from shareUtil");
			return uuid;
		}
		uuid = getIMEICode(context);
		// IMEIs and serials of four characters or fewer are skipped, so a value like 0000 falls
		// through to the next source.
		if (!TextUtils.isEmpty(uuid) && uuid.length() > 4) {
			PrefsStore.save(context, "u_d_s", uuid);
			Logger.d("SnailUtil", "getDeviceUUID from IMEI");
			return uuid;
		}
		uuid = Build.SERIAL;
		if (!TextUtils.isEmpty(uuid) && uuid.length() > 4 && !Build.UNKNOWN.equals(uuid)) {
			PrefsStore.save(context, "u_d_s", uuid);
			Logger.d("SnailUtil", "getDeviceUUID from SERIAL");
			return uuid;
		}
		uuid = getMacAddress(context);
		if (!TextUtils.isEmpty(uuid) && !"02:00:00:00:00:00".equals(uuid)) {
			PrefsStore.save(context, "u_d_s", uuid);
			Logger.d("SnailUtil", "getDeviceUUID from MAC");
			return uuid;
		}
		uuid = UUID.randomUUID().toString();
		PrefsStore.save(context, "u_d_s", uuid);
		Logger.d("SnailUtil", "getDeviceUUID from random");
		return uuid;
	}
}
