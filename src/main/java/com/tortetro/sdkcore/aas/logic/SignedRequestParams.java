/*
 * Parameters that add their own access fields and signature by handing themselves to
 * SignedRequests.sign.
 */
package com.tortetro.sdkcore.aas.logic;

/**
 * SignedParams that sign themselves, for requests that are not sent through SignedRequests.postSigned.
 */
public final class SignedRequestParams extends SignedParams {

	/**
	 * Adds accessId, accessType and sign, as postSigned does.
	 */
	public void fillSignedParams() {
		SignedRequests.sign(this, "");
	}
}
