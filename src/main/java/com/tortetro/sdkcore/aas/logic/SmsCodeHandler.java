/*
 * Handles the reply to a request for a password-reset SMS code and reports to a ResetPwdListener.
 * A reply with code 1 gives result(0). A rejection, a parse error or a network failure gives
 * result(-1) and a toast.
 */
package com.tortetro.sdkcore.aas.logic;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 实现重置密码的时候发短信请求
 * 
 */
final class SmsCodeHandler extends AsyncHttpResponseHandler {

	private final ResetPwdListener listener;


	SmsCodeHandler(LoginDispatcher owner, ResetPwdListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onSuccess(final int statusCode, final Header[] headers,
			final byte[] responseBody) {

		try {
			String resultStr = new String(responseBody, "UTF-8");
			Logger.d("TAG", "sendSmsCode + is " + resultStr);
			JSONObject result = new JSONObject(resultStr);
			// This reply uses the key code, where the login replies use msgcode.
			if (result.getInt("code") == 1) {
				if (listener != null) {
					listener.result(0);
				}
			} else {
				final String message = result.getString("message");
				// A present but empty message gives no toast, while the listener still gets -1.
				if (!TextUtils.isEmpty(message)) {
					DeviceInfo2.showToast(message);
				}
				if (listener != null) {
					listener.result(-1);
				}

			}
		} catch (Exception e) {
			// A missing code or message key ends up here, so the listener gets -1 once.
			if (listener != null) {
				listener.result(-1);
			}
			DeviceInfo2.showToast("服务器返回数据异常");
			Logger.e("TAG", e.getMessage(), e.getCause());

		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		if (listener != null) {
			listener.result(-1);
		}
		DeviceInfo2.showToast("网络连接异常");
		Logger.e("TAG", "sendSmsCode error is " + error.getMessage(), error);
	}

}
