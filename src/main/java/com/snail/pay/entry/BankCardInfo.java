/*
 * Parses a bank-card answer through BaseEntry's json. Each key of "infos" is copied into a
 * CardInfo that keeps its show flag. A CardInfo can also hold a View that a caller attaches for
 * that field.
 */
package com.snail.pay.entry;

import android.view.View;

import com.snail.sdk.core.entry.BaseEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * What the server knows of a bank card for phone pay (304). Code "0000": the card is known; else
 * "infos" lists, in order, the fields the player must fill in.
 */
public class BankCardInfo extends BaseEntry {

	/**
	 * A LinkedHashMap keeps the fields in the order keys() gave them.
	 */
	private final LinkedHashMap<String, CardInfo> infos = new LinkedHashMap<String, CardInfo>();

	public BankCardInfo(String response) throws JSONException {
		super(response);
		// A missing "infos", as when the card is known, leaves the map empty.
		JSONObject object = json.optJSONObject("infos");
		if (object != null) {
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				// getJSONObject throws for a field whose value is not an object, which fails the
				// whole constructor. optBoolean gives false when show is missing.
				infos.put(key, new CardInfo(object.getJSONObject(key).optBoolean("show")));
			}
		}
	}

	public LinkedHashMap<String, CardInfo> getInfos() {
		return infos;
	}

	public static class CardInfo {

		private final boolean show;
		/**
		 * null until setView is called.
		 */
		private View view;

		CardInfo(boolean show) {
			this.show = show;
		}

		public boolean isShow() {
			return show;
		}

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}
	}
}
