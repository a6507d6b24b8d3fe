/*
 * Keeps LoginSession's params, so a registration sends the same gameId, account and password
 * fields.
 */
package com.snail.billing.session;

import com.snail.billing.DataCache;

/** Registers an account that the player chose; the params of LoginSession; answer: JsonBase. */
public class RegisterSession extends LoginSession {

	public RegisterSession(String account, String password) {
		super(account, password);
		// Runs after the super constructor, so it replaces the login url.
		setUrl("https://" + DataCache.getInstance().importParams.hostSecurity + "/passport/register");
	}
}
