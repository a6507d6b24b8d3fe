/*
 * Receives the account and password once a BillingService login resolves.
 */
package com.snail.billing;

public interface LoginCallback {

	public void onLoginCallback(String account, String pwd);

}
