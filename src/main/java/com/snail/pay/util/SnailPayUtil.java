/*
 * Pay-side helpers built on SnailUtil: a short toast through the engine's application context, a
 * membership test against the disabled-platform list, a log tag builder, and extraction of the tn
 * parameter from a URL.
 */
package com.snail.pay.util;

import android.widget.Toast;

import com.snail.pay.PayConst;
import com.snail.sdk.core.SnailEngine;
import com.snail.sdk.core.util.SnailUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnailPayUtil extends SnailUtil {

    public static void showToast(String sMsg) {
        showToast(SnailEngine.getEngine().getApplicationContext(), sMsg, Toast.LENGTH_SHORT);
    }

    public static boolean platformDisabled(int index) {
        // The set is rebuilt from PayConst.Platform.DISABLED_TYPE on every call.
        Set<Integer> disablePlats = new HashSet<Integer>(Arrays.asList(PayConst.Platform.DISABLED_TYPE));
        return disablePlats.contains(index);
    }

    public static <T> String getLogTag(Class<T> clazz) {
        // For CaptchaDialog.class this gives "SNAILSDK_CaptchaDialog".
        return "SNAILSDK_" + clazz.getSimpleName();
    }

    public static String getTn(String url) {
        // tn must be both preceded and followed by "&". For "a?x=1&tn=ab_9&y=2" this returns
        // "ab_9". A tn as the last or first parameter is not matched, and then "" comes back.
        String regex = "&tn=(\\w*)&";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        return "";
    }

}
