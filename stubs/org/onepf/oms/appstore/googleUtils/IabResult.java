/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.IabResult: a response code (0 = OK) and its message.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {

	private final int response;
	private final String message;

	/**
	 * Keeps the message as given, unlike OpenIAB, which appends the response's description, or
	 * uses it alone when the message is empty.
	 */
	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
