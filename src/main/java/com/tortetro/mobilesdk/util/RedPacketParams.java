package com.tortetro.mobilesdk.util;

/**
 * 红包参数类.
 * 
 */
public interface RedPacketParams {
	/**
	 * url链接.
	 */
	String URL = "http://api.app1.platform.example/store/platform/activity/user/redpacket/code";
	/**
	 * 活动id.
	 */
	String activityIdKey = "iActivityId";
	/**
	 * 订单id.
	 */
	String orderIdKey = "nOrderId";
}
