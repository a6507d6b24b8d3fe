/*
 * Shows the game order held in DataCache's importParams as the order screen and lets the player
 * pay it. onCreate resets the shared paymentParams, initOrderInfo fills the inherited order text
 * views from importParams, and pay goes straight to checkState, while newStateSession supplies a
 * PaymentSession built from the same importParams.
 */
package com.snail.billing.fragment;

import android.os.Bundle;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;
import com.snail.billing.PaymentParams;
import com.snail.billing.session.PaymentSession;

/**
 * The game order given to BillingService.paymentForGame, shown as the order screen. The button hands
 * the order to the server, which answers its state: paid opens PaymentOkFragment.
 */
public class StatePaymentFragment extends OrderFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts every order screen from fresh payment params, so choices left in DataCache by an
		// earlier payment do not carry into this one.
		DataCache.getInstance().paymentParams = new PaymentParams();
	}

	@Override
	protected String getTitle() {
		return "支付订单";
	}

	@Override
	protected void initOrderInfo() {
		ImportParams importParams = DataCache.getInstance().importParams;
		textOrderId.setText(String.format("订单号为: %s", importParams.orderNo));
		textProductName.setText(String.format("充值产品: %s", importParams.produceName));
		textAccount.setText(String.format("充值账号: %s", importParams.account));
		textMoney.setText(String.format("应付金额: %s 元", importParams.price));
	}

	@Override
	protected void pay() {
		// Paying this order needs no further input from the player, so the button only runs the
		// state check.
		checkState();
	}

	@Override
	protected HttpSession newStateSession() {
		return new PaymentSession();
	}
}
