/*
 * Constants for payment channels: numeric channel ids, the lists of disabled and enabled ids, and
 * per-channel single-payment caps that BaseFragment reads when it checks amounts. It also defines
 * the indices of the charge pages twice, once as plain ints in ChargePager and once as the
 * PagerType enum, with matching values 0 to 3.
 */
package com.snail.pay;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class PayConst {
	public static final String ORIENTATION = "orientation";

	public static class Platform {

		public static final int TYPE_ALIPAY_WEB = 171;

		public static final int TYPE_TENPAY = 188;

		public static final int TYPE_MOBILE_CARD = 181;

		public static final int TYPE_UMPAY = 197;

		public static final int TYPE_UMPAY_CP = 202;

		public static final int TYPE_UPOMP_PHONE_PAY = 304;

		public static final int TYPE_SJL_SMS_PAY = 305;

		public static final int TYPE_YIDONG_SMS_PAY = 225;

		public static final int TYPE_UNIPAY_PAY = 212;

		public static final int TYPE_ALIPAY_APP = 200;

		public static final int TYPE_UPOMP = 446;

		public static final int TYPE_WECHAT = 196;

		public static final int TYPE_QQ_PAY = 224;

		public static final int TYPE_QUICK_MONEY_PAY = 229;

		public static final int TYPE_MOBILE_CARD_JHPAY = 309;

		public static final int TYPE_SNAIL_CARD = 100;

		public static final int TYPE_GAME_CARD = 223;

		public static final int TYPE_JUNW_PAY = 227;

		public static final int TYPE_MOBILE_SMS = 203;

		/**
		 * Channel ids listed as disabled.
		 */
		public static final Integer[] DISABLED_TYPE = new Integer[] { TYPE_ALIPAY_WEB, TYPE_TENPAY, TYPE_UMPAY, TYPE_UMPAY_CP };

		/**
		 * Channel ids listed as enabled for payment: app Alipay, UnionPay and WeChat.
		 */
		public static final Integer[] PAY_ENABLED_TYPE = new Integer[] { Platform.TYPE_ALIPAY_APP, Platform.TYPE_UPOMP, Platform.TYPE_WECHAT };

		@SuppressLint("UseSparseArrays")
		public static final Map<Integer, Integer> TYPE_AMOUNT_LIMITS = new HashMap<Integer, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(Platform.TYPE_ALIPAY_APP, -1);
				put(Platform.TYPE_UPOMP, 5000);
				put(Platform.TYPE_WECHAT, 3000);
				put(Platform.TYPE_QQ_PAY, 1000);
				put(Platform.TYPE_QUICK_MONEY_PAY, 10000);
			}
		};
	}

	/**
	 * Same indices as PagerType, so the two must be changed together.
	 */
	public final static class ChargePager {
		public final static int MOBILE_WEB_PAGE = 0;
		public final static int MOBILE_DATA_WEB_PAGE = 1;
		public final static int STORE_CHARGE_PAGE = 2;
		public final static int GAME_WEB_PAGE = 3;
	}

	public enum PagerType {
		MOBILE_WEB_PAGE(0),
		MOBILE_DATA_WEB_PAGE(1),
		STORE_CHARGE_PAGE(2),
		GAME_WEB_PAGE(3);
		private int value = 0;

		private PagerType(int value) {
			this.value = value;
		}

		/**
		 * Returns the page index, matching the ChargePager constant of the same name.
		 */
		public int value() {
			return value;
		}
	}
}
