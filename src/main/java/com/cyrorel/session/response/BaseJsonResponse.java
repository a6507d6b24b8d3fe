/*
 * Parses the body once in the constructor; both getters read that single JsonBase.
 */
package com.cyrorel.session.response;

import com.snail.billing.json.JsonBase;

/**
 * An answer {"code", "message", ...} read by the billing helpers' JsonBase, with the code as a
 * number: 1 is success, and a code that is missing or not a number is 0.
 */
public class BaseJsonResponse {

	private final JsonBase json;

	public BaseJsonResponse(String text) {
		json = new JsonBase(text);
	}

	public int getCode() {
		try {
			// For example, "1" gives 1, while "ok" throws and reports 0; a null code also ends
			// here, because parseInt(null) throws NumberFormatException.
			return Integer.parseInt(json.getCode());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getMessage() {
		return json.getMessage();
	}
}
