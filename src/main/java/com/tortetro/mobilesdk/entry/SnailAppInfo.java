/*
 * Plain mutable pair with no checks. appId is 0 and appKey null until the setters run.
 */
package com.tortetro.mobilesdk.entry;

/**
 * 游戏的应用信息：应用ID和应用密钥
 */
public class SnailAppInfo {

	private int appId;

	private String appKey;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
