/*
 * Stores the name and login info from a host login into the cached ImportParams. When no charge
 * parameters are cached yet, the call does nothing.
 */
package com.snail.pay.listener;

import com.snail.pay.util.DataCache;

/**
 * Hears the account that the host's login gives; it keeps it for the charge.
 */
public class LoginListener {

	public void setAccountName(String name, String loginInfo) {
		if (DataCache.getInstance().importParams != null) {
			DataCache.getInstance().importParams.account = name;
			DataCache.getInstance().importParams.loginInfo = loginInfo;
		}
	}
}
