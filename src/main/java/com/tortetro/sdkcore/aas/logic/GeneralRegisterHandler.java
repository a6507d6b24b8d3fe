/*
 * Handles the server reply to an account registration made with a username and password. A reply
 * whose msgcode is 1 leads to an automatic login with the same credentials after a 2.5 second
 * delay. Any other reply, a body that cannot be parsed, or a transport failure shows a toast and
 * ends the flow through owner.loginListener with end(1, -18). All follow-up work is posted to
 * owner.handler.
 */
package com.tortetro.sdkcore.aas.logic;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Md5Utils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 普通注册用户请求类
 * 
 * 
 */
final class GeneralRegisterHandler extends AsyncHttpResponseHandler {

	private final String username;
	
	/**
	 * Kept as entered; it is hashed only when the delayed login runs.
	 */
	private final String password;
	
	LoginDispatcher owner;
	
	GeneralRegisterHandler(LoginDispatcher owner,String username,String password){
		this.owner = owner;
		this.username = username;
		this.password = password;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		// A missing msgcode or message key makes JSONObject throw, so malformed replies fall
		// through to the catch block.
		try {
			String result = new String(responseBody, "UTF-8");
			Logger.d("TAG", "generalRig result is " + result);
			JSONObject json = new JSONObject(result);
			// 1注册成功
			if (json.getInt("msgcode") == 1) {
				// The login goes through the static LoginDispatcher.instance rather than owner. It
				// sends the uppercase MD5 of the password together with false.
				owner.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LoginDispatcher.instance.generalLogin(username,
								Md5Utils.encrypt(password).toUpperCase(), false);
					}
				}, 2500);
			} else {
				// The server's own message is shown to the user as is.
				final String message = json.getString("message");
				owner.handler.post(new Runnable() {
					@Override
					public void run() {
						DeviceInfo2.showToast(message);
						if (owner.loginListener != null) {
							owner.loginListener.end(1,
									-18);
						}
					}
				});
			}
		} catch (Exception e) {
			Logger.e("TAG", e.getMessage(), e.getCause());
			owner.handler.post(new Runnable() {
				@Override
				public void run() {
					DeviceInfo2.showToast("服务器返回数据异常");
					if (owner.loginListener != null) {
						owner.loginListener.end(1,
								-18);
					}
				}

			});
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		Logger.e("TAG", error.getMessage(), error);
		// Network errors report the same end(1, -18) as a rejected registration, so the listener
		// cannot tell the two apart.
		owner.handler.post(new Runnable() {
			@Override
			public void run() {
				DeviceInfo2.showToast("无法连接服务器");
				if (owner.loginListener != null) {
					owner.loginListener
							.end(1,
									-18);
				}
			}
		});
	}
}
