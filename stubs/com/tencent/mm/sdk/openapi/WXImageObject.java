/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXImageObject (older package layout): a shared
 * image, given as a bitmap or as a file path.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;

	public String imagePath;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		imageData = Util.bmpToByteArray(bitmap, false);
	}

	public void setImagePath(String path) {
		imagePath = path;
	}
}
