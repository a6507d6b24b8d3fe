/*
 * Handles the reply to a one-key registration, which creates an account without a username or
 * password. On msgcode 1 it reads the new aid and, 2.5 seconds later, hands it to owner.quickLogin
 * with the stored uuid. A rejected registration or a network error ends the flow with end(-10). An
 * unparsable body ends it with end(-7).
 */
package com.tortetro.sdkcore.aas.logic;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 实现快速登录时，免注册请求
 * 
 * @category LoginDispatcher
 */
final class OneKeyRegisterHandler extends AsyncHttpResponseHandler {

	private final String uuid ;
	
	private final String mobile;
	
	LoginDispatcher owner;
	
	OneKeyRegisterHandler(LoginDispatcher owner,String mobile,String uuid){
		this.owner = owner;
		this.mobile = mobile;
		this.uuid = uuid;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		try {
			String result = new String(responseBody, "UTF-8");
			Logger.d("TAG", "oneKeyRegister result is " + result);
			JSONObject json = new JSONObject(result);
			// 1注册成功
			if (json.getInt("msgcode") == 1) {
				// Read before posting so a missing aid throws here and is reported as end(-7).
				final String aid = json.getString("aid");
				owner.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The quick login runs only when mobile is null or empty. Otherwise the
						// successful registration ends silently, with no listener call.
						if(TextUtils.isEmpty(mobile)){
							owner.quickLogin(aid, uuid);
						}
					}
				}, 2500);
			} else {
				// 快速注册失败
				DeviceInfo2.showToast("快速注册失败");
				// Unlike GeneralRegisterHandler, the toast and the listener call run directly in
				// this callback and are not posted to owner.handler.
				if (owner.loginListener != null) {
					owner.loginListener
							.end(-10);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			DeviceInfo2.showToast("服务器返回数据异常");
			if (owner.loginListener != null) {
				owner.loginListener
						.end(-7);
			}

		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		error.printStackTrace();
		DeviceInfo2.showToast("快速注册失败");
		if (owner.loginListener != null) {
			owner.loginListener
					.end(-10);
		}
	}

}
