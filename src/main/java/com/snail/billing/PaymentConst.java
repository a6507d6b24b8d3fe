/*
 * Integer codes for payment channels, in an older group of TYPE_ codes and a newer 600-range group
 * of PAYMENT_TYPE_ codes, plus one shared map from each code to an icon resource name. The map is
 * filled once by the static initializer when the class loads. Its keys are decimal strings, not
 * ints, so a lookup must convert the code first.
 */
package com.snail.billing;

import java.util.HashMap;
import java.util.Map;

public class PaymentConst {
	
	public static final int TYPE_SNAIL_CARD = 100;
	public static final int TYPE_WECHAT = 196;				// 微信支付
	public static final int TYPE_UMPAY = 197;				// 联动支付
	public static final int TYPE_UPOMP = 198;
	public static final int TYPE_ALIPAY_APP = 200;			// 支付宝支付
	public static final int TYPE_QUICK_MONEY_PAY = 201;		// 快钱
	public static final int TYPE_UMPAY_CP = 202;			// 联动CP
	public static final int TYPE_MOBILE_SMS = 203;			// 移动短信
	public static final int TYPE_ALIPAY_WEB = 171;			// 支付宝wap
	public static final int TYPE_TENPAY = 188;				// 财付通
	public static final int TYPE_MOBILE_CARD = 181;			// 移动卡
	public static final int TYPE_UNIPAY_PAY = 212;
	public static final int TYPE_UPOMP2 = 220;
	
	/**
	 * The 600-range codes sit beside the older codes for the same channels: alipay 600 beside 200,
	 * tenpay 601 beside 188, and wechat 602 beside 196.
	 */
	public static final int PAYMENT_TYPE_ALIPAY_APP = 600;	// 新支付宝支付
	public static final int PAYMENT_TYPE_TENPAY = 601;		// 新财付通
	public static final int PAYMENT_TYPE_WECHAT = 602;		// 新微信支付
	public static final int PAYMENT_TYPE_UPOMP = 603;
	
	/**
	 * Keyed by String.valueOf(code). For example, 200 becomes "200", which maps to
	 * "snailpay_icon_zfb". Looking up the Integer 200 finds nothing. The map is static and
	 * mutable, so every caller shares it.
	 */
	public static final Map<String, String> IMAGE = new HashMap<String, String>();
	static {
		IMAGE.put(String.valueOf(TYPE_ALIPAY_APP), "snailpay_icon_zfb");
		IMAGE.put(String.valueOf(TYPE_ALIPAY_WEB), "snailpay_icon_zfb2");
		
		IMAGE.put(String.valueOf(TYPE_TENPAY), "snailpay_icon_cft");
		
		IMAGE.put(String.valueOf(TYPE_MOBILE_CARD), "snailpay_icon_sjk");
		
		IMAGE.put(String.valueOf(TYPE_SNAIL_CARD), "snailpay_icon_wnykt");
		IMAGE.put(String.valueOf(TYPE_WECHAT), "snailpay_icon_wx");
		IMAGE.put(String.valueOf(TYPE_UMPAY), "snailpay_icon_xyk");
		IMAGE.put(String.valueOf(TYPE_UPOMP), "snailpay_icon_yl");
		IMAGE.put(String.valueOf(TYPE_QUICK_MONEY_PAY), "snailpay_icon_kq");
		// Codes 202 and 203 share one icon, so the icon name alone cannot tell them apart.
		IMAGE.put(String.valueOf(TYPE_UMPAY_CP), "snailpay_icon_dx");
		IMAGE.put(String.valueOf(TYPE_MOBILE_SMS), "snailpay_icon_dx");
		IMAGE.put(String.valueOf(TYPE_UNIPAY_PAY), "");
		IMAGE.put(String.valueOf(TYPE_UPOMP2), "snailpay_icon_yl");
		
		// Each new-range code reuses the icon name of its older counterpart. For example, 600 and
		// 200 both give "snailpay_icon_zfb".
		IMAGE.put(String.valueOf(PAYMENT_TYPE_ALIPAY_APP), "snailpay_icon_zfb");
		IMAGE.put(String.valueOf(PAYMENT_TYPE_TENPAY), "snailpay_icon_cft");
		IMAGE.put(String.valueOf(PAYMENT_TYPE_WECHAT), "snailpay_icon_wx");
		IMAGE.put(String.valueOf(PAYMENT_TYPE_UPOMP), "snailpay_icon_yl");
	}

}
