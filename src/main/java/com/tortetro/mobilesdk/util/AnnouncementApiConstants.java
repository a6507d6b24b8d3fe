package com.tortetro.mobilesdk.util;

/**
 *
 * 功能描述 :APP公告接口常量
 */
public interface AnnouncementApiConstants {
	/**
	 *
	 * 功能描述 : 公告接口地址
	 */
	String URL = "http://api.app.example/store/platform/announcement/user/num";

	/**
	 *
	 * 功能描述 : APP id
	 */
	String APP_ID = "iAppId";


}
