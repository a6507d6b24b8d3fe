/*
 * Sends a registration SMS that carries an encoded device uuid, then schedules owner.timeoutTask
 * to run 20 seconds later. An empty uuid ends the flow with end(-5). Any exception while sending
 * ends it with end(-21). Listener calls are posted to owner.handler.
 */
package com.tortetro.sdkcore.aas.logic;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetro.sdkcore.aas.model.AasSession;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.SignUtils;

/**
 * 实现发送短信功能
 * 
 */
final class SendSmsTask implements Runnable {

	private final String uuid;
	
	final LoginDispatcher owner;

	SendSmsTask(LoginDispatcher owner, String uuid) {
		this.owner = owner;
		this.uuid = uuid;
	}

	public final void run() {
		// TextUtils.isEmpty treats null and "" alike.
		if (TextUtils.isEmpty(uuid)) {
			owner.handler.post(new Runnable() {
				@Override
				public void run() {
					DeviceInfo2.showToast("无法获取设备唯一号");
					if (owner.loginListener != null) {
						owner.loginListener.end(-5);
					}
				}
			});
			return;
		}
		try {
			// The body is the fixed prefix "SWA#" followed by the SignUtils encoding of the uuid.
			String msg = "SWA#" + SignUtils.encode(uuid);
			Logger.d("TAG", "text to send is " + msg);
			// The sent-status broadcast carries the uuid under key_sms_uuid so whatever receives
			// it can link the result back to this request.
			Intent sendIntent = new Intent("com.snail.mobile.SEND_REG_SMS");
			sendIntent.putExtra("key_sms_uuid", uuid);
			PendingIntent sentPI = PendingIntent.getBroadcast(owner.context,
					0, sendIntent, 0);
			// The destination number is taken from AasSession's user id.
			owner.smsManager.sendTextMessage(AasSession.getInstance()
					.getUserId(), null, msg, sentPI, null);
			// Scheduled only after sendTextMessage returns without throwing.
			owner.handler.postDelayed(owner.timeoutTask, 20 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			owner.handler.post(new Runnable() {
				@Override
				public void run() {
					DeviceInfo2.showToast("该应用无法获得发短信权限，请使用账号登录");
					if (owner.loginListener != null) {
						owner.loginListener
								.end(-21);
					}

				}
			});
		}
	}
}
