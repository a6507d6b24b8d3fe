/*
 * Parses the store's JSON array text into Account objects in array order; a failure at any point,
 * even after some entries were added, leaves the list empty rather than partial.
 */
package com.cyrorel.data;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The accounts of the billing store, newest first; text that is not a JSON array gives none. */
public class AccountList {

	private final List<Account> all = new ArrayList<Account>();

	AccountList(String json) {
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				all.add(new Account(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			// Clearing removes the entries added before the failure, so the list is all or
			// nothing.
			all.clear();
		}
	}

	public int length() {
		return all.size();
	}

	/**
	 * The live list is returned, so changes a caller makes show up in this object.
	 */
	public List<Account> getAll() {
		return all;
	}
}
