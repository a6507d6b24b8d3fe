/*
 * Stand-in for UnionPay's mobile payment plug-in entry com.unionpay.UPPayAssistEx (not on Maven Central).
 * Like the real one it starts the plug-in's PayActivity for result (request code 10); the stand-in
 * PayActivity answers "cancel".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
