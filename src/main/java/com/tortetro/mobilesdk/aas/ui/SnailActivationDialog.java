/*
 * Shows a dialog, sized from the screen, that hosts a web activation page in a WebView. Once the
 * dialog is dismissed by any route, it continues the game login through
 * SdkServerUtil.gameLoginDefault. The constructor sizes the window, inflates the layout, registers
 * the dismiss listener and then calls loadActivationPage. That method resolves the URL, configures
 * the WebView, writes login cookies for the page's scheme and host, and loads the page. Links to
 * the same host stay in the WebView and others go to an external ACTION_VIEW intent, while page
 * script reaches the SDK through FreeStoreInterface.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortetro.mobilesdk.util.DeviceUtil;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SnailActivationDialog extends Dialog
{
    private WebView webView;
    private Activity activity;
    /**
     * Activation page address, set in loadActivationPage and later read by isActivationHost as the
     * host that every clicked link is compared against.
     */
    private String url;
    private static final String TAG = "SnailActivationDialog";

    public SnailActivationDialog(Activity activity)
    {
        // The dialog theme is resolved by name at runtime through DeviceInfo2, like the layout and
        // the WebView id below.
        super(activity, DeviceInfo2.getResId(activity, "SnailActivation",
            "style"));
        this.activity = activity;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow()
            .getAttributes();

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Logger.d("TAG", String.format("width is %s height is %s", width, height));
        // Keeps a 4:3 box on the shorter screen side. In landscape the height is 80% of the screen
        // height and the width is 4/3 of that, e.g. 1920x1080 gives about 1152x864. In portrait
        // the width is 80% of the screen width and the height is 4/3 of that, e.g. 1080x1920 gives
        // about 864x1152.
        if (width > height)
        {
            params.height = (int) (height * 0.8f);
            params.width = (int) (height * 0.8f * 4f / 3f);
        }
        else
        {
            params.width = (int) (width * 0.8f);
            params.height = (int) (width * 0.8f * 4f / 3f);
        }

        // Writes the edited size back to the window before the content view is set.
        getWindow().setAttributes(params);

        setContentView(DeviceInfo2.getLayoutResId(activity,
            "snail_activation_dialog"));
        setCancelable(true);
        // Any dismissal reaches this listener, whether by back or cancel or by the page calling
        // FreeStoreInterface.finish, so every exit from the dialog continues with the default game
        // login.
        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                Logger.d(TAG, "OnDismissListener enter");
                SdkServerUtil.gameLoginDefault(activity);
            }
        });
        // Runs last so the WebView is looked up only after setContentView has inflated it.
        loadActivationPage();
    }

    private void loadActivationPage()
    {
        // get web url
        url = GameConfig.getInstance().getActivationUrl();
        // A null or empty configured address falls back to a fixed page, so loadUrl and the cookie
        // step always get a value.
        if (TextUtils.isEmpty(url))
        {
            url = "http://app.gamestore.example";
        }

        // set webview parameters
        webView = (WebView) findViewById(DeviceInfo2.getResId(getContext(),
            "webview", "id"));
        configureWebView();
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Logger.d("TAG", "webViewClient url is " + url);
                // The url parameter shadows the field here, but isActivationHost compares the
                // clicked link against the field, that is, against the activation page's host.
                if (isActivationHost(url))
                {
                    view.loadUrl(url);
                }
                else
                {
                    // Links on another host leave the dialog through an ACTION_VIEW intent. If
                    // starting it throws, for instance when no app handles the link, the exception
                    // is printed and the navigation is dropped.
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                        activity.startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches stops the WebView from loading the link itself,
                // since the same-host branch has already called loadUrl.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // load cookies
        Logger.d("TAG", "url is " + url);
        // Cookies are written before loadUrl so that the very first request for the page already
        // carries the user id, session id and app id.
        syncCookies(getContext(), url);

        // load activation page
        Logger.d(TAG, url);
        webView.loadUrl(url);
    }

    private boolean isActivationHost(String target)
    {
        if (target == null)
        {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    private static void syncCookies(Context context, String url)
    {
        LoginDispatcher session = LoginDispatcher.getInstance();
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared first. The three login values are then set on the
        // scheme-and-host prefix from stripUrlPath, which keys them to the site root rather than
        // to the page path.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(stripUrlPath(url), "nUserId="
            + session.getUdid());
        cookieManager.setCookie(stripUrlPath(url), "cIdentity="
            + session.getSessionId());
        cookieManager.setCookie(stripUrlPath(url), "nAppId="
            + GameConfig.getInstance().getAppId());
        CookieSyncManager.getInstance().sync();
    }

    private static String stripUrlPath(String url)
    {
        if (url == null || url.isEmpty())
        {
            return null;
        }

        // strip the path part from url
        for (int i = 0; i < url.length(); i++)
        {
            if (url.charAt(i) == '/')
            {
                if (i < url.length() - 1 && url.charAt(i + 1) != '/')
                {
                    url = url.substring(0, i);
                    break;
                }
                else if (i < url.length() - 1 && url.charAt(i + 1) == '/')
                {
                    // Skips the second slash of a '//' pair so the scheme separator is never taken
                    // as the start of the path.
                    i++;
                }
            }
        }

        return url;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void configureWebView()
    {
        // set webview parameters
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(2);
        webView.getSettings().setAllowFileAccess(true);

        // use "freestore" as the User-Agent
        webView.getSettings().setUserAgentString("freestore");
        // Every public @JavascriptInterface method below becomes callable from page script under
        // the name FreeStoreInterface.
        webView.addJavascriptInterface(new FreeStoreInterface(),
            "FreeStoreInterface");

        webView.setHorizontalScrollBarEnabled(true);
    }

    /**
     * Bridge whose methods run when page script calls them. Each method reads LoginDispatcher,
     * GameConfig or a system service at call time, so it reflects the session as it is at that
     * moment.
     */
    final class FreeStoreInterface
    {
        @JavascriptInterface
        public void copyToClipboard(String content)
        {
            ClipboardManager cmb = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
        }

        @JavascriptInterface
        public String getLoginInfo()
        {
            LoginDispatcher session = LoginDispatcher.getInstance();
            // Returns the same three values that syncCookies writes as cookies, joined as
            // name=value pairs with &, e.g. nUserId=<udid>&cIdentity=<session>&nAppId=<appId>.
            String ret = "nUserId=" + session.getUdid() + "&cIdentity="
                + session.getSessionId() + "&nAppId="
                + GameConfig.getInstance().getAppId();
            Logger.d("TAG", "getLoginInfo called");
            return ret;
        }

        @JavascriptInterface
        public void finish()
        {
            // Dismissing fires the listener set in the constructor, so a close driven by the page
            // also continues to the default game login.
            SnailActivationDialog.this.dismiss();
        }

        @JavascriptInterface
        public String getUserInfo()
        {
            LoginDispatcher loginDispatcher = LoginDispatcher.getInstance();
            JSONObject jsonObj = new JSONObject();
            // If a put throws, the exception is printed and the JSON built so far is still
            // returned, which may be just {}.
            try
            {
                jsonObj.put("woniutongxingzheng",
                    loginDispatcher.getAccountCombined());
                jsonObj.put("displayAccount",
                    loginDispatcher.getLoginAccount());
                jsonObj.put("nickName", loginDispatcher.getNickName());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return jsonObj.toString();
        }

        @JavascriptInterface
        public String getDeviceInfo()
        {
            return DeviceUtil.buildDeviceInfo(activity);
        }

        @JavascriptInterface
        public String getNetStatus()
        {
            Context context = activity;
            ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            // With no active network the result is NONE. WIFI and MOBILE type names are matched
            // case-insensitively, and any other type name gives UNKNOWN.
            if (info == null)
            {
                return "NONE";
            }

            String typeName = info.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI"))
            {
                return "WIFI";
            }
            else if (typeName
                .equalsIgnoreCase("MOBILE"))
            {
                TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
                // Buckets the mobile network type into 2G, 3G or 4G labels; any type not listed
                // here gives UNKNOWN.
                switch (telephonyManager.getNetworkType())
                {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS: // 2g
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3g
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE: // 4g
                    return "4G";
                default:
                    return "UNKNOWN";
                }
            }
            return "UNKNOWN";
        }

        @JavascriptInterface
        public void openLocalPage(String needLogin, String callback, int fm,
            String url)
        {
            Activity activity = SnailActivationDialog.this.activity;
            // Opens url with an ACTION_VIEW intent from the host activity. A failure to start it
            // is caught and printed, so the page receives no error back.
            try
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                activity.startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
