/*
 * Base of the per-platform settings: id, sortId, the secret and the enable flag live here, and
 * subclasses add their platform's credentials; id and sortId are 0 until set.
 */
package com.brilaria.model;

/**
 * What every share platform's settings hold: its Id and SortId in the share sheet, its secret, and
 * whether it is enabled (by default).
 */
public abstract class PlatformShareConf {

	private int id;
	private int sortId;
	private String appSecret;
	/**
	 * A new conf starts enabled; setEnable(false) turns it off.
	 */
	private boolean enable = true;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
