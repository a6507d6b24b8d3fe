/*
 * Mutable holder of the payment in progress, kept in DataCache and filled by the pay screens.
 * OrderSession reads the channel, card, amount, product and captcha fields from it to build the
 * order request. PayBaseFragment.finishOrder stores the order's JSON text in orderResponse.
 */
package com.snail.pay.entry;

import com.snail.sdk.core.entry.BaseEntry;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;

/**
 * The payment being made: the chosen channel, card and amount, what the player typed, and the
 * order once the server made it.
 */
public class PaymentParams {

	public int platformId, platPosition;

	/** 数量; money * amount is compared with leastCharge before it is set */
	public int amount = 1;

	/** 游戏点卡类型 (sub-platform id) */
	public int dcardType;

	public String platformName, productName, orderNo, money, extra, platformTelephone, orderResponse;

	public String cardNo, cardPassword, captchaValue, random, dcardMoney;

	/** 快捷支付银行 (bank code + "_C"|"_D") */
	public String backcd;

	/** 语音支付: 手机号, 银行卡号, 补充信息 */
	public String mobileno, bankcardno, transdata;

	/**
	 * When set, OrderSession sends its id, name, price and money; when null, no card fields are
	 * sent.
	 */
	public Cards.Card card;

	public OnPlatformPayFinshListener finshListener;

	public BaseEntry entry;
}
