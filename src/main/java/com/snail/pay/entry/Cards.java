/*
 * Parses the cards array of a channel answer into Card wrappers and gives three views of it: the
 * whole list, the cards of one card type, and the unit card. Card getters read their element when
 * called and fall back to defaults. A missing cardType is -1, a missing price is 0, and a missing
 * money is 0.
 */
package com.snail.pay.entry;

import com.snail.sdk.core.entry.BaseEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The denominations of a channel. A card whose money is 1 prices a free amount.
 */
public class Cards extends BaseEntry {

	private List<Card> cards;

	public Cards(String response) throws JSONException {
		super(response);
		// A missing array leaves cards null, while an empty array gives an empty list.
		JSONArray array = json.optJSONArray("cards");
		if (array != null) {
			cards = new ArrayList<Card>();
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws for an element that is not an object, which fails the whole
				// constructor.
				cards.add(new Card(array.getJSONObject(i)));
			}
		}
	}

	/** null when the answer has no card list */
	public List<Card> getCards() {
		return cards;
	}

	/** The cards of one card type (223); -1 gives all. */
	public List<Card> getCards(int typeId) {
		// Both cases return the stored list itself, not a copy.
		if (typeId == -1 || cards == null) {
			return cards;
		}
		// A new list each call; no match gives an empty list. For example, typeId 2 over card
		// types [1, 2, 2] gives the last two cards.
		List<Card> typed = new ArrayList<Card>();
		for (Card card : cards) {
			if (card.getCardType() == typeId) {
				typed.add(card);
			}
		}
		return typed;
	}

	/** The unit card (money 1) that prices a free amount, or null. */
	public Card getOneCard() {
		// The first card with money 1 wins if several have it.
		for (int i = 0; cards != null && i < cards.size(); i++) {
			if (cards.get(i).getMoney() == 1) {
				return cards.get(i);
			}
		}
		return null;
	}

	public static class Card {

		private final JSONObject json;

		public Card(JSONObject json) {
			this.json = json;
		}

		public String getCardId() {
			return json.optString("cardId");
		}

		public String getCardName() {
			return json.optString("cardName");
		}

		/** 价格 (元) */
		public BigDecimal getPrice() {
			// BigDecimal keeps the decimal text exactly, e.g. "6.00". A price that is not a number
			// throws NumberFormatException.
			return new BigDecimal(json.optString("price", "0"));
		}

		/** 到账数量 */
		public int getMoney() {
			return json.optInt("money");
		}

		public String getCurrencyName() {
			return json.optString("currencyName");
		}

		public int getCardType() {
			// A missing cardType reads as -1, and getCards(-1) returns the full list before
			// filtering, so such a card never lands in a typed list.
			return json.optInt("cardType", -1);
		}
	}
}
