/*
 * Holds one request's URL, method and parameters for HttpApp, and keeps the answer as an Object,
 * so a subclass can store a parsed form through setResponseData instead of the decoded text.
 */
package com.android.net;

import com.loopj.android.http.RequestParams;

import java.nio.charset.Charset;

/**
 * One HTTP request: its URL, method and parameters, and the answer once HttpApp has it (the text of
 * the body, unless a subclass reads the body otherwise). Callers tell sessions apart by identity.
 */
public abstract class HttpSession {

	private String url;

	/**
	 * POST unless a subclass calls setPost(false).
	 */
	private boolean post = true;

	/**
	 * addParam fills this; HttpApp sends it as the body of a POST or as the query of a GET.
	 */
	private final RequestParams params = new RequestParams();

	private Object responseData;

	protected void setUrl(String url) {
		this.url = url;
	}

	protected void setPost(boolean post) {
		this.post = post;
	}

	protected void addParam(String name, String value) {
		params.put(name, value);
	}

	public String getUrl() {
		return url;
	}

	public boolean isPost() {
		return post;
	}

	public RequestParams getParams() {
		return params;
	}

	/** Keeps the answer; called by HttpApp with the body (an empty array for an empty body). */
	public void setResponse(byte[] body) {
		// Decodes the body as UTF-8; a subclass can override this method to parse the body
		// instead.
		setResponseData(new String(body, Charset.forName("UTF-8")));
	}

	protected void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

	public Object getResponseData() {
		return responseData;
	}
}
