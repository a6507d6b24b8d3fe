package com.tortetro.mobilesdk.util;

/**
 * 补丁列表参数类.
 * 
 */
public interface PatchListParams {
	/**
	 * url.
	 */
	String URL = "http://api.app1.platform.example/store/platform/app/patch/list";
	/**
	 * 包名列表.
	 */
	String packagesKey = "cPackages";
	/**
	 * 版本号versioncode列表.
	 */
	String versionCodesKey = "iVersioncodes";
	/**
	 * 平台ID.
	 */
	String platformIdKey = "iPlatformId";
	/**
	 * 应用类型.
	 */
	String appTypeKey = "cAppType";
}
