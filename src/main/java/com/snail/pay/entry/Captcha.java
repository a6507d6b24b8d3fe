/*
 * Decodes a captcha image at construction. The uuid is set by the caller afterwards and stays null
 * until then.
 */
package com.snail.pay.entry;

import android.graphics.Bitmap;

import com.snail.sdk.core.entry.BaseEntry;
import com.snail.sdk.core.util.SnailUtil;

/**
 * A captcha image; an empty answer means the server asks for none.
 */
public class Captcha extends BaseEntry {

	private final Bitmap bitmap;
	private String uuid;

	public Captcha(byte[] image) {
		// Null for an empty or unreadable body; isUseCaptcha depends on that.
		bitmap = SnailUtil.Bytes2Bimap(image);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isUseCaptcha() {
		return bitmap != null;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
