/*
 * Static checks for e-mail and mobile inputs, with the dp-to-pixel conversion forwarded to
 * DeviceInfo2.
 */
package com.tortetro.sdkcore.util;

import android.content.Context;
import android.util.Patterns;

/**
 * Checks of the alias (e-mail, mobile) inputs, and the screens' dp size.
 */
public final class AliasCheckUtil {

	public static int dip2px(Context context, float dp) {
		return DeviceInfo2.dip2px(context, dp);
	}

	public static boolean isEmail(String text) {
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/**
	 * An 11-digit mainland mobile number (1xxxxxxxxxx).
	 */
	public static boolean isMobileNumber(String text) {
		// matches needs the whole text to fit, so spaces, a +86 prefix or a twelfth digit fail;
		// null text throws.
		return text.matches("1\\d{10}");
	}
}
