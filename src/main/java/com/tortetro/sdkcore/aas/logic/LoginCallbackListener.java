/*
 * LoginDispatcher calls end(code) on uuid-login and password-change errors, end(0, code) on
 * password-login errors, and forwardTo after a changed password.
 */
package com.tortetro.sdkcore.aas.logic;

/**
 * Hears the steps of a login: it ends with a code, or goes on to the next step.
 */
public interface LoginCallbackListener {

	void end(int loginState);

	/**
	 * @param roleFlag whether the account has roles (0 none, 1 some)
	 */
	void end(int roleFlag, int loginState);

	void forwardTo();
}
