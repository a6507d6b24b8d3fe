/*
 * Wraps each element of the cards array as a Card, which reads its fields from that element when a
 * getter is called.
 */
package com.snail.billing.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The denominations of a pay platform: {"code", "message", "cards": [{"id", "name", "money"}]}. */
public class JsonCards extends JsonBase {

	public static class Card {
		private final JSONObject json;

		Card(JSONObject json) {
			this.json = json;
		}

		public String getId() {
			return json.optString("id");
		}

		public String getName() {
			return json.optString("name");
		}

		public int getMoney() {
			// optInt gives 0 when money is missing or not a number.
			return json.optInt("money");
		}
	}

	private List<Card> cards;

	public JsonCards(String text) {
		super(text);
		for (JSONObject object : getObjects("cards")) {
			// The list is made only for the first element, which is what keeps getCards null for
			// an empty or missing array.
			if (cards == null) {
				cards = new ArrayList<Card>();
			}
			cards.add(new Card(object));
		}
	}

	/** null when the answer has no card. */
	public List<Card> getCards() {
		return cards;
	}
}
