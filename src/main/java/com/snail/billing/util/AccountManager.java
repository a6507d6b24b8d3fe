/*
 * Keeps the device's account list and uuid in one private SharedPreferences file. checkUUID and
 * checkAccount prepare the store. getAccount hands the raw JSON text to readers such as
 * AccountJsonArray. putAccount rewrites the whole array with the new entry in front. Every write
 * uses commit, so the value is stored before the call returns.
 */
package com.snail.billing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.os.MyEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The accounts stored on this device and the device's uuid, in the shared preferences PREFS_NAME
 * (reached through MyEngine's context). KEY_ACCOUNT holds the JSON array of AccountJson entries,
 * newest first: the one store of billing accounts, which the account-security client reads too.
 */
public class AccountManager {

	public static final String PREFS_NAME = "snail_billing_account";

	public static final String KEY_ACCOUNT = "account";

	public static final String KEY_UUID = "uuid";

	/**
	 * Reaches the preferences through MyEngine's application context, so the engine must exist
	 * before any method here runs.
	 */
	protected static SharedPreferences getPreferences() {
		return MyEngine.getEngine().getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Gives the device a random uuid once; the servers get it with a one-key registration. */
	public static void checkUUID() {
		// Only when no uuid is stored, so the first uuid is kept across calls and restarts.
		if (getPreferences().getString(KEY_UUID, null) == null) {
			getPreferences().edit().putString(KEY_UUID, UUID.randomUUID().toString()).commit();
		}
	}

	public static String getUUID() {
		// Gives an empty string until checkUUID has stored a uuid.
		return getPreferences().getString(KEY_UUID, "");
	}

	/** Drops a stored list that is not a JSON array, so the accounts read from here stay readable. */
	public static void checkAccount() {
		try {
			// A missing key reads as "[]" and passes; only stored text that is not a JSON array
			// fails.
			new JSONArray(getAccount());
		} catch (Exception e) {
			// Removing the key makes getAccount fall back to an empty array.
			getPreferences().edit().remove(KEY_ACCOUNT).commit();
		}
	}

	public static String getAccount() {
		// "[]" when nothing is stored, so readers always get array text.
		return getPreferences().getString(KEY_ACCOUNT, "[]");
	}

	/** Stores the account first in the list, replacing an older entry of the same account. */
	public static void putAccount(String account, String pwd, String flag) {
		try {
			JSONArray old = new JSONArray(getAccount());
			JSONArray accounts = new JSONArray();
			// The new entry goes in first, which keeps the list newest first.
			accounts.put(new JSONObject().put("account", account).put("pwd", pwd).put("flag", flag));
			for (int i = 0; i < old.length(); i++) {
				// Drops older entries of the same account: with stored [A, B], putting B gives [B,
				// A].
				if (!account.equals(old.getJSONObject(i).optString("account"))) {
					// Other entries are copied as they were, flag included.
					accounts.put(old.get(i));
				}
			}
			getPreferences().edit().putString(KEY_ACCOUNT, accounts.toString()).commit();
		} catch (Exception e) {
			// Nothing is written when reading or building fails, so the stored list stays as it
			// was.
			e.printStackTrace();
		}
	}
}
