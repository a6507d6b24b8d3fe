/*
 * An immutable outcome that only this package's HttpApp builds; success means a null error, so the
 * session is present either way and its data matters only on success.
 */
package com.cyrorel.net;

/** The end of one request: its session, answered, or the kind of failure. */
public class HttpResult {

	public enum HttpError {
		CANCEL, NETWORK
	}

	private final HttpSession<?> httpSession;

	private final HttpError httpError;

	HttpResult(HttpSession<?> httpSession, HttpError httpError) {
		this.httpSession = httpSession;
		this.httpError = httpError;
	}

	public boolean isSuccess() {
		return httpError == null;
	}

	@SuppressWarnings("rawtypes")
	public HttpSession getHttpSession() {
		return httpSession;
	}

	/** null when the request was answered */
	public HttpError getHttpError() {
		return httpError;
	}
}
