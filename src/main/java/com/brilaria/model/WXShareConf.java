/*
 * Adds the WeChat app id and a bypassApproval flag, false by default, to the common fields; one
 * conf covers two share entries.
 */
package com.brilaria.model;

/**
 * The game's WeChat settings for ShareSDK (SnailShare.initShareSDKConf): they serve WeChat chat at Id and
 * SortId, and moments at Id+1 and SortId+1, with the WeChat app id and secret.
 */
public class WXShareConf extends PlatformShareConf {

	private String appId;
	private boolean bypassApproval;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isBypassApproval() {
		return bypassApproval;
	}

	public void setBypassApproval(boolean bypassApproval) {
		this.bypassApproval = bypassApproval;
	}
}
