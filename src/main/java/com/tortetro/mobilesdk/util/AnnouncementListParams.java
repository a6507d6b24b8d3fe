/*
 * Endpoint and request key for fetching an app's announcement list.
 */
package com.tortetro.mobilesdk.util;

/**
 * 公告列表参数类.
 * 
 */
public interface AnnouncementListParams {
	/**
	 * 公告列表url.
	 */
	String URL = "http://api.app1.platform.example/store/platform/announcement/user/list";

	String appIdKey = "iAppId";
}
