/*
 * Exposes static entry points for login, registration, user center, order creation, top-up and
 * payment. Each method checks its required strings in order, alerts on the first empty one and
 * stops; otherwise it builds a new ImportParams, fills hosts via setHostParams and stores it as
 * DataCache's single current importParams, replacing any earlier request. Most methods then launch
 * the Billing activity, which picks a fragment by fragmentTag; oneKeyLogin and createOrderNo
 * instead send a request through the shared static HttpApp and answer through the stored
 * callbacks. Call setSandBox first, since hosts are copied only when params are built.
 */
package com.snail.billing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.net.OnHttpCallbackListener;
import com.android.net.impl.HttpApp;
import com.android.os.MyEngine;
import com.android.util.AlertUtil;
import com.snail.billing.json.JsonCreateImprestOrder;
import com.snail.billing.json.JsonCreateOrder;
import com.snail.billing.json.JsonRandomRegister;
import com.snail.billing.session.CreateImprestOrderSession;
import com.snail.billing.session.CreateOrderSession;
import com.snail.billing.session.RandomRegisterSession;
import com.snail.billing.util.AccountJsonArray;
import com.snail.billing.util.AccountManager;

import java.math.BigDecimal;

public class BillingService {

	/**
	 * Only sets the flag; its value reaches a request when the next entry method calls
	 * setHostParams, so params already stored keep their old hosts.
	 */
	public static void setSandBox(boolean isSandbox) {
		DataCache.getInstance().isSandbox = isSandbox;
	}

	/**
	 * Copies the sandbox or production host set into the given params from the current flag;
	 * isAccess ends up true in both branches.
	 */
	private static void setHostParams(ImportParams importParams) {
		boolean isSandbox = DataCache.getInstance().isSandbox;
		if (isSandbox) {
			importParams.hostPlatform = "platform.sandbox.example";
			importParams.hostImprest = "payment.sandbox.example";
			importParams.hostCard = "payment.sandbox.example";
			importParams.hostBusiness = "business.sandbox.example";
			importParams.hostSecurity = "security.example";
			importParams.isAccess = true;
		} else {
			importParams.hostPlatform = "platform.example";
			importParams.hostImprest = "imprest.example";
			importParams.hostCard = "card.example";
			importParams.hostBusiness = "passport.example";
			importParams.hostSecurity = "security.example";
			importParams.isAccess = true;
		}
	}

	/**
	 * Logs in without UI: with no stored account it asks the server for a random registration,
	 * saves the returned pair and passes it to the callback; with stored accounts it passes the
	 * first one straight away, with no request.
	 */
	public static void oneKeyLogin(Context context, String gameId, String extra, LoginCallback loginCallback) {
		// An empty gameId shows an alert and returns with no callback at all.
		if (TextUtils.isEmpty(gameId)) {
			AlertUtil.show(context, "gameId param is null");

		} else {
			ImportParams importParams = new ImportParams();
			importParams.gameId = gameId;
			importParams.loginCallback = loginCallback;
			importParams.fragmentTag = ImportParams.TAG_ONE_KEY_LOGIN;
			setHostParams(importParams);
			DataCache.getInstance().importParams = importParams;
			MyEngine.getEngine().setApplicationContext(context.getApplicationContext());
			// Replaces the shared app field, so a later oneKeyLogin or createOrderNo call swaps in
			// its own HttpApp and listener.
			app = new HttpApp(context);
			// ------------------检测缓存和用户信息状态-------------------
			AccountManager.checkUUID();
			AccountManager.checkAccount();

			// Accounts are read only after the two checks above have run; index 0 of the list is
			// the one used for login.
			AccountJsonArray accountJsonArray = new AccountJsonArray(AccountManager.getAccount());
			if (accountJsonArray.length() == 0) {
				final RandomRegisterSession randomRegisterSession = new RandomRegisterSession();
				app.setOnHttpCallbackListener(new OnHttpCallbackListener() {

					@Override
					public void onHttpCallback(HttpSession... httpSessions) {
						for (HttpSession httpSession : httpSessions) {
							// Only the response of this call's session is handled; other sessions
							// in the same callback are skipped.
							if (httpSession.equals(randomRegisterSession)) {
								JsonRandomRegister jsonRandomRegister = new JsonRandomRegister((String) randomRegisterSession.getResponseData());
								// Code "1" means success; any other code only shows the server
								// message as a toast and no callback runs.
								if (jsonRandomRegister.getCode().equals("1")) {
									Toast.makeText(context, jsonRandomRegister.getMessage(), Toast.LENGTH_SHORT).show();
									String account = jsonRandomRegister.getPassport();
									String pwd = jsonRandomRegister.getPasswd();
									// Saving before the callback means the next oneKeyLogin finds
									// this account and skips the network.
									AccountManager.putAccount(account, pwd, "1");
									// The callback is read from DataCache at response time, not
									// from the parameter, so if another entry method has replaced
									// importParams meanwhile, that newer request's callback gets
									// the result.
									if (DataCache.getInstance().importParams.loginCallback != null) {
										DataCache.getInstance().importParams.loginCallback.onLoginCallback(account, pwd);
									}

								} else {
									Toast.makeText(context, jsonRandomRegister.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
				app.request(randomRegisterSession);
			} else {
				String account = accountJsonArray.getList().get(0).getAccount();
				String pwd = accountJsonArray.getList().get(0).getPwd();
				if (DataCache.getInstance().importParams.loginCallback != null) {
					DataCache.getInstance().importParams.loginCallback.onLoginCallback(account, pwd);
				}
			}

		}

	}

	/**
	 * Only gameId is required; Billing then shows LoginFragment for TAG_COMMON_LOGIN, and this
	 * method returns right after starting it.
	 */
	public static void commonLogin(Context context, String gameId, String extra, LoginCallback loginCallback) {
		if (TextUtils.isEmpty(gameId)) {
			AlertUtil.show(context, "gameId param is null");
		} else {
			ImportParams importParams = new ImportParams();
			importParams.gameId = gameId;
			importParams.loginCallback = loginCallback;
			importParams.fragmentTag = ImportParams.TAG_COMMON_LOGIN;
			setHostParams(importParams);
			DataCache.getInstance().importParams = importParams;
			Intent intent = new Intent();
			intent.setClass(context, Billing.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Same flow as commonLogin with TAG_COMMON_REGISTER, so Billing shows RegisterFragment.
	 */
	public static void commonRegister(Context context, String gameId, String extra, LoginCallback loginCallback) {
		if (TextUtils.isEmpty(gameId)) {
			AlertUtil.show(context, "gameId param is null");
		} else {
			ImportParams importParams = new ImportParams();
			importParams.gameId = gameId;
			importParams.loginCallback = loginCallback;
			importParams.fragmentTag = ImportParams.TAG_COMMON_REGISTER;
			setHostParams(importParams);
			DataCache.getInstance().importParams = importParams;
			Intent intent = new Intent();
			intent.setClass(context, Billing.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Checks account, then gameId, then serverId; only the first empty one is reported.
	 */
	public static void startUserCenter(Context context, String account, String gameId, String serverId, String extra, LoginCallback loginCallback) {
		if (TextUtils.isEmpty(account)) {
			AlertUtil.show(context, "account param is null");
		} else {
			if (TextUtils.isEmpty(gameId)) {
				AlertUtil.show(context, "gameId param is null");
			} else {
				if (TextUtils.isEmpty(serverId)) {
					AlertUtil.show(context, "serverId param is null");
				} else {
					ImportParams importParams = new ImportParams();
					importParams.account = account;
					importParams.gameId = gameId;
					importParams.serverId = serverId;
					importParams.loginCallback = loginCallback;
					importParams.fragmentTag = ImportParams.TAG_START_USER_CENTER;
					setHostParams(importParams);
					DataCache.getInstance().importParams = importParams;
					Intent intent = new Intent();
					intent.setClass(context, Billing.class);
					context.startActivity(intent);
				}
			}
		}
	}

	// 创建订单
	private static HttpApp app;
	/**
	 * Handles standard order creation: code "1" passes the order number to the current
	 * paymentOrderCallback, any other code shows the message as a toast on the engine's
	 * application context. Any exception while parsing is caught and printed, so a malformed
	 * response yields neither callback nor toast.
	 */
	private static OnHttpCallbackListener createOrderSessionHttpCallbackListener = new OnHttpCallbackListener() {

		@Override
		public void onHttpCallback(HttpSession... httpSessions) {
			for (HttpSession httpSession : httpSessions) {
				try {
					JsonCreateOrder jsonCreateOrder = new JsonCreateOrder((String) httpSession.getResponseData());
					if (jsonCreateOrder.getCode().equals("1")) {
						if (DataCache.getInstance().importParams.paymentOrderCallback != null) {
							DataCache.getInstance().importParams.paymentOrderCallback.onPaymentOrderCallback(jsonCreateOrder.getOrderNo());
						}
					} else {
						Toast.makeText(MyEngine.getEngine().getApplicationContext(), jsonCreateOrder.getMessage(), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};
	/**
	 * Handles top-up order creation the same way, but parsing is not wrapped in try, so an
	 * exception from JsonCreateImprestOrder propagates out of this callback.
	 */
	private static OnHttpCallbackListener createImprestOrderSessionHttpCallbackListener = new OnHttpCallbackListener() {

		@Override
		public void onHttpCallback(HttpSession... httpSessions) {
			for (HttpSession httpSession : httpSessions) {
				JsonCreateImprestOrder jsonCreateImprestOrder = new JsonCreateImprestOrder((String) httpSession.getResponseData());
				if (jsonCreateImprestOrder.getCode().equals("1")) {
					String orderNo = jsonCreateImprestOrder.getOrderNo();
					if (DataCache.getInstance().importParams.paymentOrderCallback != null) {
						DataCache.getInstance().importParams.paymentOrderCallback.onPaymentOrderCallback(orderNo);
					}
				} else {
					Toast.makeText(MyEngine.getEngine().getApplicationContext(), jsonCreateImprestOrder.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Validates partnerId, gameId and serverId; accountId may be empty and is stored as aid
	 * unchecked.
	 */
	public static void createOrderNo(Context context, String partnerId, String gameId, String serverId, String accountId, String extra, PaymentOrderCallback paymentOrderCallback) {
		if (TextUtils.isEmpty(partnerId)) {
			AlertUtil.show(context, "partnerId param is null");
		} else {
			if (TextUtils.isEmpty(gameId)) {
				AlertUtil.show(context, "gameId param is null");
			} else {
				if (TextUtils.isEmpty(serverId)) {
					AlertUtil.show(context, "serverId param is null");
				} else {
					// Left-pads partnerId with zeros to at least three characters: "7" becomes
					// "07" then "007"; "12" becomes "012"; "1234" is left as is.
					while (partnerId.length() < 3) {
						partnerId = "0" + partnerId;
					}

					ImportParams importParams = new ImportParams();
					importParams.gameId = gameId;
					importParams.serverId = serverId;
					importParams.partnerId = partnerId;
					importParams.aid = accountId;
					importParams.paymentOrderCallback = paymentOrderCallback;
					importParams.fragmentTag = ImportParams.TAG_CREATE_ORDER_NO;
					setHostParams(importParams);
					DataCache.getInstance().importParams = importParams;
					// Set before the request because both order listeners show their toasts on the
					// engine's application context.
					MyEngine.getEngine().setApplicationContext(context.getApplicationContext());
					app = new HttpApp(context);
					// After padding, "7", "07" and "007" all select the standard order session;
					// every other partnerId goes to the top-up order session, each with its
					// matching listener.
					if (partnerId.equals("007")) {
						CreateOrderSession createOrderSession = new CreateOrderSession();
						app.setOnHttpCallbackListener(createOrderSessionHttpCallbackListener);
						app.request(createOrderSession);
					} else {
						CreateImprestOrderSession createImprestOrderSession = new CreateImprestOrderSession();
						app.setOnHttpCallbackListener(createImprestOrderSessionHttpCallbackListener);
						app.request(createImprestOrderSession);
					}
				}
			}
		}
	}

	/**
	 * Besides the empty checks, imprestDestination must be exactly "1" or "2"; anything else
	 * alerts "param is error". serverId is checked only after the destination passes.
	 */
	public static void imprestForGame(Context context, String account, String gameId, String imprestDestination, String serverId, String extra) {
		if (TextUtils.isEmpty(account)) {
			AlertUtil.show(context, "account param is null");
		} else {
			if (TextUtils.isEmpty(gameId)) {
				AlertUtil.show(context, "gameId param is null");
			} else {
				if (TextUtils.isEmpty(imprestDestination)) {
					AlertUtil.show(context, "imprestDestination param is null");
				} else {
					if ("1".equals(imprestDestination) || "2".equals(imprestDestination)) {
						if (TextUtils.isEmpty(serverId)) {
							AlertUtil.show(context, "serverId param is null");
						} else {
							ImportParams importParams = new ImportParams();
							importParams.account = account;
							importParams.gameId = gameId;
							importParams.imprestDestination = imprestDestination;
							importParams.serverId = serverId;
							importParams.fragmentTag = ImportParams.TAG_IMPREST_FOR_GAME;
							setHostParams(importParams);
							DataCache.getInstance().importParams = importParams;
							Intent intent = new Intent();
							intent.setClass(context, Billing.class);
							context.startActivity(intent);
						}
					} else {
						AlertUtil.show(context, "imprestDestination param is error");
					}
				}
			}
		}
	}

	/**
	 * Requires orderNo, account, gameId, produceName and a nonzero numeric price, checked in that
	 * order; backUrl, fontUrl and extra are not checked.
	 */
	public static void paymentForGame(Context context, String orderNo, String account, String gameId, String produceName, String price, String backUrl, String fontUrl,
			String extra) {
		if (TextUtils.isEmpty(orderNo)) {
			AlertUtil.show(context, "orderNo param is null");
		} else {
			if (TextUtils.isEmpty(account)) {
				AlertUtil.show(context, "account param is null");
			} else {
				if (TextUtils.isEmpty(gameId)) {
					AlertUtil.show(context, "gameId param is null");
				} else {
					if (TextUtils.isEmpty(produceName)) {
						AlertUtil.show(context, "produceName param is null");
					} else {
						if (TextUtils.isEmpty(price)) {
							AlertUtil.show(context, "price param is null");
						} else {
							// Parses price only to test its format: "6.00" passes, while "abc" or
							// "6,00" throws, alerts and returns before the zero test.
							try {
								new BigDecimal(price);

							} catch (Exception e) {
								AlertUtil.show(context, "price param is error");
								return;
							}
							// compareTo ignores scale, so "0.00" counts as zero too
							if (new BigDecimal(price).compareTo(BigDecimal.ZERO) == 0) {
								AlertUtil.show(context, "price param is error");
							} else {
								// price is stored as the caller's string, so "6.0" stays "6.0"
								// rather than a normalized value.
								ImportParams importParams = new ImportParams();
								importParams.account = account;
								importParams.gameId = gameId;
								importParams.orderNo = orderNo;
								importParams.produceName = produceName;
								importParams.price = price;
								importParams.backUrl = backUrl;
								importParams.fontUrl = fontUrl;
								importParams.fragmentTag = ImportParams.TAG_PAYMENT_FOR_GAME;
								setHostParams(importParams);
								DataCache.getInstance().importParams = importParams;
								Intent intent = new Intent();
								intent.setClass(context, Billing.class);
								context.startActivity(intent);
							}
						}
					}
				}
			}
		}
	}
}
