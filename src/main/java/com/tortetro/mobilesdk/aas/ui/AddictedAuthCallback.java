/*
 * Answers the epsAuth identity submission on the anti-addiction screen. The spinner is hidden,
 * then msgcode in the JSON data picks the outcome: 10107 prompts re-entry, 1 switches to the
 * pending-review panel and any other code toasts the server's message.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

import com.cyrorel.BillingInterface;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.JsonUtil;
import com.tortetro.sdkcore.util.Logger;

import org.json.JSONObject;

final class AddictedAuthCallback implements BillingInterface.Callback {
	private AddictedFragment fragment;

	AddictedAuthCallback(AddictedFragment fragment) {
		this.fragment = fragment;
	}

	public final void onCallback(boolean success, String data, String error) {
		try {
			Logger.d(
					fragment.TAG,
					String.format(
							"访问BillingInterface.epsAuth接口返回{success:%s,data:%s,error:%s}",
							new Object[] { String.valueOf(success), data, error }));
			if (fragment.progressBar != null) {
				fragment.progressBar.setVisibility(View.GONE);
			}
			if (success) {
				JSONObject userInfoReturn = new JSONObject(data);
				// A missing msgcode defaults to -1 and so falls to the generic message toast.
				int msgCode = JsonUtil.getInt(userInfoReturn, "msgcode", -1);

				// 如果是身份证号码不合法。提示用户要重新输入
				if (msgCode == 10107) {
					DeviceInfo2.showToast(JsonUtil.getString(
							userInfoReturn, "message", "身份证不合法"));
				} else if (msgCode == 1) {
					// 提示身份信息审核中，等待中。。。
					fragment.statusText.setText(DeviceInfo2.getResId(
							fragment.mainActivity,
							"snail_notice_addicted_checking", "string"));
					fragment.addictedOkLayout.setVisibility(View.VISIBLE);
					fragment.addictedLayout.setVisibility(View.GONE);
				} else {
					DeviceInfo2.showToast(JsonUtil.getString(
							userInfoReturn, "message", "未知错误."));
				}
			} else {
				DeviceInfo2.showToast("访问数据出错");
				// A failed call leaves the screen entirely through the host's back handling.
				fragment.mainActivity.onBackPressed();
			}
		} catch (Exception e) {
			// Any exception, malformed JSON included, only shows a toast; the panels stay as they
			// were.
			DeviceInfo2.showToast("返回数据解析错误.");
		}
	}
}
