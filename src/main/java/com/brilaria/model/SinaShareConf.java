/*
 * Adds the Weibo app key, redirect URL and client flag to the common fields; redirectUrl stays
 * null and shareByAppClient false unless set, and ExampleGame sets only the id, sortId and app
 * key.
 */
package com.brilaria.model;

/**
 * The game's Sina Weibo settings for ShareSDK (SnailShare.initShareSDKConf): the Weibo app key, secret
 * and redirect URL, and whether to share through the Weibo app.
 */
public class SinaShareConf extends PlatformShareConf {

	private String appKey;
	private String redirectUrl;
	private boolean shareByAppClient;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public boolean isShareByAppClient() {
		return shareByAppClient;
	}

	public void setShareByAppClient(boolean shareByAppClient) {
		this.shareByAppClient = shareByAppClient;
	}
}
