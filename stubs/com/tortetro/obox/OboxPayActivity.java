/*
 * Stand-in for the OBOX pay app: the screen that answers the intent action com.tortetro.obox.OBOX_APP_PAY
 * (started for result by the platform SDK's OBOX purchase, extras com.tortetro.oboxpay.*). It pays
 * nothing: it answers RESULT_CANCELED at once. Only a test's own call to
 * answerPaid(true) makes the next request answer RESULT_OK.
 */
package com.tortetro.obox;

import android.app.Activity;
import android.os.Bundle;

public class OboxPayActivity extends Activity {

	private static boolean paid;

	/** For tests only: whether the next request answers paid. */
	public static void answerPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(paid ? RESULT_OK : RESULT_CANCELED);
		paid = false;
		finish();
	}
}
