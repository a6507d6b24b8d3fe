/*
 * Handles the server's answer to a quick-login lookup keyed by device uuid. An empty mobile means
 * the device is not yet known, so the lookup is retried after 3 seconds. A uuidAuth of false ends
 * with end(-19). Otherwise the mobile becomes the session key. An existing aid goes to
 * owner.quickLogin. A missing aid triggers one-key registration for supported mobile types, and
 * unsupported types end with end(-20). The retry counter on owner is shared with retryLogin.
 */
package com.tortetro.sdkcore.aas.logic;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.aas.model.AasSession;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 实现快速登录的时候服务器端请求
 * 
 * @category LoginDispatcher
 */
final class QuickLoginHandler extends AsyncHttpResponseHandler {

	/**
	 * Kept so each retry resends the same signed request.
	 */
	private final SignedRequestParams params;
	
	private final String uuid;
	
	LoginDispatcher owner;
	
	QuickLoginHandler(LoginDispatcher owner, String uuid, SignedRequestParams params) {
		this.owner = owner;
		this.uuid = uuid;
		this.params = params;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		try {
			String result = new String(responseBody, "UTF-8");
			Logger.d("TAG", "loop result is " + result);
			JSONObject json = new JSONObject(result);
			String mobile = json.getString("mobile");
			if (TextUtils.isEmpty(mobile)) {
				// 未获取到相关数据
				owner.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						owner.registerRetryCount++;
						owner.retryLogin(params, uuid);
					}
				}, 3000);
				return;
			}
			// Checked only once a mobile is present.
			boolean uuidAuth = json.getBoolean("uuidAuth");
			if (!uuidAuth) {
				// 相关认证数据已过期
				DeviceInfo2.showToast("快速登录状态已过期，请于账号登录后再使用");
				if (owner.loginListener != null) {
					owner.loginListener
							.end(-19);
				}
				return;

			}
			// Reset so a later flow starts its retry count from zero.
			owner.registerRetryCount = 0;//已经找到了
			// The session key is set before the aid check, so it holds on both the login path and
			// the registration path.
			AasSession.getInstance().setSessionKey(mobile);
			String aid = json.getString("aid");
			owner.saveIsAccountLogin(true);

			if (owner.isNonEmpty(aid)) {
				owner.quickLogin(aid, uuid);
			} else {
				// 没有注册过，需要快速注册
				String mobileType = json.getString("mobileType");
				// An empty third argument is passed to oneKeyRegister.
				if (owner.isSupportedMobileType(mobileType)) {
					owner.oneKeyRegister(mobile, uuid, "");
				} else {
					DeviceInfo2.showToast("无法完成快速注册");
					if (owner.loginListener != null) {
						owner.loginListener
								.end(-20);
					}
				}
			}

		} catch (Exception e) {
			// A missing mobile, uuidAuth, aid or mobileType key throws JSONException and ends here
			// with end(-7).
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
		// A transport failure adds 3 to registerRetryCount, against 1 for an empty answer, so
		// failures use up the count three times as fast.
		owner.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				owner.registerRetryCount += 3;
				owner.retryLogin(params, uuid);
			}
		}, 3000);
	}
}
