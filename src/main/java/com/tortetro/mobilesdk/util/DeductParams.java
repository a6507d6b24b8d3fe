/*
 * Collects the deduct endpoint and the request field names that a caller pairs with values to
 * build a charge request: goods, amounts, client and device details, payment type, voucher and SMS
 * code. Interface fields are implicitly public static final, so each text is compiled into the
 * classes that use it, and a change only takes effect once those classes are rebuilt.
 */
package com.tortetro.mobilesdk.util;

/**
 * 计费参数类.
 * 
 */
public interface DeductParams {

	/**
	 * Versioned deduct endpoint; the request keys below are sent along with it.
	 */
	String URL = "http://api.app1.platform.example/store/platform/sdk/user/deduct/v2";
	/**
	 * 商品名称.
	 */
	String goodNameKey = "sGoodName";
	/**
	 * 商品数量.
	 */
	String goodNumKey = "iGoodNum";
	/**
	 * 原金额.
	 */
	String originalMoneyKey = "iOriginalMoney";
	/**
	 * 应付金额.
	 */
	String orderMoneyKey = "iOrderMoney";
	/**
	 * 商品描述.
	 */
	String orderDescKey = "sOrderDesc";
	/**
	 * 是测试.
	 */
	String testKey = "cTest";
	/**
	 * 客户端版本号.
	 */
	String clientVersionKey = "cClientVersion";
	/**
	 * 客户端平台.
	 */
	String osKey = "cOs";
	/**
	 * 应用渠道.
	 */
	String appChannelKey = "cAppChannel";
	/**
	 * 游戏渠道.
	 */
	String channelKey = "cChannel";
	/**
	 * 支付方式.
	 */
	String deductTypeKey = "deductType";
	/**
	 * 代金券名称.
	 */
	String voucherNamesKey = "cVoucherNames";
	/**
	 * 用户短信验证码.
	 */
	String smsCodeKey = "cSmsCode";
	/**
	 * cIp.
	 */
	String ipKey = "cIp";
	/**
	 * 代金券ID.
	 */
	String voucherIdKey = "iVoucherId";
	/**
	 * 订单号.
	 */
	String orderNumKey = "cOrderNum";
	/**
	 * 商户ID.
	 */
	String merchantIdKey = "iMerchantId";
	/**
	 * 游戏名.
	 */
	String appNameKey = "sAppName";
	/**
	 * 商品编号.
	 */
	String goodIdKey = "iGoodId";
	/**
	 * MAC地址.
	 */
	String macKey = "cMac";
	/**
	 * IMEI.
	 */
	String imeiKey = "cImei";
	/**
	 * Device.
	 */
	String deviceKey = "cDevice";
}
