/*
 * Handles the server's free-flow reply and, when the reply allows it, restarts the native proxy
 * with the credentials it carries. A usable body is JSON with code 0 and an item whose bFreeFlow
 * is true and whose cProxyConfig is itself a JSON string holding ip, port, userName and password.
 * Any other code stops a running proxy. Any parse error is only logged, so the proxy keeps
 * whatever state it reached before the error.
 */
package com.snail.snailproxysdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

final class FreeFlowResponseHandler extends AsyncHttpResponseHandler {
	private final Context context;
	private final String userId;

	FreeFlowResponseHandler(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			String response = new String(responseBody, "UTF-8");
			String TAG = "TAG";
			Logger.d(TAG, "freeflow result, http " + statusCode);
			JSONObject responseObject = new JSONObject(response);
			if (responseObject.getInt("code") == 0) {
				JSONObject item = responseObject.getJSONObject("item");
				boolean bFreeFlow = item.getBoolean("bFreeFlow");
				if (bFreeFlow) {
					Logger.d(TAG, "can start freeflow");
					String proxyConfig = item.getString("cProxyConfig");
					if (TextUtils.isEmpty(proxyConfig)) {
						Logger.d(TAG, "cProxyConfig data is null");
					} else {
						JSONObject proxyConfigJson = new JSONObject(
								proxyConfig);
						// A second copy is parsed so the password can be removed before logging,
						// while the values read below still come from the untouched copy.
						JSONObject loggedConfig = new JSONObject(proxyConfig);
						loggedConfig.remove("password");
						Logger.d(TAG, "cProxyConfig is " + loggedConfig.toString());

						String proxyIp = proxyConfigJson.getString("ip");
						// The port arrives as text, so "8080" becomes 8080. A non-numeric value
						// throws, and the catch below handles it.
						int proxyPort = Integer.parseInt(proxyConfigJson
								.getString("port"));
						String proxyUserName = proxyConfigJson
								.getString("userName");
						String password = proxyConfigJson
								.getString("password");

						// Any running proxy is stopped before it is reconfigured. The
						// four-argument getInstance also stops an existing instance before Init.
						if (SnailProxySDK.getInstance() != null) {
							 SnailProxySDK.getInstance().errStop();
						}

						String gamePhoneNum = item.getString("nPhoneNum");
						if (TextUtils.isEmpty(gamePhoneNum)) {
							gamePhoneNum = "";
						}
						
						// Creates the shared instance on first use. On later calls it
						// re-initialises the existing instance with the new endpoint.
						SnailProxySDK snailProxy = SnailProxySDK
								.getInstance(proxyIp, proxyPort, proxyUserName,
										password);
						String imei = DeviceInfo2.getIMEICode(context);
						if (TextUtils.isEmpty(imei)) {
							imei = "";
						}
						String imsi = ((TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
						if (imsi == null) {
							imsi = "";
						}
						// The system name joins "Android" with the release string, so release 13
						// gives "Android13". The phone argument is always empty, and the app id is
						// passed as text.
						snailProxy.InitProxyInfo("Android"+ Build.VERSION.RELEASE, Build.MODEL,
								imei,"", userId,
								gamePhoneNum, imsi,
								""+GameConfig.getInstance().getAppId());
						// StartProxy runs only after InitProxyInfo has handed the device details
						// to the native side.
						snailProxy.StartProxy();
						Logger.d(TAG, "------ Proxy start!");
					}
				}
			} else {
				SnailProxySDK snailProxy = SnailProxySDK.getInstance();
				if (snailProxy != null) {
					snailProxy.errStop();
				}
			}
		} catch (Exception e) {
			Logger.e("TAG", "SnailProxy data err");
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		String TAG = "TAG";
		// A failed request is only logged, and the proxy's current state is left unchanged.
		Logger.e(TAG, error.getMessage(), error);
	}
}
