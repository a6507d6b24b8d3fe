/*
 * Holds one finish listener and one login handler in static fields for the whole process. The
 * static finishPayProcess and loginProcess forward to them and do nothing while they are unset.
 * Setting a new one replaces the old one, and setting null turns the forwarding off.
 */
package com.snail.pay.listener;

import android.app.Activity;

/**
 * The store's listener of the payment centre (1 = paid, 2 = left), and the host's login handler
 * that the centre calls when it needs an account.
 */
public class PaymentCenterListener {

	/** a PaymentListener.OnFinishListener: SnailPay.storeCharge runs the same charge with it */
	public interface OnFinishListener extends PaymentListener.OnFinishListener {
	}

	/** The host app's login: it tells the result through LoginListener.setAccountName. */
	public interface OnLoginListener {
		void loginProcess(Activity activity, LoginListener listener);
	}

	/**
	 * Static, so it outlives every screen and keeps whatever it refers to until it is replaced.
	 */
	private static OnFinishListener listener;

	private static OnLoginListener loginListener;

	public static void setOnFinishListener(OnFinishListener l) {
		listener = l;
	}

	public static void setOnLoginListener(OnLoginListener l) {
		loginListener = l;
	}

	public static void finishPayProcess(int resultCode) {
		if (listener != null) {
			listener.finishPayProcess(resultCode);
		}
	}

	public static void loginProcess(Activity activity, LoginListener l) {
		if (loginListener != null) {
			loginListener.loginProcess(activity, l);
		}
	}
}
