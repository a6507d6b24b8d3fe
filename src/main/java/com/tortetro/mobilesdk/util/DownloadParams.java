/*
 * Names the download endpoint and the request keys that go with it: app, channel, status, network
 * category, source, platform and IMEI.
 */
package com.tortetro.mobilesdk.util;

/**
 * 下载参数类.
 * 
 */
public interface DownloadParams {
	/**
	 * IMEI.
	 */
	String CIMEI = "cImei";
	/**
	 * url链接.
	 */
	String URL = "http://api.app1.platform.example/store/platform/app/user/download";
	/**
	 * 渠道号.
	 */
	String channelKey = "cChannel";

	String appIdKey = "iAppId";
	/**
	 * 状态.
	 */
	String statusKey = "cStatus";
	/**
	 * 网络分类.
	 */
	String netCateKey = "iNetCate";
	/**
	 * 来源.
	 */
	String sourceKey = "source";
	/**
	 * 平台ID.
	 */
	String platformIdKey = "iPlatformId";
}
