/*
 * Asks the platform host for the area of importParams' game and server. The answer gives the area
 * id and name.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;

/** The game area of the server that a destination-"2" recharge goes to; answer: JsonArea. */
public class QueryAreaSession extends HttpSession {

	public QueryAreaSession() {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostPlatform + "/game/area");
		addParam("gameId", importParams.gameId);
		addParam("serverId", importParams.serverId);
	}
}
