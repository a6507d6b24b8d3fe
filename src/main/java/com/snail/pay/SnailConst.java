/*
 * Payment constants that extend the core Const: the order-screen URI tag, the key handed to
 * PayService, readable messages for server error codes, and default service hosts.
 */
package com.snail.pay;

import com.snail.sdk.core.Const;

import java.util.HashMap;
import java.util.Map;

public class SnailConst extends Const {
	public static final String TO_ORDER = "TO_ORDER";
	static final String SNAILPAY = "snailpay";

	static final String SNAILKEY = "YOUR_PAY_KEY";

	// 错误码说明
	public static final Map<String, String> ErrorMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("104", "序列号，密码简单验证失败");
			put("105", "密码正在处理中");
			put("106", "系统繁忙，暂停提交");
			put("107", "多次支付时卡内余额不足");
		}
	};

	/**
	 * SnailPay copies these hosts into ImportParams before each platform-list request.
	 */
	class Url {
		public static final String Default_Platform_Host = "platform.api.example";
		public static final String Default_Imprest_Host = "imprest.api.example";
		public static final String Default_Card_Host = "card.api.example";
	}
}
