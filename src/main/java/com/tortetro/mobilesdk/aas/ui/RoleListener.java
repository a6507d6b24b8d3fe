/*
 * Forwards one role check result in order: gameLoginByTeam gets the code and info with the
 * callback's context first, then the callback hears the same code with -1 as its second value.
 */
package com.tortetro.mobilesdk.aas.ui;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.open.RoleIdentityListener;

/**
 * 只有一个角色时的角色验证结果：以该角色完成登录，然后关闭登录界面（同选择角色界面只有一个角色时）
 */
final class RoleListener implements RoleIdentityListener {

	private LoginDialog.LoginCallback callback;

	RoleListener(LoginDialog.LoginCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void result(int code, String[] info) {
		SdkServerUtil.gameLoginByTeam(code, info, callback.context());
		callback.notifyResult(code, -1);
	}
}
