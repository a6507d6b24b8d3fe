/*
 * Holds the parameters of one entry call, filled by BillingService and kept in DataCache, where
 * Billing reads fragmentTag; each call writes a fresh instance, so fields it does not set keep
 * their defaults.
 */
package com.snail.billing;

public class ImportParams {
	/**
	 * Tag values are distinct and match the cases of Billing's switch; they are stored in the int
	 * fragmentTag.
	 */
	public static final byte TAG_ONE_KEY_LOGIN = 0X01;
	public static final byte TAG_COMMON_LOGIN = 0X02;
	public static final byte TAG_COMMON_REGISTER = 0X03;
	public static final byte TAG_START_USER_CENTER = 0X04;
	public static final byte TAG_CREATE_ORDER_NO = 0X05;
	public static final byte TAG_IMPREST_FOR_GAME = 0X06;
	public static final byte TAG_PAYMENT_FOR_GAME = 0X07;

	public LoginCallback loginCallback;
	public PaymentOrderCallback paymentOrderCallback;
	public String gameId;
	public int fragmentTag;// 贡上面的常量,标志需要的fragment
	// 服务器地址
	public String hostPlatform;
	public String hostImprest;
	public String hostCard;
	public String hostBusiness;
	public String hostSecurity;
	public boolean isAccess;
	public String account;
	public String imprestDestination;
	public String serverId;
	// --------------------支付所需参数----------------------------
	public String orderNo;
	public String produceName;
	public String price;
	public String backUrl;
	public String fontUrl;

	// ------------------------Common---------------
	public String partnerId;
	public String aid;
	public String sessionId;
}
