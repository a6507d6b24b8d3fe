/*
 * Shows a web page in an embedded WebView, taking the address from the "url" argument or a fixed
 * default when that is missing or empty. onActivityCreated finds the views, applies settings and
 * installs both clients before loading, so even the first page runs with JavaScript and the link
 * handling below. Links to .apk files go to the system, other http or https links load in place,
 * and received page titles replace the header text.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the web page given in the "url" argument.
 */
public class SnailGiftWebFragment extends SnailFragment {
    private static String urlKey = "url";
    private WebView webView;
    private View backButton;
    TextView titleView;
    private String url;

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View contractView = inflater.inflate(getLayoutId("snail_protocol_layout"), container, false);
        return contractView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle even when it holds no url.
        url = getArguments().getString(urlKey);
        if(TextUtils.isEmpty(url)){
            url = "http://app.gameportal.example";
        }

        titleView = (TextView) findViewByName("snail_protocol_title");
        if(titleView != null) {
            // The header starts blank and is filled later by onReceivedTitle.
            titleView.setText("");
        }
        backButton = findViewByName("back_btn");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        webView = (WebView) findViewByName("protocol_web");

        configureWebView();

        setWebClients();

       reloadUrl();
    }

    private void setWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // APK links are handed to the system, other web links stay in this view.
                if(url.endsWith(".apk")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else if(isWebUrl(url)){
                    view.loadUrl(url);
                }

                // Returning true for every link means the WebView never navigates by itself. Links
                // that are neither .apk nor http/https, such as a mailto: link, are dropped
                // without notice.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Null titles are skipped so the header keeps its previous text.
                if(title != null && titleView != null) {
                    titleView.setText(title);
                }
            }
        });
    }

    private static boolean isWebUrl(String link) {
        // The comparison ignores case, so an HTTPS link passes. A link without a scheme gives
        // null, and equalsIgnoreCase(null) returns false.
        String scheme = Uri.parse(link).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Application cache limit of 1024 * 1024 * 8 = 8388608 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
    }

    private void reloadUrl() {
        webView.loadUrl(url);
    }

}
