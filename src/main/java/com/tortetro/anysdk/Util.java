/*
 * Static pass-through to the WeChat SDK's platformtools Util that adds no behaviour, so a thumb's
 * bytes match what that SDK produces.
 */
package com.tortetro.anysdk;

import android.graphics.Bitmap;

/**
 * Helpers of the WeChat share bridge.
 */
public class Util {

	/** The bitmap as image bytes for a WeChat thumb, recycled when asked: as the WeChat SDK's own helper does it. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		return com.tencent.mm.sdk.platformtools.Util.bmpToByteArray(bmp, needRecycle);
	}
}
