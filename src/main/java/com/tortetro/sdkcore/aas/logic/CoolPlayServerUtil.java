/*
 * Posts the signed-in user's ids, the app id, the price and the order to the activity endpoint,
 * then reports one code through CopyOrderListener. The server's code field is passed on as it is,
 * and every failure becomes -2.
 */
package com.tortetro.sdkcore.aas.logic;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.Logger;

import org.json.JSONObject;

/**
 * 酷玩活动：把订单复制到活动中
 */
public final class CoolPlayServerUtil {

	private static final String TAG = "CoolPlayServerUtil";

	private static CoolPlayServerUtil instance;

	/** 0 copied, -1 not in the activity, -2 no connection, -3 no discount, else the server's code */
	public interface CopyOrderListener {
		void result(int code);
	}

	public static synchronized CoolPlayServerUtil getInstance() {
		if (instance == null) {
			instance = new CoolPlayServerUtil();
		}
		return instance;
	}

	public void checkOrder(int price, String orderNum, String orderJson, final CopyOrderListener listener) {
		LoginDispatcher dispatcher = LoginDispatcher.getInstance();
		RequestParams params = new RequestParams();
		// Reads the stored platform id and session at call time, so the request carries whatever
		// the last login saved.
		params.put("nUserId", dispatcher.getUdid());
		params.put("cIdentity", dispatcher.getSessionId());
		params.put("nAppId", GameConfig.getInstance().getAppId() + "");
		params.put("iOrderMoney", price + "");
		params.put("cOrderNum", orderNum);
		params.put("sOrder", orderJson);
		Logger.d(TAG, "checkOrder " + orderNum);
		new AsyncHttpClient().post("http://api.app1.example/store/platform/activity/coolplay/order", params,
				new LoginDispatcher.AasResponseHandler() {
					// Overriding onJson skips the msgcode check and its toast. If the code field
					// is missing or the body is unreadable, the read throws, and
					// AasResponseHandler turns that into onError(-7), which is also reported as
					// -2.
					@Override
					void onJson(JSONObject json) throws Exception {
						listener.result(json.getInt("code"));
					}

					@Override
					void onError(int code) {
						// The error code is dropped: no connection (-16) and an unreadable answer
						// (-7) both become -2.
						listener.result(-2);
					}
				});
	}
}
