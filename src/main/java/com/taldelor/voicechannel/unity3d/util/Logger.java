/*
 * Wraps Android Log behind a static flag that starts off: debug and error write nothing until
 * setDebugEnabled(true), and enterMethod and exitMethod route through debug under a fixed tag.
 */
package com.taldelor.voicechannel.unity3d.util;

import android.util.Log;

public class Logger {

    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled){
        debugEnabled = enabled;
    }

    public static void debug(String tag, String msg){
        if (debugEnabled){
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg){
        if (debugEnabled){
            Log.e(tag, msg);
        }
    }

    public static void enterMethod(String methodName) {
        debug("VoiceChannel-Unity3D", "Entering " + methodName);
    }

    public static void exitMethod(String methodName) {
        debug("VoiceChannel-Unity3D", "Exiting " + methodName);
    }

}
