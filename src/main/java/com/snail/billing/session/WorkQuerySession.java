/*
 * Asks the platform host for one page of importParams.account's questions in the game, by type.
 * UserCenterFragment sends offset 0 for the first page.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;

/** One page of the account's questions of a type, from offset; answer: JsonWorkQuery. */
public class WorkQuerySession extends HttpSession {

	public WorkQuerySession(int type, int offset) {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostPlatform + "/work/query");
		addParam("account", importParams.account);
		addParam("gameId", importParams.gameId);
		addParam("type", String.valueOf(type));
		addParam("offset", String.valueOf(offset));
	}
}
