/*
 * Registers an account bound to the device uuid from AccountManager. AccountManager.checkUUID must
 * have run first, or no stored uuid exists to send.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;
import com.snail.billing.util.AccountManager;

/** Registers a random account for this device; answer: JsonRandomRegister. */
public class RandomRegisterSession extends HttpSession {

	public RandomRegisterSession() {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostBusiness + "/passport/random-register");
		addParam("gameId", importParams.gameId);
		addParam("uuid", AccountManager.getUUID());
	}
}
