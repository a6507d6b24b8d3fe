/*
 * Static helpers that report device and app facts: telephony ids, carrier, network state, Wi-Fi
 * MAC and IP, app version and a root check. They also test Const.curSDKType, show toasts, decode
 * bitmaps and call methods by reflection. System service managers are cached in static fields the
 * first time a call gets a non-null Context, and later calls reuse them whatever Context they
 * pass. getCIMEI builds a device id from the serial or IMEI, then the Wi-Fi MAC, then a stored or
 * random UUID, and saves it through ShareUtil under one key.
 */
package com.snail.sdk.core.util;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.snail.sdk.core.Const;
import com.snail.sdk.core.SDKType;

import java.io.File;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * @Description: 传唤通用的工具类
 */
public class SnailUtil {

    /**
     * Lazily set caches; telephonyManager is shared by the four telephony methods, so whichever of
     * them runs first creates it.
     */
    private static NotificationManager noticeManager;
    private static TelephonyManager telephonyManager;
    private static ConnectivityManager connManager;

    public static NotificationManager getNoticeManager(Context context) {
        if (noticeManager == null) {
            if (context == null) {
                return null;
            }
            noticeManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return noticeManager;
    }

    /**
     * 获取设备的IMEI(international mobile equipment identity) 国际移动设备身份码
     *
     * @param context
     * @return
     */
    public static String getIMEICode(Context context) {
        if (telephonyManager == null) {
            if (context == null) {
                return null;
            }
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager.getDeviceId();
    }

    /**
     * 生成程序的唯一标识。
     */
    @SuppressLint("NewApi")
	public static String getCIMEI(Context context) {
        // Example: on a non-obox device with an empty IMEI and a non-empty MAC, the MAC is saved
        // and returned. With an empty MAC as well, the saved value is returned; if none is saved,
        // a new random UUID is saved and returned. A null Context returns "".
        String cImei = "";
        if (context != null) {
            if (isObox()) {
                // 针对OBOX，获取序列号
                cImei = Build.SERIAL;
                if (!TextUtils.isEmpty(cImei)) {
                    ShareUtil.save(context, "e_c_e", cImei);
                    return cImei;
                }
			} else {
                // IMEI
                cImei = getIMEICode(context);
                if (!TextUtils.isEmpty(cImei)) {	            	
                    ShareUtil.save(context, "e_c_e", cImei);
                    return cImei;
                }
            }
            // wifi的mac地址，每个机锋都有
            cImei = getMacAddress(context);
            if (!TextUtils.isEmpty(cImei)) {
                ShareUtil.save(context, "e_c_e", cImei);
            } else {
                // 缓存机制
                cImei = ShareUtil.read(context, "e_c_e", null);
                if (TextUtils.isEmpty(cImei)) {
                    // UUID，这种方式重装或者恢复出厂设置后会更新
                    cImei = UUID.randomUUID().toString();
                    ShareUtil.save(context, "e_c_e", cImei);
                }
            }
        }
        return cImei;
    }

    /**
     * 获取SIM卡的序列号
     *
     * @param context
     * @return
     */
    public static String getSimSerial(Context context) {
        if (telephonyManager == null) {
            if (context == null) {
                return null;
            }
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * 获取用户手机的手机号
     *
     * @param context
     * @return
     */
    public static String getPhoneNumber(Context context) {
        if (telephonyManager == null) {
            if (context == null) {
                return null;
            }
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager.getLine1Number();
    }

    /**
     * 获取运营商的代码
     *
     * @param context
     */
    public static String getProviderName(Context context) {
        if (context == null) {
            return null;
        }
        // Unlike the two-argument form, this returns null for a null Context even when the
        // telephony manager is already cached.
        return getProviderName(context, false);
    }

    /**
     * 获取运营商的名称或者代码
     *
     * @param context
     * @param isGetName
     * @return
     */
    public static String getProviderName(Context context, boolean isGetName) {
        if (telephonyManager == null) {
            if (context == null) {
                return null;
            }
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // Matches the first five digits of the subscriber id. The code form returns "2", "1" or
        // "3"; with isGetName it returns the carrier name instead. An empty or unmatched id
        // returns "".
        String providerId = telephonyManager.getSubscriberId();

        if (!TextUtils.isEmpty(providerId)) {
            if (providerId.startsWith("46000") || providerId.startsWith("46002")) {
                // 中国移动
                return isGetName ? "中国移动" : "2";
            }
            if (providerId.startsWith("46001")) {
                // 中国联通
                return isGetName ? "中国联通" : "1";

            }
            if (providerId.startsWith("46003")) {
                // 中国电信
                return isGetName ? "中国电信" : "3";
            }
        }

        return "";
    }

    /**
     * 检测网络是否可用！
     *
     * @param context
     */
    public static boolean isNetworkAvailable(Context context) {
        if (connManager == null) {
            if (context == null) {
                return false;
            }
            connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // The network counts only when it is both available and connected; no active network gives
        // null and false.
        if (info != null && info.isAvailable() && info.isConnected()) {
            return true;
        }
        return false;
    }
    
    public static String getAppVersion(Context context) {	    
    	String version = "";
	    try {
	    	if (context == null) {
	    		return version;
	    	}
	    	// An unknown package throws NameNotFoundException, which is caught, so the result
	    	// stays "".
	    	version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return version;
    }
    
    public static String getMacAddress(Context context) {
    	if (context == null) {
    		return "";
    	}
    	WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	// getConnectionInfo can return null, and that case yields "".
    	WifiInfo wifiInfo = wifiMan.getConnectionInfo();
    	if (wifiInfo != null) {
    		 String mac_s = wifiInfo.getMacAddress();
    		 LogUtil.d("TAG", "mac address is " + mac_s);
    	     return mac_s;
    	} else {
    		return "";
    	}
    }
    
    public static String getIPAddress(Context context) {
    	
    	if (context == null) {
    		return "";
    	}
    	WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);    	
    	WifiInfo wifiInfo = wifiMan.getConnectionInfo();
    	if (wifiInfo != null) {
    		// getIpAddress packs the address into an int that intToIP unpacks.
    		int ipAddr = wifiInfo.getIpAddress(); 
    		String ipStr = intToIP(ipAddr);
    		LogUtil.d("TAG", "ip address is " + ipStr);
    		return ipStr;
    	} else {
    		return "";
    	}    	
    }
    
    public static String getAppPackage(Context context) {
    	if(context == null) {
    		return "";
    	}
    	return context.getPackageName();
    }
    
    public static boolean isRoot() {
		boolean root = false;
		try {
			// Reports root when an su binary exists at either of the two paths; any exception
			// leaves the result false.
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) {
				root = false;
			} else {
				root = true;
			}
		} catch (Exception e) {

		}
		return root;
	}

    public static String intToIP(int ipAddress) {
    	StringBuffer sb = new StringBuffer("");
    	sb.append(ipAddress & 0xff);	sb.append(".");
    	sb.append(ipAddress >> 8 & 0xff);	sb.append(".");
    	sb.append(ipAddress >> 16 & 0xff);	sb.append(".");
    	sb.append(ipAddress >> 24 & 0xff);
		return sb.toString();
	}
    

	public static int dip2px(Context ctx, float dpValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel. Example: 3dp at density 1.5 is
		// 4.5, plus 0.5 is 5.0, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 判断当前设备是否是OBOX
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static boolean isObox() {
		final String obox = "obox";
		String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
			// Case-insensitive substring test on Build.MODEL; an empty model returns false.
			return model.toLowerCase().contains(obox);
		}
		return false;
	}

	public static boolean isStoreSDK() {
		// Each SDK check compares the one global Const.curSDKType, so only one of them can hold at
		// a time.
		return Const.curSDKType == SDKType.STORE;
	}

	public static boolean isGameSDK() {
		return Const.curSDKType == SDKType.GAME;
	}

	public static boolean isHandSDK() {
		return Const.curSDKType == SDKType.HAND;
	}

	public static boolean isOboxSDK() {
		return Const.curSDKType == SDKType.OBOX;
	}

	public static boolean isNetWorkSDK() {
		return Const.curSDKType == SDKType.NETWORK;
	}

	/**
	 * Shared across calls. Only the first call's Context creates it; later calls change its text
	 * and duration, so a new message replaces the one showing instead of queueing behind it.
	 */
	protected static Toast toast;

	/**
	 * 弹出一个toast，并显示一段msg的信息。
	 * 
	 * @param ctx
	 * @param msg
	 * @param duration
	 *            SHORT =0；LONG = 1；
	 */
	public static void showToast(Context ctx, String msg, int duration) {
		if (toast == null) {
			toast = Toast.makeText(ctx, msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}

	/**
	 * 弹出一个toast，并显示一段msg的信息。
	 * 
	 * @param ctx
	 * @param msg
	 */
	public static void showToast(Context ctx, String msg) {
		showToast(ctx, msg, Toast.LENGTH_SHORT);
	}

    public static Bitmap Bytes2Bimap(byte[] b) {
        // An empty array returns null without decoding; BitmapFactory also returns null for bytes
        // it cannot decode.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        else {
            return null;
        }
    }

    @SuppressWarnings(value = { "rawtypes", "unchecked" })
	public static void refMothod(String classPath, String methodName,
			Class[] parameterTypes, Object[] parameters) {

		try {
			Class<?> _class = Class.forName(classPath);
			Constructor<?>[] cons = _class.getDeclaredConstructors();
			AccessibleObject.setAccessible(cons, true);
			for (Constructor<?> con : cons) {
				if (!con.isAccessible())
					continue;
				Method md = _class.getDeclaredMethod(methodName, parameterTypes);
				md.invoke(con.newInstance(), parameters);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
}
