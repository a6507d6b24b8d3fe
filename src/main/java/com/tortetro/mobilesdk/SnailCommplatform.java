/*
 * Single entry facade that the game drives. snailInit must come first: it stores the game's
 * activity and, once app verification answers on the main thread, sets the initialized flag that
 * login and payment check. Login and payment register the game's listener with
 * SnailMiscCallbackListener before opening SDK screens, and results come back through it. The
 * float view, the logout listener and the login listener are single shared slots in the singleton,
 * which exitConfirm and the pause and resume hooks rely on. All game data uploads go through
 * submitTask as key and value pairs.
 */
package com.tortetro.mobilesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.snail.pay.SnailPay;
import com.snail.pay.listener.PaymentListener;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.entry.SnailAppInfo;
import com.tortetro.mobilesdk.entry.SnailBuyInfo;
import com.tortetro.mobilesdk.giftpacks.GiftPackManager;
import com.tortetro.mobilesdk.update.UpdateService;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.mobilesdk.util.SdkConstants.SdkParamKeys;
import com.tortetro.mobilesdk.views.FloatView;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.aas.model.AasSession;
import com.tortetro.sdkcore.aas.model.AasTableCache;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.model.VoucherList;
import com.tortetro.sdkcore.util.CrashReporter;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台SDK对游戏的接口：初始化、登录、注销、支付、悬浮窗和游戏数据上传
 */
public final class SnailCommplatform {

	private static final String TAG = "SnailCommplatform";

	/**
	 * Created lazily by getInstance; the private constructor means every caller shares one init
	 * flag, listener set and float view.
	 */
	private static SnailCommplatform instance;

	/** 应用验证通过 */
	private boolean initialized;

	/** the game's activity (init, login) */
	private Activity gameActivity;

	/**
	 * When set, exitConfirm hands logout to the game instead of logging out and reopening login
	 * itself.
	 */
	private OnLogoutListener logoutListener;

	/** the game's login listener, for the login after a logout in the user centre */
	private OnLoginProcessListener loginListener;

	/**
	 * At most one float view exists; createFloatView destroys the previous one and
	 * destoryFloatView clears this slot.
	 */
	private FloatView floatView;

	private SnailCommplatform() {
	}

	public static synchronized SnailCommplatform getInstance() {
		if (instance == null) {
			instance = new SnailCommplatform();
		}
		return instance;
	}

	/**
	 * 初始化：验证应用ID和密钥（工作线程），查询功能配置，检查更新，验证通过后预加载本游戏的礼包；结果在UI线程回调
	 */
	public void snailInit(Activity activity, SnailAppInfo appInfo, final OnInitCompleteListener listener) {
		// Kept for the pause and resume hooks and for the relogin in exitConfirm, which must act
		// on the game's activity even when called from an SDK screen.
		gameActivity = activity;
		final Context context = activity.getApplicationContext();
		GameConfig config = GameConfig.getInstance();
		config.setContext(context);
		config.setAppId(appInfo.getAppId());
		config.setAppKey(appInfo.getAppKey());
		// The instanceof check keeps a repeated init from replacing an installed CrashReporter
		// with a new one.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
		}
		GameSdkServerUtil.queryConfig();
		activity.startService(new Intent(activity, UpdateService.class));

		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// verifyAppInfo blocks this worker thread; its outcome is read afterwards from the
				// static INIT_STATE rather than returned.
				SdkServerUtil.verifyAppInfo(context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The flag changes only here, on the main thread, so snailLogin and
						// snailUniPay report uninitialized until this runs; any INIT_STATE but 1,
						// say 0, yields FLAG_FORCE_CLOSE.
						initialized = SdkServerUtil.INIT_STATE == 1;
						Logger.d(TAG, "init state " + SdkServerUtil.INIT_STATE);
						if (initialized) {
							GiftPackManager.getInstance().setPackId(GameConfig.getInstance().getAppId());
						}
						listener.onComplete(initialized ? OnInitCompleteListener.FLAG_NORMAL
								: OnInitCompleteListener.FLAG_FORCE_CLOSE);
					}
				});
			}
		}).start();
	}

	/**
	 * @param orientation ActivityInfo.SCREEN_ORIENTATION_*
	 */
	public void snailSetScreenOrientation(int orientation) {
		GameConfig.getInstance().setScreenOrientation(orientation);
	}

	public void snailSetLogoutListener(OnLogoutListener listener) {
		logoutListener = listener;
	}

	public boolean logoutListenerIsNull() {
		return logoutListener == null;
	}

	/**
	 * 打开登录页面；结果经 SnailMiscCallbackListener 回调给游戏，登录成功后礼包自动弹窗
	 */
	public void snailLogin(Activity activity, OnLoginProcessListener listener) {
		// An uninitialized login reports the error through the listener at once and opens no
		// screen.
		if (!initialized) {
			listener.finishLoginProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_UNINIT);
			return;
		}
		// Only a login from the game's own activity replaces the stored listener, so exitConfirm's
		// relogin reuses the game's listener rather than one given on an SDK screen.
		if (activity == gameActivity) {
			loginListener = listener;
		}
		SnailMiscCallbackListener.setOnLoginProcessListener(activity, withGiftPopup(activity, listener));
		SnailLog.loginStartTime = System.currentTimeMillis();
		SnailMainActivity.startLaunchFragment(activity);
	}

	private static OnLoginProcessListener withGiftPopup(final Activity activity,
			final OnLoginProcessListener listener) {
		return new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int resultCode) {
				listener.finishLoginProcess(resultCode);
				// The game hears the result first; the gift dialog follows only on 0, so cancel
				// (-2) and errors skip it.
				if (resultCode == SnailErrorCode.SNAIL_COM_PLATFORM_SUCCESS) {
					GiftPackManager.getInstance().showGiftDialogAuto(activity);
				}
			}
		};
	}

	/** the role-level user id of the login */
	public String getLoginUin() {
		return LoginDispatcher.getInstance().getRaUserId();
	}

	/** the role-level token of the login */
	public String getSessionId() {
		return LoginDispatcher.getInstance().getRosToken();
	}

	public Context getContext() {
		return GameConfig.getInstance().getContext();
	}

	/**
	 * 登录成功后提示当前账号
	 */
	public void changeAccountPopup(Activity activity) {
		DeviceInfo2.showToast(LoginDispatcher.getInstance().getLoginAccount() + " 已登录");
	}

	public void createFloatView(Activity activity, boolean show) {
		destoryFloatView(activity);
		floatView = new FloatView(activity);
		if (!show) {
			floatView.setVisibility(View.GONE);
		}
	}

	/** the activity is often the SDK's own screen: the game's float view is shown or hidden */
	public void showFloatView(Activity activity, boolean show) {
		// Does nothing before createFloatView or after destroy; otherwise it refreshes the view on
		// every show and hide.
		if (floatView != null) {
			floatView.setVisibility(show ? View.VISIBLE : View.GONE);
			floatView.refreshFloatView();
		}
	}

	public void destoryFloatView(Activity activity) {
		if (floatView != null) {
			floatView.destroy();
			floatView = null;
		}
	}

	public void snailOnPause() {
		showFloatView(gameActivity, false);
	}

	public void snailOnResume() {
		showFloatView(gameActivity, true);
	}

	/**
	 * 注销：通知服务器，清除会话
	 */
	public void snailLogout(Activity activity) {
		// The server hears of the logout first; then the role-level id and token are blanked and
		// the session, table cache, vouchers and float view are cleared.
		SdkServerUtil.logout(activity);
		LoginDispatcher.getInstance().saveRaUserId("");
		LoginDispatcher.getInstance().saveRosToken("");
		AasSession.clearData();
		AasTableCache.getInstance().clear();
		VoucherList.getInstance().clear();
		destoryFloatView(activity);
	}

	/**
	 * 用户中心的注销确认：确定后关闭该页面，交给游戏的注销监听器，或注销后重新登录
	 */
	public void exitConfirm(final Activity activity, boolean unused) {
		new AlertDialog.Builder(activity).setTitle(SdkParamKeys.logoutText)
				.setMessage(SdkParamKeys.logoutConfirmText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The user-centre screen closes before control returns to the game or the
						// login screen opens.
						activity.finish();
						if (logoutListener != null) {
							logoutListener.result();
						} else {
							// Without a game logout listener the SDK logs out itself and reopens
							// login on the game's activity with the listener from the game's last
							// login.
							snailLogout(gameActivity);
							snailLogin(gameActivity, loginListener);
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 购买游戏商品（游点和代金券）；结果经 SnailMiscCallbackListener 回调给游戏
	 *
	 * @return 0 已开始, -1 未初始化, -1001 未登录, -1000 参数为空
	 */
	public int snailUniPay(SnailBuyInfo buyInfo, Activity activity, OnPayProcessListener listener) {
		// The checks run in a fixed order, which decides the code: a call that is both
		// uninitialized and logged out returns -1, not -1001, and a null buyInfo is only reported
		// once both checks pass.
		if (!initialized) {
			return SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_UNINIT;
		}
		if (TextUtils.isEmpty(LoginDispatcher.getInstance().getUdid())) {
			return SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_NEED_LOGIN;
		}
		if (buyInfo == null) {
			return SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_PARAM_IS_NULL;
		}
		// The listener is registered before the purchase starts, so the result has somewhere to
		// go.
		SnailMiscCallbackListener.setOnPayProcessListener(listener);
		GameSdkServerUtil.startPurchase(activity, buyInfo.toPayParams(), false, false);
		return SnailErrorCode.SNAIL_COM_PLATFORM_SUCCESS;
	}

	/**
	 * 网页大厅的支付：确认后支付，1 成功 → 0，其他 → -2005
	 */
	public void snailNetworkHallPay(Activity activity, String account, String productName, String orderNum,
			String orderMoney, String orderSource, int platformId, final OnPayProcessListener listener) {
		SnailPay.gameToPayByConfirm(activity, account, productName, orderNum, orderMoney, orderSource, platformId,
				new PaymentListener.OnFinishListener() {
					@Override
					public void finishPayProcess(int status) {
						// Only status 1 maps to 0; any other, such as 0 or 2, becomes -2005, so a
						// cancel here is never reported as -2002.
						listener.finishPayProcess(status == 1 ? SnailErrorCode.SNAIL_COM_PLATFORM_SUCCESS
								: SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_PAY_FAILURE);
					}
				});
	}

	public void snailLevelUpload(Activity activity, int level, int serverId, String serverName, String roleName,
			OnCommitCallback callback) {
		submitTask(serverId, serverName, callback, SdkParamKeys.gameLevelKey, level + "", SdkParamKeys.roleNameKey,
				roleName);
	}

	public void snailSubmitTask(Activity activity, int taskId, String taskName, int serverId, String serverName,
			OnCommitCallback callback) {
		submitTask(serverId, serverName, callback, SdkParamKeys.taskIdKey, taskId + "", SdkParamKeys.taskNameKey,
				taskName);
	}

	public void snailCost(Activity activity, int cost, int serverId, String serverName, OnCommitCallback callback) {
		submitTask(serverId, serverName, callback, SdkParamKeys.costKey, cost + "");
	}

	public void snailRank(Activity activity, int rank, int serverId, String serverName, OnCommitCallback callback) {
		submitTask(serverId, serverName, callback, SdkParamKeys.rankKey, rank + "");
	}

	public void snailFriendNum(Activity activity, int friends, int serverId, String serverName,
			OnCommitCallback callback) {
		submitTask(serverId, serverName, callback, SdkParamKeys.friendsKey, friends + "");
	}

	/**
	 * 上传游戏数据：服务器ID和名称，加上成对给出的字段名和值
	 */
	private static void submitTask(int serverId, String serverName, OnCommitCallback callback,
			String... keysAndValues) {
		// A fresh map per upload; the server id and name go in first, then each pair, so a pair
		// reusing one of those keys would replace it.
		Map<String, String> task = new HashMap<String, String>();
		task.put(SdkParamKeys.serverIdKey, serverId + "");
		task.put(SdkParamKeys.serverNameKey, serverName);
		// Steps two at a time, key then value; every caller passes two or four strings. Example:
		// snailCost with cost 300 and server 12 yields server id "12", the server name and cost
		// "300".
		for (int i = 0; i < keysAndValues.length; i += 2) {
			task.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		GameSdkServerUtil.submitTask(task, callback);
	}
}
