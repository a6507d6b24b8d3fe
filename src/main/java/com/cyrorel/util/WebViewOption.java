/*
 * Does all its work in the constructor, changing the given WebView's settings in place; the object
 * holds nothing afterwards.
 */
package com.cyrorel.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/** Sets a page's WebView up for sign-in pages: JavaScript and DOM storage on, pages fitted to the view. */
public class WebViewOption {

	public WebViewOption(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}
}
