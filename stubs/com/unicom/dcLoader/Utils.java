/*
 * Stand-in for China Unicom's payment SDK class com.unicom.dcLoader.Utils (not on Maven Central). It
 * pays nothing: every pay() answers 3 (cancelled) with the order id it was given.
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {

	public interface UnipayPayResultListener {
		void PayResult(String vaccode, int result, String msg);
	}

	private static final Utils instance = new Utils();

	/** The order id and money (yuan) of the last pay() call. */
	public String lastOrderId, lastMoney;

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, int mode) {
	}

	public void pay(Context context, String appId, String cpId, String channelId, String company, String vacCode,
			String props, String money, String orderId, UnipayPayResultListener listener) {
		lastOrderId = orderId;
		lastMoney = money;
		listener.PayResult(vacCode, 3, "用户取消");
	}
}
