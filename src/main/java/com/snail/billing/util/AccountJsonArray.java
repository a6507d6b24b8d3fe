/*
 * Parses the stored account text into AccountJson entries, in stored order.
 */
package com.snail.billing.util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The stored accounts as AccountManager.getAccount gives them, newest first; bad text gives none. */
public class AccountJsonArray {

	private final List<AccountJson> list = new ArrayList<AccountJson>();

	public AccountJsonArray(String json) {
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(new AccountJson(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			// All or nothing: text such as [{...}, 5] throws on the second element, and the entry
			// already read is dropped too.
			list.clear();
		}
	}

	public int length() {
		return list.size();
	}

	public List<AccountJson> getList() {
		return list;
	}
}
