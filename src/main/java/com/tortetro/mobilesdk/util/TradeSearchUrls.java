package com.tortetro.mobilesdk.util;

/**
 * 交易详情参数类.
 * 
 */
public interface TradeSearchUrls {
	/**
	 * 交易地址.
	 */
	String URL = "http://api.app1.platform.example/cms/web/trade/search.html?game=";
}
