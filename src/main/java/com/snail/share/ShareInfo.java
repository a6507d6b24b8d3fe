/*
 * Carries the content of one share as plain fields with getters and setters. The WeChat sender
 * reads all four fields, and a null bitmap means no thumbnail.
 */
package com.snail.share;

import android.graphics.Bitmap;

/**
 * 分享的内容：标题、文字、链接和图标
 */
public class ShareInfo {

	private String title;

	private String text;

	private String url;

	private Bitmap bitmap;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
