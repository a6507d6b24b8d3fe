/*
 * Shows the service terms page in a WebView. After the activity is created, initWebView wires the
 * back button to the host activity's back handling. It then configures settings and clients and
 * loads protocolUrl, which starts at the class default address. Settings and clients are applied
 * before loadUrl, so the first page already has JavaScript and DOM storage enabled.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 游戏服务条款界面
 */
public class SnailProtocolFragment extends SnailFragment {

    private View backButton;
    private WebView webView;
    private static String URL = "https://api.app.vendor.example/activity/treaty.html";
    private static String ARG_URL = "url";
    /**
     * loadProtocolUrl reads this field, not URL, and it starts with the class default.
     */
    private String protocolUrl = URL;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId("snail_protocol_layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView();
    }

    private void initWebView() {
        backButton = findViewByName("back_btn");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This goes through SnailMainActivity.onBackPressed. This screen's onSetup runs,
                // and if it is the only back-stack entry the activity finishes.
                mainActivity.onBackPressed();

            }
        });
        webView = (WebView) findViewByName("protocol_web");
        configureWebSettings();
        setWebClients();
        loadProtocolUrl();

    }

    private void setWebClients() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigated URL loads in this same WebView, and returning true keeps links
                // out of an external browser.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Alerts are confirmed at once without showing a dialog, so page scripts calling
                // alert() carry on immediately.
                result.confirm();
                return true;
            }
        });

    }


    private void configureWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheMaxSize(8388608); // 8MB
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
    }

    private void loadProtocolUrl() {
        webView.loadUrl(protocolUrl);
    }

}
