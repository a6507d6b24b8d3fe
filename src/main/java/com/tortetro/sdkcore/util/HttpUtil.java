/*
 * Sends HTTP requests through HttpURLConnection: a null body means GET, any other body is sent as
 * a UTF-8 form POST, and the response body comes back as UTF-8 text. sendGetRequest and post use
 * the fixed timeouts, while sendPostRequestTime takes its own.
 */
package com.tortetro.sdkcore.util;

import com.tortetro.sdkcore.model.SnailOrdinaryListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests of the SDK core. The send methods block and throw on a network error or an
 * error status; post runs on its own thread.
 */
public final class HttpUtil {

	private static final String TAG = "HttpUtil";

	/**
	 * Milliseconds, used by both the GET and the background POST.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	private static final int READ_TIMEOUT = 10000;

	public static String sendGetRequest(String url) throws IOException {
		return send(url, null, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/**
	 * POSTs a form body (k=v&k=v) and returns the response body.
	 */
	public static String sendPostRequestTime(String url, String formBody, int connectTimeout, int readTimeout)
			throws IOException {
		return send(url, formBody, connectTimeout, readTimeout);
	}

	/**
	 * POSTs a form body in the background; the listener, if any, hears 0 or -16 (network error).
	 */
	public static void post(final String url, final String formBody, final SnailOrdinaryListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					send(url, formBody, CONNECT_TIMEOUT, READ_TIMEOUT);
				} catch (IOException e) {
					Logger.w(TAG, e);
					// Every IOException, including a malformed URL or an error status, becomes
					// -16; the response body is dropped either way.
					code = -16;
				}
				// The listener runs on the background thread, not on the caller's.
				if (listener != null) {
					listener.result(code);
				}
			}
		}).start();
	}

	private static String send(String url, String formBody, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			// An empty body still makes a POST; only null makes a GET.
			if (formBody != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(formBody.getBytes("UTF-8"));
				// The body must be written and closed before getInputStream, which completes the
				// request and waits for the reply.
				out.close();
			}
			// For an error status such as 404 or 500 getInputStream throws IOException, so callers
			// never see the error body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on failure alike, releasing the connection.
			connection.disconnect();
		}
	}
}
