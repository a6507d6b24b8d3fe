/*
 * Describes one request for SnailHttpClient. Subclasses give the URL, the parameters and the
 * parsing of the raw body into an entry. The listener given at construction receives the result.
 */
package com.snail.sdk.core.http;

import com.loopj.android.http.RequestParams;
import com.snail.sdk.core.entry.BaseEntry;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * One request of the pay SDK: its URL and parameters, and how its answer becomes an entry.
 */
public abstract class BaseSession<T extends BaseEntry> {

	private final OnFinishListener<T> listener;

	/**
	 * When true, SnailHttpClient shows the shared progress dialog while the request runs. Change
	 * it before the request is sent, because the check happens both when the request starts and
	 * when it finishes.
	 */
	private boolean showProgress = true;

	protected BaseSession(OnFinishListener<T> listener) {
		this.listener = listener;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public OnFinishListener<T> getListener() {
		return listener;
	}

	public abstract String getUrl();

	public abstract RequestParams getParams();

	/** Turns the body of the answer into the entry. */
	public abstract T parse(byte[] response) throws Exception;
}
