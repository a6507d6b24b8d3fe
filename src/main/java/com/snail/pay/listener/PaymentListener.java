/*
 * Keeps one static finish listener for the whole process and forwards result codes to it. A call
 * made before a listener is set, or after it is set to null, is dropped.
 */
package com.snail.pay.listener;

/**
 * The game's listener of one charge: 1 = paid, 2 = failed, cancelled or left, -1 = error.
 */
public class PaymentListener {

	public interface OnFinishListener {
		void finishPayProcess(int resultCode);
	}

	private static OnFinishListener listener;

	public static void setOnFinishListener(OnFinishListener l) {
		listener = l;
	}

	public static void finishPayProcess(int resultCode) {
		if (listener != null) {
			listener.finishPayProcess(resultCode);
		}
	}
}
