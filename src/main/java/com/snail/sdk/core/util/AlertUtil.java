/*
 * Shows one-button message dialogs and manages one progress dialog held in a static field, so only
 * one is tracked at a time.
 */
package com.snail.sdk.core.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs and the one shared progress dialog of the pay SDK.
 */
public class AlertUtil {

	private static ProgressDialog progressDialog;

	public static void show(Context context, String message) {
		show(context, message, null);
	}

	public static void show(Context context, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", listener).show();
	}

	public static void showProgress(Context context, String message) {
		// Any dialog still showing is closed first; otherwise it would drop out of the field and
		// never be dismissed.
		hideProgress();
		progressDialog = ProgressDialog.show(context, null, message);
	}

	public static void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The field is cleared even if the dialog was already dismissed, so a second call does
			// nothing.
			progressDialog = null;
		}
	}
}
