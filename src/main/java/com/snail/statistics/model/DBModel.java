/*
 * Value holder for one queued statistics event; only the four-argument constructor sets id, so a
 * model built from a url alone keeps id 0 until it is read back from storage.
 */
package com.snail.statistics.model;

/**
 * One statistics event: the url to call, the user agent to send it with (may be empty), whether
 * it goes out as GET (true) or POST (false), and its row id once it is stored.
 */
public class DBModel {

	private int id;
	private String url;
	private String userAgent;
	/**
	 * Starts true, so the one- and two-argument constructors always yield GET; only the boolean
	 * constructors can choose POST.
	 */
	private boolean reqMethod = true;

	public DBModel(String url) {
		this.url = url;
	}

	public DBModel(String url, String userAgent) {
		this.url = url;
		this.userAgent = userAgent;
	}

	public DBModel(String url, boolean reqMethod) {
		this.url = url;
		this.reqMethod = reqMethod;
	}

	/** A stored event, as DBManager reads it back. */
	public DBModel(int id, String url, String userAgent, boolean reqMethod) {
		this(url, userAgent);
		this.id = id;
		this.reqMethod = reqMethod;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/** true: GET, false: POST */
	public boolean getReqMethod() {
		return reqMethod;
	}
}
