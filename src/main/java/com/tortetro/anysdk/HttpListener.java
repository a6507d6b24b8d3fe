/*
 * Turns payment-SDK callbacks (HTTP results, uploads, memory warnings, crashes) into messages sent
 * to a Unity game object. getInstance keeps one listener per non-empty type string, and each
 * callback builds a Unity method name from callType plus a suffix. callback() joins the arguments
 * into a JSON object {"data": "..."}, and unity3dSendMessage wraps the name as "On" + name +
 * "Callback". For example, type "Login" with onSuccess("ok") sends {"data":"ok"} to
 * OnLoginSuccessCallback on MainActivity.GAME_OBJECT.
 */
package com.tortetro.anysdk;

import android.util.Log;

import com.snail.SnailApp;
import com.snail.statistic.register.RegisterCallback;
import com.snail.util.HttpUtil;
import com.snail.util.MyExceptionListener;
import com.snail.util.SnailUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpListener implements SnailApp.OnMemoryCallbacks,
		RegisterCallback, HttpUtil.HttpCallbackListener, HttpUtil.HttpUpLoadListener,
		MyExceptionListener.UncaughtExceptionListener {

	/**
	 * Cache of one listener per type string. Only the synchronized getInstance touches it, and
	 * entries are never removed.
	 */
	private static Map<String, HttpListener> map = new HashMap<String, HttpListener>();

	private String callType;

	private static final String TAG = "SnailSDK";

	/**
	 * A null or empty type returns null. Otherwise the first call creates the listener and later
	 * calls with an equal string return that same object.
	 */
	public static synchronized HttpListener getInstance(String type) {
		if (type == null || "".equals(type)) {
			return null;
		}

		if (!map.containsKey(type)) {
			map.put(type, new HttpListener(type));
		}
		return map.get(type);
	}

	/**
	 * Arguments are joined with commas, so {3, 1024} becomes "3,1024". A null array sends the text
	 * "null" and an empty array sends "". Any Throwable is logged and swallowed, so a failing
	 * Unity call never reaches the SDK caller.
	 */
	public static void callback(String mothedName, Object[] msg) {
		Log.d(TAG, "Callback  online");
		try {
			JSONObject jobj = new JSONObject();
			if (msg != null) {
				StringBuilder joined = new StringBuilder();
				for (Object object : msg) {
					joined.append(object).append(",");
				}
				// The length is above zero only after at least one element was appended. This
				// drops the single trailing comma.
				if (joined.length() > 0) {
					joined = new StringBuilder(joined.toString().substring(0,
							joined.length() - 1));
				}
				jobj.put("data", joined.toString());
			} else {
				jobj.put("data", "null");
			}

			unity3dSendMessage(jobj.toString(), mothedName);

		} catch (Throwable e1) {
			Log.e(TAG, "callback error ", e1);
		}
	}

	/**
	 * The method name gets both a prefix and a suffix, so "UncaughtExceptionCallback" arrives in
	 * Unity as OnUncaughtExceptionCallbackCallback.
	 */
	public static void unity3dSendMessage(String msg,String metehodName) {
		Log.d(TAG, "unity3dSendMessage  online");
		//这里UnitySendMessage是unity 提供的unity调用android的方法
		//第一个参数为对象名称 第二个参数为方法名称　第三个参数为参数
		//这个就是让 方法名称：metehodName对象名称　GAME_OBJECT的参数为：msg的这么一个方法被调用
		UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJECT,
				"On" + metehodName + "Callback", msg);

	}

	/**
	 * Calling the constructor directly skips the getInstance cache and gives a separate instance.
	 */
	public HttpListener(String type) {
		callType = type;
	}

	@Override
	public void onFailure(String strMsg) {
		Log.d("TAG", "HttpListener ================ file up failed "+strMsg);
		//通知 Unity 名称为 callType+"Failure" 的回调，参数为 strMsg
		callback(callType + "Failure", new Object[] { strMsg });
	}

	/**
	 * The "NetFailure" suffix separates this from the one-argument onFailure. The Throwable is
	 * only used here, never forwarded to Unity.
	 */
	@Override
	public void onFailure(String strMsg, Throwable error) {
		Log.d("TAG", "HttpListener ================ file up failed1== "+strMsg);
		callback(callType + "NetFailure", new Object[] { strMsg });
	}

	@Override
	public void onSuccess(String strMsg) {
		Log.d("TAG", "HttpListener================ file up successed== "+strMsg);
		callback(callType + "Success", new Object[] { strMsg });
	}

	public void onUpLoadSuccess(String strMsg) {
		Log.d("TAG", "HttpListener================ file up successed1== "+strMsg);
		callback(callType + "UpLoadSuccess", new Object[] { strMsg });
	}

	/**
	 * Only logs. Unity gets no callback from this overload.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 发生崩溃
		Log.d("TAG", "HttpListener================ uncaughtException");
	}

	public void uncaughtException(Throwable ex) {
		try {
			Log.d("TAG", "HttpListener================ uncaughtException");
			// The message and the available memory are joined with "&" into one argument. Any
			// exception is ignored so that crash reporting cannot throw.
			callback("UncaughtExceptionCallback", new Object[] { ex.getMessage() + "&" + SnailUtil.getAvailableMemory(0) });
		} catch (Exception e) {
			// nothing
		}
	}

	@Override
	public void componentCallbacks(int level) {
		try {
			Log.d("TAG", "HttpListener================ componentCallbacks"+level);
			// Two arguments, so Unity receives data such as "level,memory".
			callback("ComponentCallbacksCallback", new Object[] { level, SnailUtil.getAvailableMemory(0) });
		} catch (Exception e) {
			// nothing
		}
	}

	@Override
	public void onError(String result) {
		Log.d("TAG", "HttpListener================ onError"+result);
		// Uses the fixed name "Error" rather than callType, so every instance reports to
		// OnErrorCallback.
		callback("Error", new Object[] { result });
	}

	@Override
	public void onFinish(String result) {
		Log.d("TAG", "HttpListener================ onFinish successed"+result);
		// Uses the bare callType, so Unity receives it on On<type>Callback.
		callback(callType, new Object[] { result });
	}
}
