/*
 * Asks the recharge host for the game's pay platforms; only the game id is sent.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;

/** The pay platforms of the game; answer: JsonPlatforms. */
public class PlatformsSession extends HttpSession {

	public PlatformsSession() {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostImprest + "/imprest/platforms");
		addParam("gameId", importParams.gameId);
	}
}
