/*
 * Static entry points that start a payment and report its result through
 * OnFinishListener.finishPayProcess: 1 for success, 2 for failure or cancel, -1 when an exception
 * is caught. The charge paths check the caller's parameters, write them into the shared DataCache
 * singleton, fetch the platform list through PayService and then open a payment screen. The
 * confirm paths build an order for one of four accepted platform ids and open the order screen
 * directly. SnailConst.curSDKType is set on each path before its screen is chosen. toPay skips the
 * screens and hands the payment straight to PayService.
 */
package com.snail.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.snail.pay.entry.ImportParams;
import com.snail.pay.entry.Order;
import com.snail.pay.entry.PaymentParams;
import com.snail.pay.entry.Platform;
import com.snail.pay.entry.Platforms;
import com.snail.pay.fragment.game.GamePayment;
import com.snail.pay.fragment.store.PaymentContainerActivity;
import com.snail.pay.fragment.store.StorePayment;
import com.snail.pay.listener.GetUserPayPlatIdListener;
import com.snail.pay.listener.PaymentCenterListener;
import com.snail.pay.listener.PaymentListener;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SDKUtil;
import com.snail.sdk.core.SDKType;
import com.snail.sdk.core.SnailEngine;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;

import java.util.List;

public class SnailPay {
	public static final int UPMP_REQUEST_CODE = 10;
	private static String TAG = SDKUtil.getLogTag(SnailPay.class);

	public static void toPay(final Activity activity, int platformId, String paymentParams,
			final PaymentListener.OnFinishListener listener) {
		// Stores the application context rather than the activity.
		SnailEngine.getEngine().setApplicationContext(activity.getApplicationContext());
		PayService service = PayService.getInstance(activity, SnailConst.SNAILKEY);

		// Replaces any earlier PaymentParams; the payment string is wrapped as the value of a
		// "paymentParams" key, so "{...}" becomes {"paymentParams":{...}}.
		DataCache.getInstance().paymentParams = new PaymentParams();
		DataCache.getInstance().paymentParams.platformId = platformId;
		DataCache.getInstance().paymentParams.orderResponse = "{\"paymentParams\":" + paymentParams + "}";
		service.toPay(activity, platformId, paymentParams, new OnPlatformPayFinshListener() {

			@Override
			public void onPaySuccess(int payresult, String result) {
				// The success callback calls the listener without posting to the UI thread; only
				// the failure callback below does that. Errors from hiding the progress dialog are
				// swallowed so the result is still delivered.
				if (listener != null)
					listener.finishPayProcess(1);
				try {
					AlertUtil.hideProgress();
				} catch (Exception e) {

				}

			}

			@Override
			public void onPayFailed(final String failureMessage) {
				// Posted to the UI thread because it shows a toast before reporting 2.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SDKUtil.showToast(failureMessage);
						if (listener != null)
							listener.finishPayProcess(2);
						try {
							AlertUtil.hideProgress();
						} catch (Exception e) {

						}
					}
				});

			}
		});

	}

	public static void gameCharge(Activity activity, int accessId, int accessType, ChargeParams params,
			PaymentListener.OnFinishListener l) {
		// The listener is registered before validation, but a failed check below only shows a
		// toast and never calls it.
		PaymentListener.setOnFinishListener(l);
		if (params == null) {
			SDKUtil.showToast(activity, "ChargeParams is empty please set params");
		} else if (TextUtils.isEmpty(params.getAccount())) {
			SDKUtil.showToast(activity, "Account is empty please set account");
			LogUtil.e(TAG, "Account is empty please set account");
		} else if (TextUtils.isEmpty(params.getGameId())) {
			SDKUtil.showToast(activity, "gameid is empty please set gameid!");
			LogUtil.e(TAG, "GameId is empty please set gameid!");
		} else if (accessId <= 0) {
			SDKUtil.showToast(activity, "accessId is empty please set accessId!");
			LogUtil.e(TAG, "accessId is empty please set accessId!");
		} else if (accessType <= 0) {
			SDKUtil.showToast(activity, "accessType is empty please set accessType!");
			LogUtil.e(TAG, "accessType is empty please set accessType!");
		} else {
			// Chosen before Charge so toStartActivity opens the screen for the right SDK type.
			SnailConst.curSDKType = SDKUtil.isObox() ? SDKType.OBOX : SDKType.GAME;
			DataCache.getInstance().importParams = new ImportParams();
			DataCache.getInstance().importParams.accessid = String.valueOf(accessId);
			DataCache.getInstance().importParams.accesstype = String.valueOf(accessType);
			Charge(activity, params, l);
		}

	}

	public static void gameToPayByConfirm(Activity activity, String account, String productName, String orderNum,
			String orderMoney, String orderSource, int platformId, PaymentListener.OnFinishListener listener) {
		LogUtil.i(TAG, String.format("context:%s account:%s orderSource:%s", activity, account, orderSource));
		SnailConst.curSDKType = SDKUtil.isObox() ? SDKType.OBOX : SDKType.GAME;
		toPayByConfirm(activity, account, productName, orderNum, orderMoney, orderSource, platformId, listener);
	}

	public static void storeCharge(Activity activity, StoreParams params,
			com.snail.pay.listener.PaymentCenterListener.OnFinishListener l) {
		// Registered before validation, so a later screen can report to the caller even though a
		// failed check here reports nothing.
		PaymentCenterListener.setOnFinishListener(l);
		// The channel screens (PaymentContainerActivity) report through PaymentListener, so the
		// caller hears them too when a remembered platform opens without StorePayment.
		PaymentListener.setOnFinishListener(l);
		if (params == null) {
			SDKUtil.showToast(activity, "ChargeParams is empty please set params");
		} else if (TextUtils.isEmpty(params.getMobileSmsUrl())) {
			SDKUtil.showToast(activity, "MobileSmsUrl is empty please set mobileSmsUrl");
		} else if (TextUtils.isEmpty(params.getGameUrl())) {
			SDKUtil.showToast(activity, "GameUrl is empty please set gameUrl");
		} else if (TextUtils.isEmpty(params.getMobileDataWebUrl())) {
			SDKUtil.showToast(activity, "MobileDataWebUrl is empty please set mobileDataWebUrl");
		} else if (TextUtils.isEmpty(params.getGameId())) {
			SDKUtil.showToast(activity, "gameid is empty please set gameid!");
		} else {
			// The store path always uses fixed access values instead of caller-supplied ones.
			SnailConst.curSDKType = SDKType.STORE;
			DataCache.getInstance().importParams = new ImportParams();
			DataCache.getInstance().importParams.currentPage = params.getPage();
			DataCache.getInstance().importParams.loginInfo = params.getLoginInfo();
			DataCache.getInstance().importParams.mobileSmsWebUrl = params.getMobileSmsUrl();
			DataCache.getInstance().importParams.gameWebUrl = params.getGameUrl();
			DataCache.getInstance().importParams.mobileDataWebUrl = params.getMobileDataWebUrl();
			DataCache.getInstance().importParams.accessid = "194";
			DataCache.getInstance().importParams.accesstype = "9";
			Charge(activity, params, l);
		}

	}

	public static void storeToPayByConfirm(Activity activity, String account, String productName, String orderNum,
			String orderMoney, String orderSource, int platformId, PaymentListener.OnFinishListener listener) {
		SnailConst.curSDKType = SDKType.STORE;
		LogUtil.i(TAG, String.format("context:%s account:%s orderSource:%s", activity, account, orderSource));
		toPayByConfirm(activity, account, productName, orderNum, orderMoney, orderSource, platformId, listener);
	}

	/**
	 * 银联支付结果
	 */
	public static void sendUpmpPayResult(Intent data, PaymentListener.OnFinishListener l) {
		if (null != data) {
			// String.valueOf turns a missing extra into "null", which matches no branch: the
			// progress dialog is hidden but the listener hears nothing. Matching ignores case, and
			// "fail" and "cancel" both report 2.
			String str = String.valueOf(data.getStringExtra("pay_result"));
			AlertUtil.hideProgress();
			if (str.equalsIgnoreCase("success")) {
				if (l != null)
					l.finishPayProcess(1);
			} else if (str.equalsIgnoreCase("fail")) {
				if (l != null)
					l.finishPayProcess(2);
			} else if (str.equalsIgnoreCase("cancel")) {
				if (l != null)
					l.finishPayProcess(2);
			}
			LogUtil.i("TAG", String.format("银联 —— 支付结果: %s", str));
		}
	}

	/**
	 * Fills the fields shared by the game and store paths into ImportParams, then fetches the
	 * platform list and opens a screen whether or not the request succeeds. An exception while
	 * doing this reports -1.
	 */
	private static void Charge(final Activity activity, final ChargeParams params,
			final PaymentListener.OnFinishListener l) {
		try {
			SnailEngine.getEngine().setApplicationContext(activity.getApplicationContext());
			// Normally already created by the caller; this guard keeps a direct call from failing.
			if (DataCache.getInstance().importParams == null)
				DataCache.getInstance().importParams = new ImportParams();
			DataCache.getInstance().importParams.gameId = params.getGameId();
			DataCache.getInstance().importParams.hostPlatform = SnailConst.Url.Default_Platform_Host;
			DataCache.getInstance().importParams.hostImprest = SnailConst.Url.Default_Imprest_Host;
			DataCache.getInstance().importParams.hostCard = SnailConst.Url.Default_Card_Host;
			DataCache.getInstance().importParams.isAccess = true;
			DataCache.getInstance().importParams.account = params.getAccount();
			DataCache.getInstance().importParams.orientation = params.getOrientation();
			DataCache.getInstance().importParams.showPacks = params.isShowPacks();

			// A negative least charge leaves the stored value unchanged; zero and above overwrite
			// it.
			if (params.getLeastCharge() >= 0) {
				DataCache.getInstance().importParams.leastCharge = params.getLeastCharge();
			}

			// Extra checking is turned on only when an extend string is given; an empty one leaves
			// earlier flags as they were.
			if (!TextUtils.isEmpty(params.getExtend())) {
				DataCache.getInstance().importParams.isExtra = true;
				DataCache.getInstance().importParams.extraChecking = params.getExtend();
			}

			PayService.getInstance(activity, SnailConst.SNAILKEY).getPlatforms(activity,
					new PayService.OnRequestListener<Platforms>() {

						@Override
						public void onSuccess(Platforms entry) {
							toStartActivity(activity, params);
						}

						@Override
						public void onFailed(String failureMessage) {
							// On failure the toast is shown and the screen still opens, so the
							// user is not left without a payment page.
							SDKUtil.showToast(activity, failureMessage);
							toStartActivity(activity, params);
						}
					});

		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			if (l != null)
				l.finishPayProcess(-1);
		}
	}

	/**
	 * Only ids 196, 200, 224 and 446 are accepted; any other id reports 2 and shows a toast
	 * without starting a screen. For an accepted id it builds PaymentParams and an Order, stores
	 * both in DataCache and opens the order screen.
	 */
	private static void toPayByConfirm(final Activity activity, String account, String productName, String orderNum,
			String orderMoney, String orderSource, int platformId, PaymentListener.OnFinishListener listener) {
		try {
			SnailEngine.getEngine().setApplicationContext(activity.getApplicationContext());
			PaymentParams paymentParams = new PaymentParams();
			LogUtil.i(TAG, "*************************************" + activity.toString());
			LogUtil.i(TAG, "toPayByConfirm Process id****" + android.os.Process.myPid());
			String platformName = null;
			boolean isFail = false;
			switch (platformId) {
			case 196:
				platformName = "微信支付";
				break;
			case 200:
				platformName = "支付宝手机支付";
				break;
			case 224:
				platformName = "手机QQ支付";
				break;
			case 446:
				platformName = "银行卡支付";
				break;
			default:
				isFail = true;
				break;
			}

			if (isFail) {
				if (listener != null)
					listener.finishPayProcess(2);

				SDKUtil.showToast(activity, "支付渠道未开通!");
				return;
			}

			paymentParams.platformId = platformId;
			paymentParams.platformName = platformName;
			paymentParams.productName = productName;
			paymentParams.orderNo = orderNum;
			paymentParams.money = orderMoney;
			paymentParams.extra = orderSource;
			// Wraps the order source in the same JSON shape toPay uses.
			paymentParams.orderResponse = "{\"paymentParams\":" + orderSource + "}";

			// Double.valueOf throws on a non-numeric amount; the catch below turns that into -1.
			Order order = new Order(orderSource, account, platformId, orderNum, Double.valueOf(orderMoney));

			DataCache.getInstance().order = order;
			DataCache.getInstance().paymentParams = paymentParams;

			if (DataCache.getInstance().importParams == null) {
				DataCache.getInstance().importParams = new ImportParams();
			}
			// Registered after the checks so the opened screen reports to this listener.
			PaymentListener.setOnFinishListener(listener);
			Intent intent = new Intent();
			// The TO_ORDER data URI travels with the intent to the opened screen.
			Uri data = Uri.parse(SnailConst.TO_ORDER);
			intent.setData(data);

			// Game and Obox SDKs use GamePayment; every other type goes to
			// PaymentContainerActivity.
			if (SDKUtil.isGameSDK() || SDKUtil.isOboxSDK()) {
				intent.setClass(activity, GamePayment.class);
			} else {
				intent.setClass(activity, PaymentContainerActivity.class);
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			if (listener != null)
				listener.finishPayProcess(-1);
		}
	}

	/**
	 * Defaults to StorePayment. For store, network and hand SDKs it switches to
	 * PaymentContainerActivity only when the account is non-empty, the start page is the store
	 * charge page and a remembered platform is found. Game and Obox SDKs always get GamePayment;
	 * the game SDK still calls redirectPlatform so the remembered platform is loaded, but the
	 * result does not change the screen.
	 */
	private static void toStartActivity(Activity activity, ChargeParams params) {
		Intent intent = new Intent(activity, StorePayment.class);
		if (SDKUtil.isStoreSDK() || SDKUtil.isNetWorkSDK() || SDKUtil.isHandSDK()) {
			if (!TextUtils.isEmpty(params.getAccount())
					&& DataCache.getInstance().importParams.currentPage == PayConst.PagerType.STORE_CHARGE_PAGE.value()) {
				boolean isRember = redirectPlatform(activity, params);
				if (isRember) {
					intent = new Intent(activity, PaymentContainerActivity.class);
				}
			}
		} else if (SDKUtil.isGameSDK() || SDKUtil.isOboxSDK()) {
			intent = new Intent(activity, GamePayment.class);
			if (SDKUtil.isGameSDK()) {
				redirectPlatform(activity, params);
			}
		}
		activity.startActivity(intent);
	}

	/**
	 * Resets PaymentParams first so values from an earlier payment are cleared even when nothing
	 * is remembered. It then searches the cached platform list for the locally saved id and copies
	 * that entry's details. For example, with ids [200, 196] and a saved id of 196, platPosition
	 * becomes 1 and the method returns true. It returns false when the saved id is zero or
	 * negative or is not in the list.
	 */
	private static boolean redirectPlatform(Context context, ChargeParams params) {
		DataCache.getInstance().paymentParams = new PaymentParams();
		int id = SDKUtil.getLocalPlatId(context);
		if (id > 0) {// 本地记录了上次使用的支付方式
			List<Platform> platfroms = DataCache.getInstance().platforms;
			for (int i = 0; i < platfroms.size(); i++) {
				if (platfroms.get(i).getPlatformId() == id) {
					DataCache.getInstance().paymentParams = new PaymentParams();
					DataCache.getInstance().remember_platform_id = id;
					DataCache.getInstance().paymentParams.platformId = id;
					DataCache.getInstance().paymentParams.platformTelephone = platfroms.get(i).getPlatformTelephone();
					DataCache.getInstance().paymentParams.platformName = platfroms.get(i).getName();
					DataCache.getInstance().paymentParams.extra = platfroms.get(i).getExtra();
					DataCache.getInstance().paymentParams.platPosition = i;
					return true;
				}
			}
			return false;
		}
		return false;
	}

	// 获取用户选择的支付方式
	public static void getOnUserPayPlatId(final Activity activity, final GetUserPayPlatIdListener l) {
		if (DataCache.getInstance().importParams == null) {
			DataCache.getInstance().importParams = new ImportParams();
		}
		// Only the platform host is set, which is the one field the platform-list request is given
		// here.
		DataCache.getInstance().importParams.hostPlatform = SnailConst.Url.Default_Platform_Host;
		PayService.getInstance(activity, SnailConst.SNAILKEY).getPlatforms(activity,
				new PayService.OnRequestListener<Platforms>() {

					@Override
					public void onSuccess(Platforms entry) {
						// The id is read from DataCache after the platform request succeeds. On
						// failure only a toast is shown and the listener is never called.
						l.onSuccess(DataCache.getInstance().onUserPayPlatId.toString());
					}

					@Override
					public void onFailed(String failureMessage) {
						SDKUtil.showToast(activity, failureMessage);
					}
				});
	}
}
