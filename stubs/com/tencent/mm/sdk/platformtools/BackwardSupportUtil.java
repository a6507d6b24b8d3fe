/*
 * Stand-in for the WeChat SDK's helper com.tencent.mm.sdk.platformtools.BackwardSupportUtil: decodes an
 * image file (null when there is none).
 */
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

public class BackwardSupportUtil {

	public static class BitmapFactory {

		public static Bitmap decodeFile(String pathName, float density) {
			return android.graphics.BitmapFactory.decodeFile(pathName);
		}
	}
}
