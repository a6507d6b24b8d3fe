/*
 * Reads the generated passport and password from a RandomRegisterSession answer; both are empty
 * when missing.
 */
package com.snail.billing.json;

/** A randomly registered account: {"code", "message", "passport", "passwd"}. */
public class JsonRandomRegister extends JsonBase {

	public JsonRandomRegister(String text) {
		super(text);
	}

	public String getPassport() {
		return json.optString("passport");
	}

	public String getPasswd() {
		return json.optString("passwd");
	}
}
