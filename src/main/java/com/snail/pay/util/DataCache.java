/*
 * Holds, in one process-wide instance, the state that the pay screens share during a charge.
 * Callers read and replace the public fields directly, without locking.
 */
package com.snail.pay.util;

import com.snail.pay.entry.ImportParams;
import com.snail.pay.entry.Order;
import com.snail.pay.entry.PaymentParams;
import com.snail.pay.entry.Platform;

import java.util.List;

/**
 * What the screens of one charge share: the caller's parameters, the payment being made, the
 * channel list and the order.
 */
public class DataCache {

	private static final DataCache instance = new DataCache();

	/** null until SnailPay is called */
	public ImportParams importParams;

	/**
	 * Created empty along with the cache, while order and platforms start as null.
	 */
	public PaymentParams paymentParams = new PaymentParams();

	public Order order;

	public List<Platform> platforms;

	/** 可直接支付的渠道 ("196|224") */
	public String onUserPayPlatId;

	public int remember_platform_id;

	public static DataCache getInstance() {
		return instance;
	}
}
