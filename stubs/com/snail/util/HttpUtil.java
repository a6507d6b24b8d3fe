/*
 * Stand-in for com.snail.util.HttpUtil of the maker's Unity statistics library (not in this tree nor
 * on any public registry): only its two listener interfaces, which HttpListener implements.
 */
package com.snail.util;

public class HttpUtil {

	public interface HttpCallbackListener {
		void onFinish(String result);

		void onError(String result);

		void onFailure(String strMsg, Throwable error);
	}

	public interface HttpUpLoadListener {
		void onUpLoadSuccess(String strMsg);
	}
}
