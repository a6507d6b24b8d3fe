/*
 * Stand-in for Alipay's app-payment SDK class com.alipay.android.app.pay.PayTask (not on Maven Central).
 * It pays nothing: every pay() answers "cancelled" (resultStatus 6001) to the listener. Only a test's own
 * call to answerPaid(true) makes the next pay() answer paid (9000).
 */
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;

public class PayTask {

	public interface OnPayListener {
		void onPaySuccess(Context context, String resultStatus, String memo, String result);

		void onPayFailed(Context context, String resultStatus, String memo, String result);
	}

	private static boolean paid;

	/** The order string of the last pay() call. */
	public static String lastOrderInfo;

	private final Activity activity;
	private final OnPayListener listener;

	public PayTask(Activity activity, OnPayListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** For tests only: whether the next pay() answers paid. */
	public static void answerPaid(boolean value) {
		paid = value;
	}

	/**
	 * Answers the listener at once, on the caller's thread, with no payment screen, unlike
	 * Alipay's SDK, which runs its own payment flow first.
	 */
	public void pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		if (paid) {
			paid = false;
			listener.onPaySuccess(activity, "9000", "支付成功", "resultStatus={9000}");
		} else {
			listener.onPayFailed(activity, "6001", "用户取消", "resultStatus={6001}");
		}
	}
}
