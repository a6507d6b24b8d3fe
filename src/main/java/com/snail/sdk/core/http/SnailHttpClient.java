/*
 * Sends a session's request with the session's URL and parameters and routes the outcome back
 * through the session's listener. handler shows the shared progress dialog before the request goes
 * out. On success it parses the body, hides the dialog and delivers the entry. A parse error or a
 * network failure also hides the dialog and delivers a fixed message instead.
 */
package com.snail.sdk.core.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.snail.sdk.core.entry.BaseEntry;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;

import org.apache.http.Header;

/**
 * Runs sessions asynchronously; the session's listener hears the entry or the error on the main
 * thread.
 */
public class SnailHttpClient {

	private static final String TAG = "SnailHttpClient";

	private final AsyncHttpClient client = new AsyncHttpClient();

	public <T extends BaseEntry> void get(Context context, BaseSession<T> session) {
		// getUrl is called here and again for the request itself, so it should return the same
		// value both times.
		LogUtil.i(TAG, "GET " + session.getUrl());
		client.get(context, session.getUrl(), session.getParams(), handler(context, session));
	}

	public <T extends BaseEntry> void post(Context context, BaseSession<T> session) {
		LogUtil.i(TAG, "POST " + session.getUrl());
		client.post(context, session.getUrl(), session.getParams(), handler(context, session));
	}

	private <T extends BaseEntry> AsyncHttpResponseHandler handler(Context context, final BaseSession<T> session) {
		if (session.isShowProgress()) {
			AlertUtil.showProgress(context, "正在通信...");
		}
		return new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				T entry;
				try {
					// A null body is parsed as an empty array, so parse never receives null.
					entry = session.parse(responseBody == null ? new byte[0] : responseBody);
				} catch (Exception e) {
					LogUtil.w(TAG, e);
					// An exception in parse becomes an error for the listener, and notifyUIRefresh
					// is not called.
					onError("数据解析失败");
					return;
				}
				// The dialog is hidden before the listener runs, so the listener can start another
				// request with its own dialog.
				hideProgress();
				session.getListener().notifyUIRefresh(entry);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogUtil.w(TAG, error);
				onError("网络连接失败");
			}

			private void onError(String message) {
				hideProgress();
				session.getListener().notifyShowError(message);
			}

			private void hideProgress() {
				if (session.isShowProgress()) {
					AlertUtil.hideProgress();
				}
			}
		};
	}
}
