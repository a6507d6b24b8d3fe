/*
 * Hosts the payment-center page in a WebView and bridges it to the native pay SDK. onCreateView
 * configures the WebView, registers AndroidInterface under the JS name "AndroidInterface" and
 * loads url. That field must be set beforehand, because it is also the host that later navigations
 * are compared against. The page drives native code through the bridge: it starts payments, login
 * and sub-platform queries, and sets backType and the title. Results flow back as calls to page
 * functions such as OnSnailNetworkHallPay and OnGetUsePlatformId, posted to the WebView.
 */
package com.snail.pay.fragment.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.snail.pay.SnailPay;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.listener.GetUserPayPlatIdListener;
import com.snail.pay.listener.LoginListener;
import com.snail.pay.listener.PaymentCenterListener;
import com.snail.pay.listener.PaymentListener;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.util.ResUtil;

/**
 * 支付中心网页界面，通过 AndroidInterface 向页面提供 JS 接口
 */

@SuppressLint("SetJavaScriptEnabled")
public class BaseWebFragment extends PayBaseFragment implements View.OnClickListener {
	/**
	 * Codes passed to the page's OnSnailNetworkHallPay; finishPayProcess maps native result 1 to
	 * PAY_SUCCESS and every other value to PAY_FAILD.
	 */
	private static final int PAY_SUCCESS = 0;
	private static final int PAY_FAILD = -2005;
	private WebView webView;
	private View buttonBack;
	/**
	 * Back-key mode set by the page through setTitleViewAction and read by onBack; 0 means
	 * ordinary fragment back.
	 */
	private int backType = 0;
	/**
	 * Current page address, replaced on every same-host navigation so the host check always
	 * compares against the latest page.
	 */
	protected String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化视图
		View view = inflater.inflate(ResUtil.getLayoutId("snailpay_center_webview"), container, false);
		view.requestFocus();// 获取焦点

		webView = (WebView) view.findViewById(ResUtil.getViewId("snailpay_webview"));// 网页载体
		buttonBack = view.findViewById(ResUtil.getViewId("snailpay_button_back"));
		buttonBack.setOnClickListener(this);
		buttonBack.setVisibility(View.GONE);// 默认不显示返回键

		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);// 允许访问文件
		webSettings.setAppCacheEnabled(true);// 应用可以有缓存
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓存最大空间8M
		webSettings.setBuiltInZoomControls(true);// 支持缩放按钮
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存模式
		webSettings.setDefaultTextEncodingName("UTF-8");// 默认文本编码UTF-8
		webSettings.setDomStorageEnabled(true);// DOM Storage
		webSettings.setJavaScriptEnabled(true);// 启用JavaScript
		webSettings.setLoadWithOverviewMode(true);// 全局概览模式
		webSettings.setSupportZoom(true);// 支持缩放

		/**
		 * 增加js外部接口
		 */
		webView.addJavascriptInterface(new AndroidInterface(), "AndroidInterface");
		// Replaces the whole default user agent, so pages see only this fixed string.
		webSettings.setUserAgentString("FreeStoreAndroid");

		webView.setHorizontalScrollBarEnabled(true);

		/**
		 * 增加重定向加载处理
		 */
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 其他网站交给浏览器打开，不获得JS接口
				if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(BaseWebFragment.this.url).getHost())) {
					_mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				BaseWebFragment.this.url = url;
				// 进入短信支付页面时设置标题
				if (url.equals(DataCache.getInstance().importParams.mobileSmsWebUrl)) {
					fragmentCallActivity.setMyTitle("充值中心");
				}
				// Loading manually and returning true keeps every same-host navigation inside this
				// WebView.
				view.loadUrl(url);// 加载对应URL地址
				return true;
			}
		});
		/***
		 * 增加关闭页面通知
		 */
		webView.setWebChromeClient(new WebChromeClient() {
			public void onCloseWindow(WebView window) {
				// A close from the page reports 1 to PaymentCenterListener before the activity
				// finishes; the back button reports 2.
				PaymentCenterListener.finishPayProcess(1);
				_mContext.finish();
				super.onCloseWindow(window);
			}
		});
		webView.loadUrl(url);
		return view;
	}

	@Override
	public void onClick(View v) {
		// 点击返回按钮时触发
		if (v.equals(buttonBack)) {
			PaymentCenterListener.finishPayProcess(2);
			_mContext.finish();
		}
	}

	/**
	 * 根据backType处理返回键
	 */
	@Override
	
	public void onBack() {
		// Example: after the page calls setTitleViewAction(2), the back key runs the page's
		// OnTitleViewClick instead of leaving; 1 and any unknown value step back through web
		// history and leave only when there is none.
		switch (backType) {
		case 0:
			super.onBack();
			break;
		case 1:
			if (webView.canGoBack())
				webView.goBack();
			else
				super.onBack();
			break;
		case 2:
			webView.loadUrl("javascript:OnTitleViewClick()");
			break;
		default:
			if (webView.canGoBack())
				webView.goBack();
			else
				super.onBack();
			break;
		}
	}

	final class AndroidInterface implements PaymentListener.OnFinishListener {
		/**
		 * 网付接口（带商品信息）
		 * 
		 * @param account 账号
		 * @param productName 商品名称
		 * @param orderNum 订单号
		 * @param orderMoney 订单金额
		 * @param orderSource 订单来源
		 * @param platformId 支付平台ID
		 */
		@JavascriptInterface
		public void snailNetworkHallPay(String account, String productName, String orderNum,
				String orderMoney, String orderSource, int platformId) {
			snailNetworkHallPay(_mContext, account, productName, orderNum, orderMoney,
					orderSource, platformId, this);
		}
		/**
		 * 网付接口（不带商品信息）
		 * 
		 * @param account 账号
		 * @param orderSource 订单来源
		 * @param platformId 支付平台ID
		 */
		@JavascriptInterface
		public void snailNetworkHallPay(String account, String orderSource, int platformId) {
			// The nulls for product, order number and money always select the no-product path of
			// the eight-argument overload.
			snailNetworkHallPay(_mContext, account, null, null, null,
					orderSource, platformId, this);
		}
		
		@JavascriptInterface
		public void login() {
			// Login UI must run on the main thread, while bridge calls arrive on a WebView thread.
			_mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PaymentCenterListener.loginProcess(_mContext, new LoginListener());
				}
			
			});
			
		}
		@JavascriptInterface
		public String getLoginInfo(){
			return DataCache.getInstance().importParams.loginInfo;
		}

		/**
		 * 关闭SDK接口
		 */
		@JavascriptInterface
		public void finish() {
			_mContext.finish();
		}

		/**
		 * 设置返回键模式
		 *
		 * @param type 返回监听类型
		 */
		@JavascriptInterface
		public void setTitleViewAction(int type) {
			backType = type;
		}
		
		/**
		 * 设置标题
		 *
		 * @param text 标题
		 */
		@JavascriptInterface
		public void Log(String text) {
			// Despite its name, this sets the activity title to text.
			fragmentCallActivity.setMyTitle(text);
		}

		/**
		 * 获取当前支持的ID
		 * 成功后调用 OnGetUsePlatformId(String data)
		 */
		@JavascriptInterface
		public void getUsePlatformId() {
			SnailPay.getOnUserPayPlatId(_mContext, new GetUserPayPlatIdListener() {
						@Override
						public void onSuccess(final String ids) {
							// The listener may run on any thread, so the script call is posted to
							// the WebView's thread.
							webView.post(new Runnable() {
								@Override
								public void run() {
									evaluateJavascript("javascript:OnGetUsePlatformId(\"" + ids + "\")");
								}
							});

						}
					}
			);
		}

		public void snailNetworkHallPay(Context context, String account,
				String productName, String orderNum, String orderMoney,
				String orderSource, int platformId, PaymentListener.OnFinishListener listener) {
			// If any of the three product fields is empty or null, the call falls back to toPay
			// with only the platform and order source; if all three are present, it goes through
			// storeToPayByConfirm with the full order.
			if(TextUtils.isEmpty(productName)||TextUtils.isEmpty(orderNum)||TextUtils.isEmpty(orderMoney)){
				//没有商品信息
				SnailPay.toPay(_mContext, platformId, orderSource,listener);
			}else{
				SnailPay.storeToPayByConfirm(_mContext, account,productName, orderNum, orderMoney,
						orderSource, platformId, listener);
			}
		}
	

	@SuppressLint("NewApi")
	public void evaluateJavascript(String javascript) {
		if (webView == null){
			return;
		}
		// evaluateJavascript exists from KitKat on; older versions run the same "javascript:"
		// string through loadUrl. The callback is null, so return values are ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			webView.evaluateJavascript(javascript, null);
		}else{
			webView.loadUrl(javascript);
		}
	}
	
	@Override

		public void finishPayProcess(final int resultCode) {
			if (webView != null) {
				final int code;
				// Example: resultCode 1 calls OnSnailNetworkHallPay(0); resultCode 2 or any other
				// value calls OnSnailNetworkHallPay(-2005).
				switch (resultCode) {
				case 1:
					code = PAY_SUCCESS;
					break;
				case 2:
					code = PAY_FAILD;
					break;
				default:
					code = PAY_FAILD;
					break;
				}
				// Posted because this listener may be called off the WebView's thread.
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:OnSnailNetworkHallPay(" + code + ")");
					}
				});
			}
		}
	}
}
