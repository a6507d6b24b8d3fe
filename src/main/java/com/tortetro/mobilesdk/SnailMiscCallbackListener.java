/*
 * Routes the core SDK's login and pay completion events to the game's own listeners, which are
 * kept in static fields so one registration serves the whole process. Each setter also installs an
 * adapter in ProcessListenerHolder that sends the core's result back through finishLoginProcess or
 * finishPayProcess. The setters must therefore run before the core reports a result. A successful
 * login also triggers the proxy step, the account-switch popup, user cookies and the update
 * dialog.
 */
package com.tortetro.mobilesdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.snail.snailproxysdk.ProxyRecordCache;
import com.tortetro.mobilesdk.update.UpdateDialog;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.open.LoginProcessListener;
import com.tortetro.sdkcore.open.PayProcessListener;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

/**
 * 回调监听方式
 */
public class SnailMiscCallbackListener {

	/**
	 * 登录回调监听器
	 */
	private static OnLoginProcessListener sOnLoginProcessListener;

	/**
	 * 支付回调监听器
	 */
	private static OnPayProcessListener sOnPayProcessListener;

	/**
	 * 设置游戏客户端登录结果的监听器。
	 *
	 * @param listener 登录结果监听器
	 */
	public static void setOnLoginProcessListener(final Activity activity,
			OnLoginProcessListener listener) {
		// Replaces any earlier listener, so the latest call wins for both the static field and the
		// holder registration.
		sOnLoginProcessListener = listener;

		LoginProcessListener loginProcessListener = new LoginProcessListener() {

			@Override
			public void finishLoginProcess(int resultCode) {
				// The activity captured here is used for the proxy context, the popup and the
				// update dialog on every later login result.
				SnailMiscCallbackListener.finishLoginProcess(activity,
						resultCode);
			}
		};
		ProcessListenerHolder.setLoginListener(loginProcessListener);
	}

	public static void finishLoginProcess(Activity activity, int resultCode) {
		// Runs before the listener check, so the proxy step happens on success even when no game
		// listener is registered.
		beginProxy(activity, resultCode);

		// With no listener set, the popup, cookies and update dialog are all skipped.
		if (sOnLoginProcessListener != null) {
			sOnLoginProcessListener.finishLoginProcess(resultCode);
			if (resultCode == SnailErrorCode.SNAIL_COM_PLATFORM_SUCCESS) {
				if (!DeviceInfo2.isObox()) {
					// 登录成功弹出切换账号悬浮框
					SnailCommplatform.getInstance().changeAccountPopup(activity);
				}
				Context ct = SnailCommplatform.getInstance().getContext();
				// CookieSyncManager.getInstance() below throws if no instance was created first,
				// so this call must come before the sync.
				CookieSyncManager.createInstance(ct);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				GameConfig gameConfig = GameConfig.getInstance();
				// Three separate cookies (user id, identity and app id) go to the same built URL,
				// one name=value pair per setCookie call.
				cookieManager
						.setCookie(
								new StringBuilder(String.valueOf(GameConfig.urlBuilder
										.buildUrl("http://api.app1.game.example/cms/web/trade/search.html?game=")))
										.toString(),
								"nUserId=" + GameConfig.getUserId(ct));
				cookieManager.setCookie(
						new StringBuilder(String.valueOf(GameConfig.urlBuilder
								.buildUrl("http://api.app1.game.example/cms/web/trade/search.html?game=")))
								.toString(),
						"cIdentity=" + GameConfig.getIdentity(ct));
				cookieManager.setCookie(
						new StringBuilder(String.valueOf(GameConfig.urlBuilder
								.buildUrl("http://api.app1.game.example/cms/web/trade/search.html?game=")))
								.toString(),
						"nAppId=" + gameConfig.getAppId());
				CookieSyncManager.getInstance().sync();

				new UpdateDialog().show(activity);
			}
		}
	}

	/**
	 * 设置游戏客户端支付结果的监听器。
	 */
	public static void setOnPayProcessListener(OnPayProcessListener listener) {
		sOnPayProcessListener = listener;

		PayProcessListener payProcessListener = new PayProcessListener() {
			@Override
			public void finishPayProcess(int resultCode) {
				SnailMiscCallbackListener.finishPayProcess(resultCode);
			}
		};
		ProcessListenerHolder.setPayListener(payProcessListener);
	}

	public static void finishPayProcess(int resultCode) {

		if (sOnPayProcessListener != null) {
			sOnPayProcessListener.finishPayProcess(resultCode);
		}
	}

	/**
	 * 开启免流量。
	 *
	 * @param resultCode 登录的结果码
	 */
	private static void beginProxy(Context ctx, int resultCode) {
		// Only a zero result code does anything; a failure returns without touching the proxy
		// cache.
		if (resultCode == SnailErrorCode.SNAIL_COM_PLATFORM_SUCCESS) {
			// Checks that a dispatcher already exists before reading its aid; if none exists, only
			// a warning is logged.
			if (LoginDispatcher.isInstanceCreated()) {
				String aid = LoginDispatcher.getInstance().getAid();
				ProxyRecordCache.disableFreeFlow(ctx, aid);
			} else {
				Logger.w("TAG", "can not find dispather,free flow failed");
			}
		}

	}
}
