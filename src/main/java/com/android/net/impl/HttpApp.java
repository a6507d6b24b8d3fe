/*
 * Sends every session of a batch at once through one AsyncHttpClient and counts the answers down
 * in a shared counter; the last answer, success or failure, closes the batch. The listener is
 * captured when request is called, so setting another one later affects only later batches. A
 * success stores the body on its session; a failure logs, hides the progress dialog and shows a
 * toast.
 */
package com.android.net.impl;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.net.OnHttpCallbackListener;
import com.android.util.AlertUtil;
import com.android.util.ResUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.snail.sdk.core.util.LogUtil;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs batches of sessions off the UI thread behind a progress dialog. The listener set before a
 * request hears that batch once, on the UI thread, with the sessions that got an answer; a session
 * whose request failed is left out and the time-out message is shown instead.
 */
public class HttpApp {

	private static final String TAG = "HttpApp";

	private final Context context;

	private final AsyncHttpClient client = new AsyncHttpClient();

	private OnHttpCallbackListener listener;

	private boolean progressDismiss = true;

	public HttpApp(Context context) {
		this.context = context;
	}

	public void setOnHttpCallbackListener(OnHttpCallbackListener listener) {
		this.listener = listener;
	}

	/** false keeps the progress dialog up after the batches that follow, until dialogDismiss or true. */
	public void setProgressDismiss(boolean progressDismiss) {
		this.progressDismiss = progressDismiss;
	}

	public void dialogDismiss() {
		AlertUtil.hideProgress();
	}

	public void request(HttpSession... sessions) {
		// Captured per batch, so a later setOnHttpCallbackListener does not redirect answers that
		// are still pending.
		final OnHttpCallbackListener batchListener = listener;
		final HttpSession[] batch = sessions;
		final List<HttpSession> answered = new ArrayList<HttpSession>();
		// An array so the anonymous handlers can decrement it; each handler counts once. An empty
		// batch sends nothing and never calls back.
		final int[] pending = { batch.length };
		// A dialog needs an activity window; a request made with another context runs without one.
		if (context instanceof Activity) {
			AlertUtil.showProgress(context, "正在通信...");
		}
		for (final HttpSession session : batch) {
			LogUtil.i(TAG, (session.isPost() ? "POST " : "GET ") + session.getUrl());
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A null body is stored as an empty array, so setResponse never receives null.
					session.setResponse(responseBody == null ? new byte[0] : responseBody);
					answered.add(session);
					done();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LogUtil.w(TAG, session.getUrl() + " failed: " + statusCode + " " + error);
					// The dialog is hidden on any failure, even when progressDismiss is false.
					AlertUtil.hideProgress();
					Toast.makeText(context, ResUtil.getString("android_net_connect_time_out_error"), Toast.LENGTH_SHORT).show();
					done();
				}

				private void done() {
					// Example: in a batch of 3 with one failure, the listener is called once,
					// after the third answer, with the two sessions that were answered.
					if (--pending[0] > 0) {
						return;
					}
					if (progressDismiss) {
						AlertUtil.hideProgress();
					}
					// Kept in the order of the request, whatever order the answers came in.
					List<HttpSession> ordered = new ArrayList<HttpSession>();
					for (HttpSession s : batch) {
						// contains compares with equals; HttpSession itself keeps Object's
						// identity equals.
						if (answered.contains(s)) {
							ordered.add(s);
						}
					}
					if (batchListener != null) {
						batchListener.onHttpCallback(ordered.toArray(new HttpSession[ordered.size()]));
					}
				}
			};
			if (session.isPost()) {
				client.post(context, session.getUrl(), session.getParams(), handler);
			} else {
				client.get(context, session.getUrl(), session.getParams(), handler);
			}
		}
	}
}
