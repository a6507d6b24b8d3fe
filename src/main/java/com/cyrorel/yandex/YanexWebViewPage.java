/*
 * Runs a Yandex in-app payment inside a dialog page: a WebView loads an authorization URL, and the
 * first redirect whose URL contains access_token stores the token and opens YandexPlayPage. The
 * store helper's inventory result then either saves an owned purchase of the configured product to
 * the server or starts a new purchase, which is also saved. A successful save leads to consuming
 * the purchase in the store, and the consumption is then reported to the server with the token.
 * Each server call sets its own result listener on the shared httpApp just before its request. Any
 * failure ends in a toast and finish, or in a dialog offering retry or a support email.
 */
package com.cyrorel.yandex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.view.MyTwoDialog;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class YanexWebViewPage extends DialogPage implements OnClickListener {
	private final static String TAG = "@CyroRel." + YanexWebViewPage.class.getSimpleName();
	private static final int MAX_RETRY = 3;
	/**
	 * Request code passed to launchPurchaseFlow to tag the result of the purchase activity.
	 */
	static final int RC_REQUEST = 10001; // 请求识别码

	public static final String TITLE = "Yandex";
	/**
	 * Key in the page arguments that holds the authorization URL read in onCreate.
	 */
	public static final String URL = "url";

	private String titleString;
	private String urlString;
	private View buttonBack;
	private View buttonClose;
	private TextView textTitle;
	private WebView webView;
	private HttpApp httpApp;
	private OpenIabHelper mHelper;
	/**
	 * type and purchase keep the failure kind and purchase last shown by alertYandexPlay.
	 */
	private int type;
	private Purchase purchase;
	/**
	 * Stays null until a loaded URL contains access_token; while it is null, billingYandexConsume
	 * reloads the authorization page instead of reporting.
	 */
	private String accessToken;

	// 查询库存完成:有未处理的购买则先保存,否则发起购买
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				getActivity().finish();
			} else {
				Log.d(TAG, "Query inventory was successful. c199a3f1b9894722ae9286016e357d8c");
				// A purchase of the configured product still held in inventory is saved instead of
				// bought again; otherwise the order from importParams is sent as the developer
				// payload of a new purchase.
				Purchase gasPurchase = inventory.getPurchase(DataCache.getInstance().importParams.productId);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					Log.d(TAG, "We have to. Consuming history.");
					Log.d(TAG, gasPurchase.toString());
					Log.d(TAG, gasPurchase.getDeveloperPayload());
					billingYandexPlaySave(gasPurchase, 3);
				} else {
					mHelper.launchPurchaseFlow(getActivity(), DataCache.getInstance().importParams.productId, RC_REQUEST,
							mPurchaseFinishedListener, DataCache.getInstance().importParams.order);
				}
			}
		}
	};

	// 消耗完成
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			// On success the consumption is reported with three retries; on failure only an error
			// toast is shown and the activity stays open.
			if (result.isSuccess()) {
				Log.d(TAG, "Consume successful. getPurchaseState----" + purchase.getPurchaseState());
				billingYandexConsume(purchase, 3);
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	// 购买完成
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// Any failed result, including a cancelled purchase, closes the host activity without
			// contacting the server.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				getActivity().finish();
			} else {
				Log.d(TAG, "Purchase finished, sku" + purchase.getSku());
				billingYandexPlaySave(purchase, 3);
			}
		}
	};

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_webview_activity");
	}

	@Override
	public LayoutParams getLayoutParams() {
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		// The height excludes the top offset of the content view, e.g. a 1920 px screen with
		// content starting at 72 px gives a 1848 px page.
		int screenTop = MyEngine.getEngine().getActivity().getWindow().findViewById(android.R.id.content).getTop();
		return new LayoutParams(screenWidth, screenHeight - screenTop);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleString = TITLE;
		urlString = getPageArgs().getString(URL);

		textTitle = (TextView) findViewById(ResUtil.getViewId("cyrorel_title_text"));
		textTitle.setText(titleString);

		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);

		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setVisibility(View.VISIBLE);
		buttonClose.setOnClickListener(this);
		httpApp = new HttpApp(getContext());
		// 商店助手:YandexPlayPage拿到token后设置商店并查询库存,由本页的监听继续购买
		mHelper = InitYandexConfig.initYandexConfig(getActivity(), mGotInventoryListener);
		webView = (WebView) findViewById(ResUtil.getViewId("cyrorel_webview"));
		new WebViewOption(webView);
		// Starts the authorization flow; no purchase exists yet, so null is passed.
		GetToken(urlString, null);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			// Back walks the WebView history first and leaves the page only when there is none.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				getPageManager().backward();
			}
		} else if (v.equals(buttonClose)) {// 关闭页面
			getPageManager().backward();
		}
	}

	/*==================================回调处理===============================================*/
	/**
	 *
	 * 回调处理:保存支付回调数据
	 *
	 * @param times
	 *            重试次数
	 * @param purchase
	 *            谷歌回调对象.
	 */
	private void billingYandexPlaySave(final Purchase purchase, final int times) {
		Log.d(TAG, "billingYandexPlaySave:" + times);
		YandexPlaySaveSession yandexSaveSession = new YandexPlaySaveSession(purchase);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {
				// Server code 1 leads to consuming the purchase; any other code shows the server
				// message and finishes. A transport failure is not retried automatically but opens
				// the type 1 alert.
				if (httpResult.isSuccess()) {
					@SuppressWarnings("unchecked") HttpSession<String> httpSession = httpResult.getHttpSession();
					String responseString = httpSession.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(responseString);
					Log.d(TAG, "billingYandexPlaySave:" + response.getCode() + ";" + response.getMessage());
					if (response.getCode() == 1) {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else {
					alertYandexPlay(purchase, 1);
				}
			}
		});
		httpApp.request(yandexSaveSession);
	}

	/*==================================================================================*/
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		InitYandexConfig.ClearnYandexConfig();
		// dispose is skipped when no helper was created, and the field is cleared after the shared
		// Yandex config.
		if (mHelper != null) mHelper.dispose();

		mHelper = null;
	}

	/*==================================回调处理===============================================*/
	/**
	 *
	 * 回调处理:消耗品成功确认.
	 *
	 * @param times
	 *            重试从数.
	 * @param purchase
	 *            谷歌回调对象.
	 */
	private void billingYandexConsume(final Purchase purchase, final int times) {
		Log.d(TAG, "YandexConsumeSession:" + times);
		// Without a token the consumption cannot be reported, so the authorization page is loaded
		// again.
		if (accessToken == null) {
			GetToken(urlString, purchase);
		} else {
			Log.d(TAG, "GetToken");
			YandexConsumeSession yandexConsumeSession = new YandexConsumeSession(purchase, accessToken);
			httpApp.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onHttpResult(HttpResult httpResult) {
					if (httpResult.isSuccess()) {
						@SuppressWarnings("unchecked") HttpSession<String> httpSession = httpResult.getHttpSession();
						String responseString = httpSession.getResponseData();
						BaseJsonResponse response = new BaseJsonResponse(responseString);
						Log.d(TAG, "billingGooglePlayConsume:" + response.getCode() + ";" + response.getMessage());
						if (response.getCode() == 1) {
							// 成功
							Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
							String	action = "action.payment";
							// Reports success to the caller with the order id from importParams
							// before the activity closes.
							DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] { DataCache.getInstance().importParams.order });
							getActivity().finish();
						} else {
							// 保存错误
							Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					} else {
						// 提交错误
						if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
							alertYandexPlay(purchase, 2);
						} else {
							if (times > 0) {
								billingYandexConsume(purchase, times - 1);
							} else {
								alertYandexPlay(purchase, 2);
							}
						}
					}
				}
			});
			httpApp.request(yandexConsumeSession);
		}
	}

	//正则抓取页面上的内容
	public String extractPattern(String text, String regex) {
		// Returns group 1 of the first match, or null when nothing matches; with
		// "access_token=(.*?)&" on "...#access_token=abc&expires_in=60" it returns "abc", while a
		// token at the very end of the URL, with no following '&', yields null.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		if (m.find()) {
			MatchResult mr = m.toMatchResult();
			return mr.group(1);
		}
		return null;
	}

	//webView Url改变的监听
	public void GetToken(final String url, final Purchase purchase) {
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "LoadUrl=" + url);
				// Any redirect containing access_token stores the token and opens YandexPlayPage
				// with it under the key "accessToken".
				if (url != null && url.contains("access_token")) {
					//获取url中的access_token
					accessToken = extractPattern(url, "access_token=(.*?)&");
					Log.e(TAG, "access_token received");
					//跳转到支付页面
					Bundle extras = new Bundle();
					extras.putString("accessToken", accessToken);
					BillingActivity.startPage(YandexPlayPage.class, extras);
				} else {
					// Loading the URL here and returning true keeps every navigation inside this
					// WebView instead of an external browser.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {// 页面加载完成
				super.onPageFinished(view, url);
			}
		});
	}

	// 错误回调
	void complain(String message) {
		// Writes the message to the error log and shows it in a toast.
		Log.e(TAG, "****   Error: " + message);
		Toast.makeText(getContext(), "****   Error: " + message, 1000).show();
	}

	// 交易确认:payload未校验,所有购买都视为有效
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	/*==================================回调处理===============================================*/
	/**
	 *
	 * 回调处理:提醒重新向服务器保存计费信息
	 *
	 * @param purchase
	 *            谷歌回调对象.
	 * @param type
	 *            出现错误类型:1.向服务器保存计费信息;2.向服务器提交消耗品成功信息.
	 */
	private void alertYandexPlay(final Purchase purchase, final int type) {
		// The fields record the failure, while the dialog listeners use the final parameters
		// directly.
		this.purchase = purchase;
		this.type = type;
		MyTwoDialog dialog = new MyTwoDialog(getContext());
		dialog.setMessage(ResUtil.getString("cyrorel_payment_alert_message"));

		dialog.setButtonTextLeft(ResUtil.getString("cyrorel_payment_alert_try"));
		dialog.setButtonOnClickListenerLeft(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry restarts the failed step with a fresh count of 3: type 1 saves again, type
				// 2 reports the consumption again.
				if (type == 1) {
					billingYandexPlaySave(purchase, 3);
				} else if (type == 2) {
					billingYandexConsume(purchase, 3);
				}
			}
		});

		dialog.setButtonTextRight(ResUtil.getString("cyrorel_payment_alert_service"));
		dialog.setButtonOnClickListenerRight(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a support message with the store order id, the developer payload, the
				// current account id, the server id and the purchase time.
				StringBuilder builder = new StringBuilder();
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_google"));
				builder.append(purchase.getOrderId() + "\n");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_snail"));
				builder.append(purchase.getDeveloperPayload() + "\n");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_account"));
				builder.append(AccountManager.getCurrentAccount().getAid() + "\n");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_server"));
				builder.append(DataCache.getInstance().serverId + "\n");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_time"));
				// getPurchaseTime is in milliseconds and is formatted in the device's default
				// locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				String time = sdf.format(new Date(purchase.getPurchaseTime()));
				builder.append(time + "\n");
				String title = ResUtil.getString("cyrorel_payment_alert_service_title");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text"));
				try {
					Log.d(TAG, "alertYandexPlay:Mail:" + builder.toString());
					// ACTION_SENDTO with a bare mailto URI limits the chooser to email apps; when
					// none exists, the catch shows an error toast instead.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_service_text_email_error"), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}
}
