/*
 * Plain holder of the caller's charge settings, kept in DataCache and read by the pay screens and
 * every PaySession; it has no logic.
 */
package com.snail.pay.entry;

/**
 * What the caller of SnailPay passed in, kept for the screens and sessions of one charge.
 */
public class ImportParams {

	public String accessid, accesstype, gameId, account, loginInfo;

	public String mobileSmsWebUrl, gameWebUrl, mobileDataWebUrl;

	public String hostPlatform, hostImprest, hostCard;

	/** 扩展校验数据 (ChargeParams.extend) */
	public String extraChecking;

	/**
	 * sdkType goes with every request as its decimal text.
	 */
	public int currentPage, orientation, leastCharge, sdkType;

	public boolean isAccess, showPacks, isExtra;
}
