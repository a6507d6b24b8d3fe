/*
 * Nearly every call passes its arguments as an untyped Object[] whose order is fixed only by the
 * doc comments. Callers and plug-ins must agree on positions and types, and a mismatch shows only
 * at run time as a cast failure in the plug-in.
 */
package com.tortetro.sdk;

/**
 * 渠道插件接口：游戏通过它调用平台SDK，参数以 Object[] 传入，结果经 SnailAnySDKListener 返回。
 */
public interface IPlatformSupport {

	/** objs: Activity, appId, appKey, orientation (0 landscape), debug, SnailAnySDKListener */
	void init(Object[] objs);

	/** objs: Activity, gameId, serverId, accountId, goodsId */
	void createOrderNo(Object[] objs);

	/** objs: Activity */
	void exitGame(Object[] objs);

	/** objs: Activity */
	void login(Object[] objs);

	/** objs[1]: the role name */
	void submitLogin(Object[] objs);

	void createRole(Object[] objs);

	/** objs: Activity, serial, productId, amount, price, name, description, userId, callback URL */
	void payProduct(Object[] objs);

	/** objs: Activity */
	void logout(Object[] objs);

	void switchAccount();

	boolean channelhasSwitchAccount();

	void enterUserCenter(Object[] objs);

	void appOnCreate(Object[] objs);

	void appOnTerminate(Object[] objs);

	void appAttachBaseContext(Object[] objs);

	/** objs: requestCode, resultCode, Intent (the game's Activity.onActivityResult) */
	void onActivityResult(Object[] objs);

	/** objs: Intent */
	void onNewIntent(Object[] objs);

	/**
	 * These lifecycle hooks take no arguments, so any Activity they need must come from an earlier
	 * call such as init.
	 */
	void onStart();

	void onPause();

	void onResume();

	void onStop();

	void onDestroy();

	void onRestart();

	/** objs: Activity, level, serverName, serverId */
	void roleLevelUp(Object[] objs);

	/** objs: Activity, taskId, taskName, serverId, serverName */
	void roleSubmitTask(Object[] objs);

	/** objs: Activity, cost, serverId, serverName */
	void costSubmit(Object[] objs);

	/** objs: Activity, rank, serverId, serverName */
	void refreshRank(Object[] objs);

	/** objs: Activity, friends, serverId, serverName */
	void friendNum(Object[] objs);
}
