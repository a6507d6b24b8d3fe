/*
 * Stand-in for com.snail.statistic.register.RegisterCallback of the maker's Unity statistics library
 * (not in this tree nor on any public registry): the register result, which HttpListener implements.
 */
package com.snail.statistic.register;

public interface RegisterCallback {

	void onSuccess(String strMsg);

	void onFailure(String strMsg);
}
