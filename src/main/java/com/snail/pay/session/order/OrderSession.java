/*
 * Base of the order requests. getParams adds the channel, card, amount, product and captcha from
 * DataCache.paymentParams to the common fields. Subclasses choose the URL and may add cardParams.
 * parse turns the answer into an Order, which PayBaseFragment.finishOrder then routes.
 */
package com.snail.pay.session.order;

import com.loopj.android.http.RequestParams;
import com.snail.pay.entry.Order;
import com.snail.pay.entry.PaymentParams;
import com.snail.pay.session.PaySession;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * An order request: the channel, card and amount, and the captcha of DataCache.paymentParams;
 * the answer is the Order.
 */
public abstract class OrderSession extends PaySession<Order> {

	protected OrderSession(OnFinishListener<Order> listener) {
		super(listener);
	}

	protected static PaymentParams paymentParams() {
		return DataCache.getInstance().paymentParams;
	}

	@Override
	public RequestParams getParams() {
		PaymentParams payment = paymentParams();
		RequestParams params = super.getParams();
		params.put("platformId", String.valueOf(payment.platformId));
		// Card fields are sent only when a card was chosen; amount, productName and the captcha
		// fields are always sent.
		if (payment.card != null) {
			params.put("cardId", payment.card.getCardId());
			params.put("cardName", payment.card.getCardName());
			// toPlainString writes the price without exponent notation.
			params.put("price", payment.card.getPrice().toPlainString());
			// money is the card's money multiplied by amount; for example, a card of 50 with
			// amount 3 sends 150.
			params.put("money", String.valueOf(payment.card.getMoney() * payment.amount));
		}
		params.put("amount", String.valueOf(payment.amount));
		params.put("productName", payment.productName);
		params.put("captchaValue", payment.captchaValue);
		params.put("random", payment.random);
		return params;
	}

	/** adds the card number and password of the card sessions */
	protected static RequestParams cardParams(RequestParams params) {
		params.put("cardNo", paymentParams().cardNo);
		params.put("cardPassword", paymentParams().cardPassword);
		return params;
	}

	@Override
	public Order parse(byte[] response) throws Exception {
		return new Order(text(response));
	}
}
