package com.tortetro.joinutil;

/**
 * 游戏实现的回调接口：CPlatformSupport 把平台SDK的每个结果报告到这里。
 */
public interface SnailAnySDKListener {

	/** 0 成功, 1 失败 */
	void onInitFinished(int ret);

	/** ret: 0 取消, 1 失败, 2 成功; complete: "#cjg_gmid" + session + "," + uin */
	void onLoginFinished(int ret, String uin, String session, String complete);

	/** the order number's JSON from BillingService.createOrderNo */
	void onPaymentCreateNoOrderCallback(String jsonString);

	/** 1000 成功, 1001 失败, 1002 取消 */
	void onPayCallback(int ret, String msg);

	/** 100: the player logged out from the platform's user centre */
	void onSwitchAccountFinished(int ret, String msg);
}
