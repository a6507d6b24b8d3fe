/*
 * Wraps the sessions stored by com.snail.billing.util.AccountManager as an AccountList.
 * initAccountManager must run first, so the engine holds the application context that the store is
 * reached through.
 */
package com.cyrorel.data;

import android.content.Context;

import com.android.os.MyEngine;

import org.json.JSONObject;

/**
 * The accounts that the billing SDK stored (one-key login, login, register): read through
 * com.snail.billing.util.AccountManager, the one store of them.
 */
public class AccountManager {

	/** The billing store is reached through the engine's context: this sets it. */
	public static void initAccountManager(Context context) {
		MyEngine.getEngine().setApplicationContext(context.getApplicationContext());
	}

	public static AccountList getAccountList() {
		return new AccountList(com.snail.billing.util.AccountManager.getAccount());
	}

	/** The newest stored account; an empty one when none is stored. */
	public static Account getCurrentAccount() {
		AccountList list = getAccountList();
		// Index 0 is read only after the length check, so an empty store never throws, and callers
		// always get a non-null Account.
		return list.length() == 0 ? new Account(new JSONObject()) : list.getAll().get(0);
	}
}
