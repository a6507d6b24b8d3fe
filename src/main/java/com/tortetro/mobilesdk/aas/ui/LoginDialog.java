/*
 * Shows a non-cancelable progress dialog while a login or registration runs. Each entry point
 * registers a new LoginCallback with the shared LoginDispatcher before starting the request, so
 * results reach this dialog. The callback passes the result and a login type to the caller's
 * listener and dismisses the dialog. On forwardTo it can check the activation state first, then
 * reads the cached role table to choose between a default game login, a single role identity
 * request or a multi-role result.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.model.AasTableCache;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.open.OnActiveResultListener;
import com.tortetro.sdkcore.util.PrefsStore;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdkcore.util.DeviceInfo;
import com.tortetro.sdkcore.util.SdkConfig;

import java.util.HashMap;

/**
 * 封装登录流程
 */
public final class LoginDialog extends ProgressDialog {

	private LoginDispatcher loginManager;

	public LoginDialog(Context context) {
		super(context);
		this.loginManager = LoginDispatcher.getInstance();
		setCancelable(false);
	}

	public final void login(SnailLoginListener aListener) {
		setMessage("正在登录...");
		show();

		// 设置登录的监听器
		LoginCallback listener = new LoginCallback(aListener);
		loginManager.setLoginListener(listener);
		// The "o_k" preference, default true, picks the fast path: IMSI login with the stored
		// phone number and fast-login aid, then quick login with aid and UUID, then login by SIM
		// card id, then random registration when no id is readable. Otherwise a stored account and
		// password are used, or random registration.
		if (PrefsStore.read(getContext(), "o_k", true)) {
			if ((!TextUtils.isEmpty(loginManager.getPhoneNumber())) && loginManager.isFastLogin()
					&& (!TextUtils.isEmpty(loginManager.getFastLoginAid()))
					&& loginManager.hasUuid()) {
				loginManager.imsiLogin(loginManager.getPhoneNumber(),
						loginManager.getFastLoginAid(),
						loginManager.getUUID());
			} else if (loginManager.hasAid() && loginManager.hasUuid()) {
				loginManager.quickLogin(loginManager.getAid(),
						loginManager.getUUID());
			} else {
				String imsi = DeviceInfo.getCardId(getContext());
				if (imsi != null) {
					loginManager.loginByImsi(imsi);
				} else {
					SdkServerUtil.randomRegister(getContext(), listener);
				}
			}
		} else {
			if (loginManager.hasMaskedAccount() && loginManager.hasPassword()) {
				loginManager.generalLogin(loginManager.getLoginAccount(),
						loginManager.getPassword(),
						loginManager.isRememberFlag());
			} else {
				SdkServerUtil.randomRegister(getContext(), listener);
			}
		}
	}

	public final void loginWithPassword(SnailLoginListener aListener,
			String account, String pwd) {
		setMessage("正在登录...");
		show();

		LoginCallback listener = new LoginCallback(aListener);
		loginManager.setLoginListener(listener);

		String encrypted = loginManager.getCachedValue(account);
		// A pwd of the cached length that prefixes the cached value is taken as the stored hash,
		// and the full cached value is sent; any other input is MD5-hashed and upper-cased before
		// login.
		if (!TextUtils.isEmpty(encrypted) && encrypted.startsWith(pwd)
				&& pwd.length() == SdkConfig.CACHED_PASSWORD_LENGTH) {
			loginManager.generalLogin(account, encrypted, false);
		} else {
			pwd = Md5Utils.encrypt(pwd).toUpperCase();
			loginManager.generalLogin(account, pwd, false);
		}
	}

	public final void register(SnailLoginListener aListener, String account,
			String pwd) {
		setMessage("正在注册...");
		show();

		LoginCallback listener = new LoginCallback(aListener);
		loginManager.setLoginListener(listener);
		loginManager.generalRegister(account, pwd);
	}

	final class LoginCallback implements LoginCallbackListener {

		// 回调给游戏开发者的监听器
		private SnailLoginListener listener;

		LoginCallback(SnailLoginListener aListener) {
			this.listener = aListener;
		}

		/**
		 * Notifies the caller before dismissing; with a null listener it only dismisses.
		 */
		final void notifyResult(int result, int loginType) {
			if (listener != null) {
				listener.result(result, loginType);
			}

			if (isShowing()) {
				dismiss();
			}
		}

		@Override
		public final void end(int loginState) {
			notifyResult(loginState, 0);
		}

		@Override
		public final void end(int nRoleFlag, int loginState) {
			// Maps role flag 0 to login type 1 and 1 to 2; any other value passes through
			// unchanged.
			switch (nRoleFlag) {
			case 0:
				nRoleFlag = 1;
				break;
			case 1:
				nRoleFlag = 2;
				break;
			}

			notifyResult(loginState, nRoleFlag);
		}

		@Override
		public final void forwardTo() {
			// When activation checking is off, role verification starts at once.
			if (GameConfig.getInstance().isActiveCheckEnabled()) {
				setMessage("正在验证信息...");
				SdkServerUtil.getActiveState(new OnActiveResultListener() {

					@Override
					public final void needActive() {
						showActivation();
					}

					@Override
					public final void unwantedActive() {
						verifyRoles();
					}
				});
			} else {
				verifyRoles();
			}
		}

		/**
		 * 账号需要激活：激活页开在游戏的界面上，SDK的界面随之关闭；激活页关闭时完成登录（SnailActivationDialog）。
		 * 不知道游戏的界面时，激活页开在当前SDK界面上，该界面保持打开。
		 */
		final void showActivation() {
			Activity host = SnailMainActivity.activity;
			if (host != null && !host.isFinishing()) {
				notifyResult(0, -1);
			} else {
				host = getOwnerActivity();
				if (isShowing()) {
					dismiss();
				}
			}
			new SnailActivationDialog(host).show();
		}

		final Context context() {
			return getContext();
		}

		/**
		 * Verify the user's roles and notify the user with the verified result.
		 * 
		 */
		final void verifyRoles() {
			HashMap<String, String>[] mapItems = AasTableCache.getInstance()
					.getTable();
			// With no cached roles, the caller gets type -1 and a default game login starts; with
			// one role, its identity is requested through RoleListener; with several, the caller
			// gets type 3.
			if ((mapItems == null) || (mapItems.length <= 0)) {
				notifyResult(0, -1);
				SdkServerUtil.gameLoginDefault(getContext());
			} else {
				if (mapItems.length == 1) {
					setMessage("正在验证账号...");
					SdkServerUtil.getRoleIdentity(
							mapItems[0].get("nRoleUserId"),
							new RoleListener(LoginCallback.this));
				} else {
					notifyResult(0, 3);
				}
			}
		}

	}

}
