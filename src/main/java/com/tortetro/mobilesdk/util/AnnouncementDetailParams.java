package com.tortetro.mobilesdk.util;

/**
 * 公告详情参数类.
 * 
 */
public interface AnnouncementDetailParams {
	/**
	 * 公告详情url.
	 */
	String URL = "http://api.app1.platform.example/store/platform/announcement/user/detail";
	/**
	 * 公告信息.
	 */
	String announcementIdKey = "nAnnouncementId";
}
