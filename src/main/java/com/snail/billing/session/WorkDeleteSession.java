/*
 * Asks the platform host to delete one question of importParams.account by its id, such as the id
 * a JsonWorkQuery.Problem gives.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;

/** Deletes one of the account's questions; answer: JsonBase. */
public class WorkDeleteSession extends HttpSession {

	public WorkDeleteSession(String workformId) {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostPlatform + "/work/delete");
		addParam("account", importParams.account);
		addParam("id", workformId);
	}
}
