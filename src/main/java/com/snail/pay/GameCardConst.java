package com.snail.pay;

/**
 * Card types of the game point card (223), by the position of its sub-platform: the same ids as
 * the sub-platforms' subPlatformId, in the server's order.
 */
public class GameCardConst {

	/** 骏网一卡通, 盛大卡, 征途卡 */
	public static final int[] CARD_TYPE_IDS = new int[] { 1, 2, 3 };
}
