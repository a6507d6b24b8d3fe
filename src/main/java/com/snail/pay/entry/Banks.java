/*
 * Reads two bank lists from one answer. Each getter builds a fresh list from BaseEntry's json on
 * every call, so changing a returned list does not touch the answer.
 */
package com.snail.pay.entry;

import com.snail.sdk.core.entry.BaseEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The banks of quick pay (229): credit and debit cards.
 */
public class Banks extends BaseEntry {

	public Banks(String response) throws JSONException {
		super(response);
	}

	public List<Bank> getCredit_banks() {
		return banks("credit_banks");
	}

	public List<Bank> getDebit_banks() {
		return banks("debit_banks");
	}

	private List<Bank> banks(String key) {
		List<Bank> banks = new ArrayList<Bank>();
		JSONArray array = json.optJSONArray(key);
		// A missing or non-array field gives an empty list, not null.
		for (int i = 0; array != null && i < array.length(); i++) {
			banks.add(new Bank(array.optJSONObject(i)));
		}
		return banks;
	}

	public static class Bank {

		private final JSONObject json;

		Bank(JSONObject json) {
			this.json = json;
		}

		/**
		 * Empty string when bankcd is missing, like the other getters.
		 */
		public String getBankcd() {
			return json.optString("bankcd");
		}

		public String getName() {
			return json.optString("name");
		}

		/** drawable name of the bank's logo */
		public String getImageName() {
			return json.optString("imageName");
		}
	}
}
