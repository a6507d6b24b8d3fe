/*
 * Title and text start as empty strings, so readers never get null for them; picPath, shareImgUrl
 * and shareUrl start as null, and the two URLs have getters but no setters.
 */
package com.brilaria.model;

/**
 * What a one-key share sends: title, text and the local image; the image URL and page URL stay null
 * (not passed on) unless set.
 */
public class ImgShareConf {

	private String shareTitle = "";
	private String shareText = "";
	private String picPath;
	private String shareImgUrl;
	private String shareUrl;

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getShareImgUrl() {
		return shareImgUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
