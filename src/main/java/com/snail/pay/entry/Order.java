/*
 * Reads an order from JSON. The one-argument constructor takes the server's response through
 * BaseEntry, while the five-argument one builds the same shape by hand, so both kinds are read by
 * the same getters. Nested objects are wrapped in small reader classes. ImprestOrder and Passport
 * use an empty object when theirs is missing, so their getters give empty strings or zero instead
 * of failing.
 */
package com.snail.pay.entry;

import com.snail.sdk.core.entry.BaseEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * An order: the server's answer to an order request, or one made elsewhere and paid here
 * (SnailPay.toPayByConfirm).
 */
public class Order extends BaseEntry {

	public Order(String response) throws JSONException {
		super(response);
	}

	public Order(String paymentParams, String account, int platformId, String orderNo, double money) {
		try {
			json.put("platformId", platformId);
			json.put("paymentParams", paymentParams);
			json.put("passport", new JSONObject().put("account", account));
			// money is stored as text, e.g. 6.0 becomes "6.0", which getMoney later parses back
			// into a BigDecimal.
			json.put("imprestOrder", new JSONObject().put("orderNo", orderNo).put("money", String.valueOf(money)));
		} catch (JSONException e) {
			// Turns the checked JSONException into an unchecked one, so this constructor declares
			// nothing.
			throw new IllegalArgumentException(e);
		}
	}

	public ImprestOrder getImprestOrder() {
		return new ImprestOrder(json.optJSONObject("imprestOrder"));
	}

	public Passport getPassport() {
		return new Passport(json.optJSONObject("passport"));
	}

	/** null when the order names no currency */
	public Currency getCurrency() {
		JSONObject currency = json.optJSONObject("currency");
		return currency == null ? null : new Currency(currency);
	}

	public String getPayUrl() {
		return json.optString("payUrl");
	}

	/** The channel's payment data as text (a JSON object from the server). */
	public String getPaymentParams() {
		// Uses opt, so an absent field gives null rather than the empty string optString would
		// give; a nested object comes back as its JSON text.
		Object params = json.opt("paymentParams");
		return params == null ? null : params.toString();
	}

	public static class ImprestOrder {
		private final JSONObject json;

		ImprestOrder(JSONObject json) {
			// A missing object becomes an empty one, so getOrderNo gives "" and getMoney gives
			// zero.
			this.json = json == null ? new JSONObject() : json;
		}

		public String getOrderNo() {
			return json.optString("orderNo");
		}

		public BigDecimal getMoney() {
			// A missing money field falls back to "0", giving BigDecimal zero; text that is not a
			// number makes the BigDecimal constructor throw NumberFormatException.
			return new BigDecimal(json.optString("money", "0"));
		}
	}

	public static class Passport {
		private final JSONObject json;

		Passport(JSONObject json) {
			this.json = json == null ? new JSONObject() : json;
		}

		public String getAccount() {
			return json.optString("account");
		}
	}

	public static class Currency {
		private final JSONObject json;

		Currency(JSONObject json) {
			// Built only by getCurrency, which passes an object that is never null.
			this.json = json;
		}

		public String getName() {
			return json.optString("name");
		}
	}
}
