/*
 * Loads the order's payment page in a WebView, sending the order's JSON payment parameters as an
 * encoded query string with a Referer header, and watches navigation for a completion URL. Every
 * URL navigated to is kept in the url field. When one passes isOkUrl, PayOkFragment is started,
 * and a back press on such a URL ends the flow with finishPayProcess(1) and closes the activity. A
 * page closing its window, or a click on the OK button, ends the flow the same way.
 */
package com.snail.pay.fragment.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.listener.PaymentListener;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.util.ResUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class PayWebViewFragment extends PayBaseFragment implements View.OnClickListener {
  private WebView webView;
  private View ok_button;
  private String url;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_webview_activity"), container,
        false);
    view.requestFocus();
    initTitle(view, DataCache.getInstance().paymentParams.platformName);
    webView = (WebView) view.findViewById(ResUtil.getViewId("snailpay_webview"));
    ok_button = view.findViewById(ResUtil.getViewId("snailpay_ok_button"));
    ok_button.setOnClickListener(this);
    // The OK button starts hidden; onClick still handles it if it becomes visible.
    ok_button.setVisibility(View.GONE);
    WebSettings webSettings = webView.getSettings();
    webSettings.setAllowFileAccess(true);
    webSettings.setAppCacheEnabled(true);
    webSettings.setAppCacheMaxSize(1024 * 1024 * 8); // 设置缓冲大小，8M
    webSettings.setBuiltInZoomControls(true);
    // -1 is WebSettings.LOAD_DEFAULT.
    webSettings.setCacheMode(-1);
    webSettings.setDefaultTextEncodingName("UTF-8");
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptEnabled(true); // 支持js
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSupportZoom(true);
    webView.setHorizontalScrollBarEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        PayWebViewFragment.this.url = url;
        view.loadUrl(url);
        if (PayWebViewFragment.this.isOkUrl(url)) {
          // PayOkFragment is started through runOnUiThread rather than directly inside the WebView
          // callback.
          _mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              startFragment(new PayOkFragment());
            }
          });
        }
        return true;
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onCloseWindow(WebView window) {
        PaymentListener.finishPayProcess(1);
        _mContext.finish();
        super.onCloseWindow(window);
      }
    });
    DataCache dataCache = DataCache.getInstance();
    String unionpay_url = dataCache.order.getPayUrl();
    String params = dataCache.order.getPaymentParams();
    String postString = buildPostString(params);
    Map<String, String> header = new HashMap<String, String>();
    header.put("Referer", "http://pay.example/");
    // If the parameters were not valid JSON, the query is empty and the request URL ends in "?".
    webView.loadUrl(unionpay_url + "?" + postString, header);
    return view;
  }

  @Override
  public void onBack() {
    // On the completion page, back ends the payment instead of going back into the payment pages;
    // otherwise it acts as the activity's normal back press.
    if(isOkUrl(this.url)){
      PaymentListener.finishPayProcess(1);
      _mContext.finish();
    }else{
      _mContext.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.equals(ok_button)) {
      PaymentListener.finishPayProcess(1);
      _mContext.finish();
    }
  }

  /**
   * Joins each key with its URL-encoded value as key=value separated by "&" and removes the
   * trailing "&", so {"a":"1 2","b":"x"} becomes "a=1+2&b=x". Keys are not encoded, and the order
   * follows the JSONObject's key iteration. If parsing fails, nothing is appended and an empty
   * string is returned.
   */
  private String buildPostString(String param_json) {
    StringBuilder builder = new StringBuilder();
    try {
      JSONObject allKeys = new JSONObject(param_json);
      Iterator<?> iterator = allKeys.keys();
      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        String value = allKeys.getString(key);
        builder.append(key).append("=");
        builder.append(URLEncoder.encode(value, "utf-8"));
        builder.append("&");
      }
      if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return builder.toString();
  }

  /**
   * True only for an http URL that starts with a fixed notification prefix and ends with the
   * number of the current imprest order. A null URL, or any exception while reading the cached
   * order, gives false.
   */
  private boolean isOkUrl(String url) {
    boolean ok = false;
    if (url != null && url.startsWith("http://")) {
      try {
        if (url.startsWith("http://www.99bill.com/gwfnotify/notifyMerchant.htm?")
            && url.endsWith(DataCache.getInstance().order.getImprestOrder().getOrderNo())) {
          ok = true;
        }
      } catch (Exception e) {
      }
    }
    return ok;
  }
}
