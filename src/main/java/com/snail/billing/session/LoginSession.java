/*
 * Sends the game id, account and password over https to the security host. RegisterSession reuses
 * this constructor.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;

/** Signs an account in; answer: JsonBase. */
public class LoginSession extends HttpSession {

	public LoginSession(String account, String password) {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("https://" + importParams.hostSecurity + "/passport/login");
		addParam("gameId", importParams.gameId);
		addParam("account", account);
		addParam("password", password);
	}
}
