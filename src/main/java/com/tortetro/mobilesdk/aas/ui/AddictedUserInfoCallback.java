/*
 * Decides the anti-addiction screen's panel from queryUserInfo. Status "2" in info.antiAddiction
 * shows pending review and "3" shows approved. Any other value starts a second request, epsQuery
 * for the logged-in account, whose eps field picks between the verification form and the exempt
 * notice. Both callbacks hide the spinner on arrival and turn parse errors into a toast.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

import com.cyrorel.BillingInterface;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.JsonUtil;
import com.tortetro.sdkcore.util.Logger;

import org.json.JSONObject;

final class AddictedUserInfoCallback implements BillingInterface.Callback {
	final AddictedFragment fragment;

	AddictedUserInfoCallback(AddictedFragment fragment) {
		this.fragment = fragment;
	}

	public final void onCallback(boolean success, String userInfo, String error) {
		try {
			Logger.d(
					fragment.TAG,
					String.format(
							"访问BillingInterface.queryUserInfo接口返回{success:%s,userInfo:%s,error:%s}",
							new Object[] { String.valueOf(success), userInfo, error }));
			// Hidden before anything else so every outcome, even an early return, ends without the
			// spinner; it is shown again only for the second request.
			if (fragment.progressBar != null) {
				fragment.progressBar.setVisibility(View.GONE);
			}
			if (!success) {
				DeviceInfo2.showToast("访问数据出错");
				fragment.mainActivity.onBackPressed();
				return;
			}
			JSONObject userInfoReturn = new JSONObject(userInfo);
			// A missing msgcode defaults to 0, and anything but 1 returns quietly, leaving the
			// screen unchanged.
			int msgCode = JsonUtil.getInt(userInfoReturn, "msgcode", 0);
			if (msgCode != 1) {
				return;
			}
			JSONObject orgInfo = JsonUtil.getJSONObject(userInfoReturn, "info",
					null);
			// The default "-999" sends a missing status down the epsQuery path.
			String status = JsonUtil.getString(orgInfo, "antiAddiction", "-999");
			if (status.equals("2")) {
				// 提示身份信息审核中，等待中。。。
				fragment.statusText.setText(DeviceInfo2.getResId(
						fragment.mainActivity,
						"snail_notice_addicted_checking", "string"));
				fragment.addictedLayout.setVisibility(View.GONE);
				fragment.addictedOkLayout.setVisibility(View.VISIBLE);

			} else {
				if (status.equals("3")) {
					// 提示身份信息已通过。
					fragment.statusText.setText(DeviceInfo2.getResId(
							fragment.mainActivity, "snail_notice_addicted_ok",
							"string"));
					fragment.addictedLayout.setVisibility(View.GONE);
					fragment.addictedOkLayout.setVisibility(View.VISIBLE);
				} else {
					if (fragment.progressBar != null) {
						fragment.progressBar.setVisibility(View.VISIBLE);
					}
					BillingInterface.Callback oCallback = new BillingInterface.Callback() {

						@Override
						public void onCallback(boolean res, String data,
								String err) {
							if (fragment.progressBar != null) {
								fragment.progressBar.setVisibility(View.GONE);
							}
							Logger.d(
									fragment.TAG,
									String.format(
											"访问BillingInterface.epsQuery接口返回{success:%s,data:%s,error:%s}",
											new Object[] {
													String.valueOf(res), data,
													err }));
							try {
								// The outcome is decided from data alone; data that does not parse
								// lands in the catch below.
								JSONObject queryReturn = new JSONObject(data);
								// 返回详细信息
								String eps = JsonUtil.getString(queryReturn,
										"eps", "0");
								int resultCode = JsonUtil.getInt(queryReturn,
										"msgcode", -1);
								if (eps.equals("1")) {
									// 没有个人认证，显示用户认证界面，并根据最后一次提交的认证结果，显示提交的认证结果
									fragment.addictedOkLayout
											.setVisibility(View.GONE);
									fragment.addictedLayout
											.setVisibility(View.VISIBLE);
									// failTipText is only ever made visible here, when the last
									// submission's msgcode was not 1.
									if (resultCode != 1) {
										fragment.failTipText
												.setVisibility(View.VISIBLE);
									}
								} else {
									// 非渠道用户，提示已经防沉迷免疫
									fragment.statusText.setText(DeviceInfo2.getResId(
											fragment.mainActivity,"snail_notice_addicted_qa", "string"));
									fragment.addictedLayout.setVisibility(View.GONE);
									fragment.addictedOkLayout.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								Logger.e(fragment.TAG, "BillingInterface.epsQuery:" + e.getMessage());
								DeviceInfo2.showToast("返回数据解析错误.");
							}
						}
					};
					// The account is read when the request is made, after the first answer has
					// arrived.
					String loginAccount = LoginDispatcher.getInstance()
							.getLoginAccount();
					// 没有认证记录的，访问eps接口获取状态
					BillingInterface.epsQuery(fragment.mainActivity, oCallback,
							loginAccount);
				}
			}
		} catch (Exception e) {
			// Catches parse errors from the first answer only; the nested callback has its own
			// handler.
			Logger.e(fragment.TAG, "BillingInterface.queryUserInfo:" + e.getMessage());
			DeviceInfo2.showToast("返回数据解析错误.");
		}
	}
}
