/*
 * Posts one file through a synchronous loopj client. The handler's callbacks fill a one-slot
 * array, so the body is ready to return once post comes back. Progress goes to an optional
 * listener as a whole percentage.
 */
package com.tortetro.sdkcore.util;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;

import org.apache.http.Header;

/**
 * Uploads a file as a multipart POST. Blocks: call it off the main thread.
 */
public final class UploadUtil {

	public interface OnUploadListener {
		/**
		 * @param percent the part of the request sent so far, 0 to 100
		 */
		void onUploadProgress(int percent);
	}

	/**
	 * Sends the file as the form field "file" and returns the response body, or null when the
	 * request fails.
	 */
	public static String upload(File file, String url, final OnUploadListener listener) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("file", file);
		// A one-element array because the anonymous handler cannot assign a local; it stays null
		// unless onSuccess runs.
		final String[] response = new String[1];
		new SyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// A zero or unknown total is skipped, which avoids dividing by zero.
				if (listener != null && totalSize > 0) {
					// Multiplies in long before dividing so large byte counts cannot overflow int;
					// for example, 1500 of 6000 bytes gives 25.
					listener.onUploadProgress((int) (bytesWritten * 100L / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A success with no body gives "" rather than null, so callers can still tell it
				// apart from a failure.
				response[0] = responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8"));
			}

			// Leaves the slot null, which upload returns as its failure signal.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
		return response[0];
	}
}
