/*
 * Singleton gateway for payments. It fetches the list of payment channels through one shared HTTP
 * client, filters the list by app package and SDK type, and caches the result in DataCache. toPay
 * then hands a payment to the matching third-party SDK according to the channel id. Before
 * dispatching, toPay stores the listener in DataCache.paymentParams, so code outside this class
 * can find it later. Alipay and Unicom report results here through their SDK callbacks. UnionPay,
 * WeChat and QQ only launch an external flow, and only launch failures are reported from this
 * class.
 */
package com.snail.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.android.app.pay.PayTask;
import com.snail.pay.entry.Platform;
import com.snail.pay.entry.Platforms;
import com.snail.pay.session.PlatformsSession;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.entry.BaseEntry;
import com.snail.sdk.core.http.BaseSession;
import com.snail.sdk.core.http.SnailHttpClient;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.MD5;
import com.snail.sdk.core.util.SnailUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tenpay.paybyqq.Tenpay;
import com.unicom.dcLoader.Utils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayService {

	private static PayService instance;
	private static String TAG = SnailPayUtil.getLogTag(PayService.class);
	/**
	 * A single static client carries every GET and POST made through this service.
	 */
	private static SnailHttpClient httpClient = new SnailHttpClient();

	/**
	 * Lazily creates the single instance on its first call; later calls return it whatever context
	 * is passed.
	 */
	public static PayService getInstance(final Context context, String key) {
		String o_key = MD5.encrypt("SnAiLPaY0987654321snailpay");
		if (TextUtils.isEmpty(key) && o_key.equals(MD5.encrypt(key + "snailpay")))
			return null;
		if (instance == null) {
			// created but never run
			new Runnable() {
				public void run() {
					try {
						if (DataCache.getInstance().paymentParams.platformId == PayConst.Platform.TYPE_UNIPAY_PAY)
							Utils.getInstances().initSDK(context, 0);
					} catch (Exception e) {
					}

				}
			};
			instance = new PayService();
		}
		return instance;
	}

	private PayService() {
	}

	public interface OnRequestListener<E> {
		void onSuccess(E e);

		void onFailed(String message);
	}

	/**
	 * Issues a GET for the channel list. The callback keeps the permitted channels, stores them in
	 * DataCache together with the "|"-joined ids of direct-payment channels, and reports through
	 * l.
	 */
	public void getPlatforms(final Context context, final OnRequestListener<Platforms> l) {
		PlatformsSession platformsSession = new PlatformsSession(new OnFinishListener<Platforms>() {

			@Override
			public void notifyUIRefresh(Platforms entry) {
				LogUtil.i(TAG, entry.getMessage());
				List<Platform> platforms = new ArrayList<Platform>();
				List<String> onUserPayPlatId = new ArrayList<String>();
				if (entry != null && entry.getPayStates() != null) {
					for (int i = 0; i < entry.getPayStates().size(); i++) {
						/** 微信和手机QQ通道只在demo及cjg包中、且非游戏SDK和Obox SDK时显示 */
						if ((entry.getPayStates().get(i).getPlatformId() == 196 || entry.getPayStates().get(i).getPlatformId() == 224) && (( context.getPackageName().equals("com.tortetro.paydemo") || context.getPackageName().equals("com.tortetro.cjg")) == false || SnailPayUtil.isGameSDK() || SnailPayUtil.isOboxSDK()))
							continue;
						// Channels 229 and 203 are hidden when running as the Obox SDK.
						if ((entry.getPayStates().get(i).getPlatformId() == 229 || entry.getPayStates().get(i).getPlatformId() == 203) && SnailUtil.isOboxSDK())
							continue;
						platforms.add(entry.getPayStates().get(i));
						// A cDirectPayment value of "1" marks a direct-payment channel, and its id
						// is collected for DataCache.onUserPayPlatId.
						if ("1".equals(entry.getPayStates().get(i).getcDirectPayment())) {
							onUserPayPlatId.add(String.valueOf(entry.getPayStates().get(i).getPlatformId()));
						}
					}
					entry.setPayStates(platforms);
					DataCache.getInstance().platforms = platforms;
					DataCache.getInstance().onUserPayPlatId = parseIds(onUserPayPlatId);
				}
				// Also reached with an empty list when entry or its states are null, so the caller
				// always receives either onSuccess or onFailed.
				if (platforms.size() <= 0)
					notifyShowError("获取充值方式失败");
				else
					l.onSuccess(entry);
			}

			@Override
			public void notifyShowError(String message) {
				l.onFailed(message);
			}
		});
		// For the store SDK, the channel request runs without a progress dialog.
		if (SnailPayUtil.isStoreSDK())
			platformsSession.setShowProgress(false);
		getRequest(context, platformsSession);
	}

	/**
	 * Joins the ids with "|": ["196","224"] gives "196|224", and an empty list gives "".
	 */
	public String parseIds(List<String> list) {
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			if (i == 0)
				str = list.get(0);
			else
				str += "|" + list.get(i);
		}
		return str;
	}

	/**
	 * The checks run in order: a missing listener shows an alert, null params fail, then a
	 * disabled channel fails. Only after these does it show progress, cache the listener and
	 * dispatch by id. Any unmatched id fails with a "not integrated" message.
	 */
	public void toPay(final Activity context, int platformId, final String params, final OnPlatformPayFinshListener l) {
		if (l == null) {
			AlertUtil.show(context, "请指定回调方法.");
			return;
		}
		if (params == null) {
			l.onPayFailed("paymentParams error.");
			return;
		}
		// 已下架的支付渠道不让支付
		if (SnailPayUtil.platformDisabled(platformId)) {
			l.onPayFailed("支付渠道已下架,请选择其它充值方式进行支付.");
			return;
		}
		AlertUtil.showProgress(context, "等待完成支付....");
		DataCache.getInstance().paymentParams.finshListener = l;
		if (params != null && platformId == PayConst.Platform.TYPE_ALIPAY_APP) { // 支付宝
			// The progress dialog is dismissed before Alipay takes over; the other channels leave
			// it showing.
			AlertUtil.hideProgress();
			AliPayForApp(context, params, l);
		} else if (params != null && platformId == PayConst.Platform.TYPE_UPOMP) {
			UPOMP(context, params, l);
		} else if (platformId == PayConst.Platform.TYPE_UNIPAY_PAY) {
			try {
				// Unicom expects JSON params; a parse error is reported as a params error.
				UNIPAY_PAY(context, new JSONObject(params), l);
			} catch (Exception e) {
				l.onPayFailed("paymentParams error.");
				LogUtil.e(TAG, e.getMessage());
			}
		} else if (params != null && platformId == PayConst.Platform.TYPE_WECHAT) { // 微信
			WECHAT(context, params, l);
		} else if (params != null && platformId == PayConst.Platform.TYPE_QQ_PAY) { // 手机QQ
			QQ_PAY(context, params, l);
		} else
			l.onPayFailed("渠道还未接入.");
	}

	public <T extends BaseEntry> void postRequest(Context context, BaseSession<T> session) {
		httpClient.post(context, session);
	}

	public <T extends BaseEntry> void getRequest(Context context, BaseSession<T> session) {
		httpClient.get(context, session);
	}

	// 支付宝正常支付
	private static void AliPayForApp(Activity activity, String source, final OnPlatformPayFinshListener l) {
		try {
			LogUtil.i(TAG, String.format("正在使用  %s 支付...", "支付宝"));
			// On success, memo is passed to onPaySuccess with code 1; on failure, memo goes to
			// onPayFailed. An empty result or memo is replaced with default text first.
			PayTask payTask = new PayTask(activity, new PayTask.OnPayListener() {

				@Override
				public void onPaySuccess(Context context, String resultStatus, String memo, String result) {
					if (TextUtils.isEmpty(result))
						result = "没有返回结果.";
					if (TextUtils.isEmpty(memo))
						memo = "未完成支付.";
					LogUtil.i(TAG, String.format("支付宝 —— 支付结果: %s", result, memo));
					if (l != null)
						l.onPaySuccess(1, memo);
				}

				@Override
				public void onPayFailed(Context context, String resultStatus, String memo, String result) {
					if (TextUtils.isEmpty(result))
						result = "没有返回结果.";
					if (TextUtils.isEmpty(memo))
						memo = "未完成支付.";
					LogUtil.w(TAG, String.format("支付宝 —— 支付结果: %s", result, memo));
					if (l != null)
						l.onPayFailed(memo);
				}
			});
			payTask.pay(source);
		} catch (Exception e) {
			if (l != null)
				l.onPayFailed(e.getMessage());
		}
	}

	// 银联支付
	private static void UPOMP(Activity activity, String source, final OnPlatformPayFinshListener l) {
		try {
			LogUtil.i(TAG, String.format("正在使用  %s 支付...", "银联 "));
			// SnailPayUtil.getTn extracts the trade number. If it is empty, the payment fails.
			// Otherwise the UnionPay activity is started with mode "00", and its outcome is not
			// reported here.
			String tn = SnailPayUtil.getTn(source);
			if (StringUtils.isEmpty(tn)) {
				if (l != null)
					l.onPayFailed("请求参数错误，请重试");
			} else
				UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, "00");
		} catch (Exception e) {
			if (l != null)
				l.onPayFailed(e.getMessage());
		}
	}

	// 联通支付
	private static void UNIPAY_PAY(Context context, JSONObject params, final OnPlatformPayFinshListener l) {

		try {
			LogUtil.i(TAG, String.format("正在使用  %s 支付...", "微支付"));

			// Every key must be present, and the first missing one is reported as the failure.
			String[] checks = new String[] { "appid", "cpId", "channelid", "company", "vacCode", "props", "money", "oriderid" };
			String check = checkParamIsOk(checks, params);
			if (check != null) {
				l.onPayFailed(check);
				return;
			}
			String appId = params.getString("appid");
			String cpId = params.getString("cpId");
			String channelId = params.getString("channelid");
			String gameName = params.getString("company");
			String vacCode = params.getString("vacCode");
			String props = params.getString("props");
			// Integer division by 100, so money 650 becomes "6".
			String money = String.valueOf(params.getInt("money") / 100);
			String oriderId = params.getString("oriderid");

			Utils.getInstances().pay(context, appId, cpId, channelId, gameName, vacCode, props, money, oriderId, new Utils.UnipayPayResultListener() {

				@Override
				public void PayResult(String vaccode, int result, String msg) {

					// Result codes: 1 success, 2 failure carrying msg, 3 cancelled, and any other
					// code is a generic failure.
					switch (result) {
					case 1:
						if (l != null)
							l.onPaySuccess(1, msg);
						break;
					case 2:
						if (l != null)
							l.onPayFailed(String.format("支付失败[%s]", msg));
						break;
					case 3:
						if (l != null)
							l.onPayFailed(String.format("已取消支付", msg));
						break;
					default:
						if (l != null)
							l.onPayFailed(String.format("支付失败", msg));
						break;
					}
				}
			});

		} catch (Exception e) {
			if (l != null)
				l.onPayFailed(e.getMessage());
		}

	}

	// 微信支付
	private static void WECHAT(Context context, String paymentParams, final OnPlatformPayFinshListener l) {
		try {
			LogUtil.i(TAG, String.format("正在使用  %s 支付...", "微信"));
			String[] checks = new String[] { "appid", "partnerid", "prepayid", "noncestr", "timestamp", "sign", "appid" };
			JSONObject params = new JSONObject(paymentParams);
			String check = checkParamIsOk(checks, params);
			if (check != null) {
				l.onPayFailed(check);
				return;
			}
			PayReq req = new PayReq();
			req.appId = params.getString("appid");
			req.partnerId = params.getString("partnerid");
			req.prepayId = params.getString("prepayid");
			req.nonceStr = params.getString("noncestr");
			req.timeStamp = params.getString("timestamp");
			// The package value is a fixed constant, not taken from params.
			req.packageValue = "Sign=WXPay";
			req.sign = params.getString("sign");
			LogUtil.d(TAG, "调起支付的package串：" + req.packageValue);
			// Registers the app id, then fails if WeChat is not installed or its API is
			// unsupported. Otherwise it sends the request, and the payment outcome is not reported
			// here.
			IWXAPI api = WXAPIFactory.createWXAPI(context, params.getString("appid"));
			api.registerApp(params.getString("appid"));
			if (!api.isWXAppInstalled()) {
				if (l != null)
					l.onPayFailed("您尚未安装微信，请安装后再试");
			} else if (!api.isWXAppSupportAPI()) {
				if (l != null)
					l.onPayFailed("您的微信版本过低，请升级微信后再试");
			} else
				api.sendReq(req);
		} catch (Exception e) {
			if (l != null)
				l.onPayFailed(e.getMessage());
		}
	}

	// 手机QQ
	private static void QQ_PAY(Context context, String paymentParams, OnPlatformPayFinshListener l) {
		try {
			LogUtil.i(TAG, String.format("正在使用  %s 支付...", "手机QQ"));
			JSONObject params = new JSONObject(paymentParams);
			String tokenId = null;
			if (params.has("tokenId"))
				tokenId = params.getString("tokenId");
			// A missing tokenId, or one shorter than 32 characters, is rejected before QQ is
			// checked.
			if (tokenId == null || tokenId.length() < 32) {
				l.onPayFailed("参数不合法，请重新下单");
			} else if (Tenpay.checkMobileQQ(context.getApplicationContext())) {
				String qqVersion = Tenpay.getMobileQQVersion(context.getApplicationContext());
				// Rejects QQ versions starting with "4.2" on API levels below 12, and any version
				// starting with "5.1".
				if ((qqVersion != null && qqVersion.startsWith("4.2") && Build.VERSION.SDK_INT < 12) || qqVersion.startsWith("5.1")) {
					if (l != null)
						l.onPayFailed("很抱歉，当前手机QQ版本在此Android版本上不支持支付调用。");
				} else
					Tenpay.startQQPay(context.getApplicationContext(), tokenId);
			} else if (l != null)
				l.onPayFailed("很抱歉，当前手机未安装QQ或版本不支持。");
		} catch (Exception e) {
			if (l != null)
				l.onPayFailed(e.getMessage());
		}
	}

	/**
	 * Returns null when every key is present, a message naming the first missing key otherwise,
	 * and a generic message when params is null.
	 */
	private static String checkParamIsOk(String[] params_keys, JSONObject params) {
		if (params != null) {
			for (String key : params_keys) {
				if ( ! params.has(key))
					return String.format("参数中不存在 %s", key);
			}
		} else
			return "参数不合法，请重新下单";
		return null;
	}
}
