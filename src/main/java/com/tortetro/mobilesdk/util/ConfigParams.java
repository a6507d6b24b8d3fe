package com.tortetro.mobilesdk.util;

/**
 * 配置参数类.
 * 
 */
public interface ConfigParams {
	/**
	 * url地址.
	 */
	String URL = "http://api.app1.platform.example/store/platform/sdk/config";
	/**
	 * 应用id.
	 */
	String appIdKey = "iAppId";
	/**
	 * 游戏渠道号platformid.
	 */
	String platformIdKey = "iPlatformId";
}
