/*
 * A process-wide singleton holding the login listener, the SMS-login polling state and a
 * main-thread Handler. The SMS login runs in order: loginByImsi registers the sent-SMS receiver
 * and starts SendSmsTask, the receiver's OK starts the retryLogin polls, and a poll or the timeout
 * ends it. polling is the shared switch: stopPolling clears it and the pending timeout, and every
 * SMS callback checks it first, so late answers are dropped. The listener is read when an answer
 * arrives, so one replaced mid-request hears that answer.
 */
package com.tortetro.sdkcore.aas.logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.snail.snailproxysdk.ProxyRecordCache;
import com.tortetro.sdkcore.aas.model.AasSession;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.model.PayInfo;
import com.tortetro.sdkcore.open.BindCallbackListener;
import com.tortetro.sdkcore.open.QueryBalanceListener;
import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.ApiConstants;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdkcore.util.PrefsStore;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * 账号服务器（安全中心）客户端及登录数据
 *
 * Logs in on the account server (password, one-key SMS, aid + uuid), then hands the aid and
 * session on to SdkServerUtil.login. Results go to the login listener: end(code) / end(flag, code)
 * or forwardTo(). The account history lives in ProxyRecordCache, single values in PrefsStore.
 */
public final class LoginDispatcher {

	private static final String TAG = "LoginDispatcher";

	/** the account server's signed calls: the security centre's api, %s/%s = accessId/accessType */
	static final String AAS_URL = "https://security.gamevendor.example/api/%s/%s/";

	/** the account server's SMS gateway, where the one-key registration SMS goes */
	static final String SMS_GATEWAY = "10690222";

	/** polls of the SMS login before it gives up (one every 3 s, as long as the 20 s timeout) */
	private static final int MAX_POLL = 6;

	/** mobile types of the SMS poll that one-key registration supports: 移动, 联通, 电信 */
	private static final String[] MOBILE_TYPES = { "1", "2", "3" };

	/**
	 * Created lazily by getInstance and never reset here. isInstanceCreated reads it without
	 * locking.
	 */
	static LoginDispatcher instance;

	/**
	 * Bound to the main looper, so removeCallbacks and any posted timeout act on the main thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	LoginCallbackListener loginListener;

	/**
	 * Counts SMS-login polls. loginByImsi and the receiver reset it to 0 before polling starts,
	 * and retryLogin only reads it.
	 */
	int registerRetryCount;

	/**
	 * Cached Context. ctx() replaces it with GameConfig's whenever that is non-null, and
	 * setActivity seeds it only while it is still null.
	 */
	Context context;

	/**
	 * Set to the default SmsManager by loginByImsi before the send thread starts.
	 */
	SmsManager smsManager;

	/** true while the SMS login waits for the server to see the SMS */
	private boolean polling;

	Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// Acts only while polling is on, so a timeout that fires after success or failure does
			// nothing. It also clears polling, so later poll answers are ignored.
			if (polling) {
				polling = false;
				DeviceInfo2.showToast("短信登录超时，请使用账号登录");
				if (loginListener != null) {
					loginListener.end(-15);
				}
			}
		}
	};

	private Activity activity;

	private boolean receiverRegistered;

	/** the sent-broadcast of the registration SMS: sent → poll the server, failed → end(-4) */
	private final BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			Logger.d(TAG, "registration sms sent, result " + getResultCode());
			// A sent-result that arrives when no SMS login is active is ignored and starts no
			// poll.
			if (!polling) {
				return;
			}
			// RESULT_OK starts polling with the uuid from the key_sms_uuid extra as the only
			// parameter.
			if (getResultCode() == Activity.RESULT_OK) {
				String uuid = intent.getStringExtra("key_sms_uuid");
				SignedRequestParams params = new SignedRequestParams();
				params.addParam("uuid", uuid);
				registerRetryCount = 0;
				retryLogin(params, uuid);
			} else {
				// Any other result stops polling and cancels the timeout before the listener hears
				// -4.
				stopPolling();
				DeviceInfo2.showToast("短信发送失败，请使用账号登录");
				if (loginListener != null) {
					loginListener.end(-4);
				}
			}
		}
	};

	private LoginDispatcher() {
		// May be null if GameConfig has no context yet. ctx() and setActivity fill it later.
		context = GameConfig.getInstance().getContext();
	}

	public static synchronized LoginDispatcher getInstance() {
		if (instance == null) {
			instance = new LoginDispatcher();
		}
		return instance;
	}

	public static boolean isInstanceCreated() {
		return instance != null;
	}

	/**
	 * Every stored-value and receiver call goes through here, so GameConfig or setActivity must
	 * have supplied a context first. Otherwise this returns null.
	 */
	private Context ctx() {
		Context gameContext = GameConfig.getInstance().getContext();
		if (gameContext != null) {
			context = gameContext;
		}
		return context;
	}

	// ---------------------------------------------------------------- lifecycle

	public void setActivity(Activity activity) {
		this.activity = activity;
		if (context == null && activity != null) {
			// The application context keeps the Activity out of the long-lived singleton's context
			// field.
			context = activity.getApplicationContext();
		}
	}

	public void clearActivity() {
		activity = null;
	}

	public void start() {
		AasSession.getInstance().setUserId(SMS_GATEWAY);
		// Guarded by receiverRegistered, so calling start again does not register twice.
		registerSmsReceiver();
	}

	public void stop() {
		// Ends polling and the timeout but leaves the receiver registered. release unregisters it.
		stopPolling();
	}

	public void release() {
		unregisterSmsReceiver();
		clearActivity();
	}

	public void registerSmsReceiver() {
		if (!receiverRegistered) {
			ctx().registerReceiver(smsSentReceiver, new IntentFilter("com.snail.mobile.SEND_REG_SMS"));
			receiverRegistered = true;
		}
	}

	public void unregisterSmsReceiver() {
		if (receiverRegistered) {
			// The flag is cleared first, so a failing unregister still leaves the dispatcher able
			// to register again. The exception, such as the one for a receiver this context never
			// registered, is only logged.
			receiverRegistered = false;
			try {
				ctx().unregisterReceiver(smsSentReceiver);
			} catch (Exception e) {
				Logger.w(TAG, e);
			}
		}
	}

	public void setLoginListener(LoginCallbackListener listener) {
		loginListener = listener;
	}

	public void forwardTo() {
		// A relay that does nothing when no listener is set.
		if (loginListener != null) {
			loginListener.forwardTo();
		}
	}

	private void stopPolling() {
		polling = false;
		// Removing the callback stops a queued timeout from firing later. Besides timeoutTask,
		// this is the only place that clears polling.
		handler.removeCallbacks(timeoutTask);
	}

	// ---------------------------------------------------------------- login

	/**
	 * @param password MD5 of the password, upper case
	 */
	public void generalLogin(final String account, final String password, final boolean remember) {
		SignedParams params = new SignedParams();
		params.addParam("account", account);
		params.addParam("password", password);
		SignedRequests.postSigned(AAS_URL + "passportlogin", params, new AasResponseHandler() {
			@Override
			void onOk(JSONObject json) throws Exception {
				// These saves run only on msgcode 1 and before loggedIn, so the platform login
				// sees the new account. The password goes both to the single value and to the
				// history cache.
				saveMaskedAccount(account);
				savePassword(password);
				saveRememberFlag(remember);
				saveCredentials(account, password);
				saveIsAccountLogin(false);
				loggedIn(json);
			}

			@Override
			void onError(int code) {
				if (loginListener != null) {
					// Password-login failures use the two-argument end with roleFlag 0, including
					// -7 for an unreadable answer and -16 without a connection.
					loginListener.end(0, code);
				}
			}
		});
	}

	public void generalRegister(String account, String password) {
		SignedParams params = new SignedParams();
		params.addParam("account", account);
		// Unlike generalLogin, registration hashes here: the typed password is hashed to
		// upper-case MD5, and the typed one goes on to GeneralRegisterHandler.
		params.addParam("password", Md5Utils.encrypt(password).toUpperCase());
		SignedRequests.postSigned(AAS_URL + "passportregister", params,
				new GeneralRegisterHandler(this, account, password));
	}

	/**
	 * Logs in with an aid and the uuid that an SMS (or the store app) authorised.
	 */
	public void quickLogin(String aid, String uuid) {
		// An empty mobile is sent, and the server's answer alone decides whether a mobile is
		// stored.
		imsiLogin("", aid, uuid);
	}

	public void imsiLogin(String phone, String aid, String uuid) {
		// Stops any SMS polling first, so a uuid login started mid-poll ends the poll and cancels
		// its timeout.
		stopPolling();
		SignedParams params = new SignedParams();
		params.addParam("aid", aid);
		params.addParam("uuid", uuid);
		params.addParam("mobile", phone);
		SignedRequests.postSigned(AAS_URL + "uuidlogin", params, new AasResponseHandler() {
			@Override
			void onOk(JSONObject json) throws Exception {
				saveMaskedAccount(json.getString("account"));
				String mobile = json.optString("mobile");
				// The three fast-login values m_p, f_a and f_l are written only when the answer
				// has a real mobile. isNonEmpty also rejects the text null, which optString yields
				// for a JSON null.
				if (isNonEmpty(mobile)) {
					PrefsStore.save(ctx(), "m_p", mobile);
					PrefsStore.save(ctx(), "f_a", json.getString("aid"));
					PrefsStore.save(ctx(), "f_l", true);
				}
				saveIsAccountLogin(true);
				loggedIn(json);
			}

			@Override
			void onError(int code) {
				if (loginListener != null) {
					// uuid-login failures use the one-argument end, unlike generalLogin.
					loginListener.end(code);
				}
			}
		});
	}

	/** the account server's login answer: keep the account, go on to the platform login */
	private void loggedIn(JSONObject json) throws Exception {
		// getString throws on a missing aid, account or session. The handler turns that into
		// onError(-7), so nothing after the failing read is saved, while saves made earlier in
		// onOk remain.
		String aid = json.getString("aid");
		String account = json.getString("account");
		saveAid(aid);
		PrefsStore.save(ctx(), "a_c", account);
		saveAlias(json.optString("alias"));
		// The same listener is passed on, so the rest of the login reports to it.
		SdkServerUtil.login(ctx(), account, aid, GameConfig.getInstance().getAppId(),
				json.getString("session"), loginListener);
	}

	/**
	 * One-key login: sends the registration SMS, then polls the server until it has seen it.
	 */
	public void loginByImsi(String imsi) {
		Logger.d(TAG, "sms login, imsi " + imsi);
		// Reuses the stored uuid, so repeated SMS logins keep one identity. A new one is made only
		// when none is stored, and it is 32 hex characters because the 4 dashes of the
		// 36-character form are removed.
		String uuid = getUUID();
		if (!isNonEmpty(uuid)) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			saveUuid(uuid);
		}
		// Called only to refresh the cached context before the receiver is registered.
		ctx();
		AasSession.getInstance().setUserId(SMS_GATEWAY);
		registerSmsReceiver();
		smsManager = SmsManager.getDefault();
		registerRetryCount = 0;
		// Set before the send thread starts, because the sent-broadcast is ignored while polling
		// is false.
		polling = true;
		new Thread(new SendSmsTask(this, uuid)).start();
	}

	/**
	 * One poll of the SMS login. QuickLoginHandler calls it again while the server has not seen
	 * the SMS.
	 */
	void retryLogin(SignedRequestParams params, String uuid) {
		// Each poll checks polling first, so a stop, timeout or success between polls ends the
		// chain.
		if (!polling) {
			return;
		}
		// Past MAX_POLL the timeout runs at once instead of another request. Removing it first
		// keeps a queued copy from running as well.
		if (registerRetryCount > MAX_POLL) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask.run();
			return;
		}
		// QuickLoginHandler does the real handling of each answer. The wrapper below only decides
		// first whether polling ends.
		final QuickLoginHandler poll = new QuickLoginHandler(this, uuid, params);
		SignedRequests.postSigned(AAS_URL + "uuidquery", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				if (!polling) {
					return;
				}
				// once the server has seen the SMS the poll ends here, whatever comes next
				try {
					// A non-empty mobile ends polling, and so does a body that cannot be parsed.
					// In both cases QuickLoginHandler still gets the answer.
					if (isNonEmpty(new JSONObject(new String(body, "UTF-8")).optString("mobile"))) {
						stopPolling();
					}
				} catch (Exception e) {
					stopPolling();
				}
				poll.onSuccess(statusCode, headers, body);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				// Failures go straight to QuickLoginHandler without the polling check, and polling
				// stays on.
				poll.onFailure(statusCode, headers, body, error);
			}
		});
	}

	/**
	 * @param extra the mobile that OneKeyRegisterHandler checks: empty goes on to the login
	 */
	void oneKeyRegister(String mobile, String uuid, String extra) {
		// Ends polling before registering, so no further poll or timeout reaches the listener
		// while registration runs.
		stopPolling();
		SignedParams params = new SignedParams();
		params.addParam("mobile", mobile);
		params.addParam("uuid", uuid);
		SignedRequests.postSigned(AAS_URL + "onekeyregister", params, new OneKeyRegisterHandler(this, extra, uuid));
	}

	boolean isNonEmpty(String value) {
		// Treats null, the empty string and the literal text null alike.
		return !TextUtils.isEmpty(value) && !"null".equals(value);
	}

	boolean isSupportedMobileType(String mobileType) {
		// Exact string match, so null or 01 is not supported.
		for (String type : MOBILE_TYPES) {
			if (type.equals(mobileType)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- password

	/**
	 * @param oldPassword MD5, upper case; the answer is forwardTo() or end(code)
	 */
	public void changePassword(String oldPassword, String newPassword) {
		// Authenticated by the stored aid and sessionId. oldPassword must already be hashed, and
		// newPassword is sent exactly as passed.
		SignedParams params = sessionParams();
		params.addParam("oldPassword", oldPassword);
		params.addParam("newPassword", newPassword);
		SignedRequests.postSigned(AAS_URL + "updatepassword", params, new AasResponseHandler() {
			@Override
			void onOk(JSONObject json) {
				// Success goes to forwardTo, not end, so the listener moves on instead of
				// finishing.
				forwardTo();
			}

			@Override
			void onError(int code) {
				if (loginListener != null) {
					loginListener.end(code);
				}
			}
		});
	}

	public void sendResetPwdCode(String account, ResetPwdListener listener) {
		SignedParams params = new SignedParams();
		params.addParam(ApiConstants.ACCOUNT, account);
		// Uses the ApiConstants endpoint rather than AAS_URL, and SmsCodeHandler reports to the
		// ResetPwdListener. startPasswordReset below only calls this.
		SignedRequests.postSigned(ApiConstants.SEND_SMS_CODE_URL, params, new SmsCodeHandler(this, listener));
	}

	public void startPasswordReset(String account, ResetPwdListener listener) {
		sendResetPwdCode(account, listener);
	}

	/**
	 * @param password the new password as typed
	 */
	public void resetPwd(String account, String code, String password, ResetPwdListener listener) {
		SignedParams params = new SignedParams();
		params.addParam(ApiConstants.ACCOUNT, account);
		// The new password is hashed here in the same upper-case MD5 form as generalRegister, so
		// callers pass it as typed. resetPassword below only calls this.
		params.addParam(ApiConstants.NEW_PASSWORD, Md5Utils.encrypt(password).toUpperCase());
		params.addParam(ApiConstants.SMS_CODE, code);
		SignedRequests.postSigned(ApiConstants.RESET_PASSWORD_URL, params, new SmsCodeHandler(this, listener));
	}

	public void resetPassword(String account, String code, String password, ResetPwdListener listener) {
		resetPwd(account, code, password, listener);
	}

	// ---------------------------------------------------------------- user centre

	public void queryBalance(Activity activity, final QueryBalanceListener listener) {
		SignedRequests.postSigned(AAS_URL + "querybalance", sessionParams(), new AasResponseHandler() {
			@Override
			void onOk(JSONObject json) throws Exception {
				// On success the code is 0 with the snailCoin and renminbi fields. Any failure
				// gives its code with both amounts 0, for example -16, 0, 0 without a connection.
				listener.onResult(0, json.getInt("snailCoin"), json.getInt("renminbi"));
			}

			@Override
			void onError(int code) {
				listener.onResult(code, 0, 0);
			}
		});
	}

	/** 2 and the number when a mobile is bound, 3 when none, 7 no connection, 8 error */
	public void fetchBindMobileNum(final BindCallbackListener listener) {
		SignedParams params = new SignedParams();
		// The query is keyed by account alone, with no aid or session.
		params.addParam(ApiConstants.ACCOUNT, getAccountCombined());
		SignedRequests.postSigned(ApiConstants.QUERY_PASSPORT_MOBILE_URL, params,
				new BindHandler(listener, BindCallbackListener.ERROR) {
			@Override
			void onJson(JSONObject json) throws Exception {
				// onJson is overridden, so success is the field code equal to 1 rather than
				// msgcode, and no message toast is shown. Any other code goes to onError and maps
				// to ERROR.
				if (json.getInt("code") != 1) {
					onError(json.getInt("code"));
				} else if (isNonEmpty(json.optString("mobile"))) {
					// BIND_PENDING carries the bound number. An empty or null mobile is reported
					// as BIND_FAILED with an empty string.
					listener.onResult(BindCallbackListener.BIND_PENDING, json.getString("mobile"));
				} else {
					listener.onResult(BindCallbackListener.BIND_FAILED, "");
				}
			}
		});
	}

	/** 4 sent, 9 refused (the user may ask again), 7 no connection */
	public void getMobileCode(String phone, final BindCallbackListener listener) {
		SignedParams params = sessionParams();
		params.addParam("mobile", phone);
		// Refusals map to BIND_RETRY here, unlike bindMobile's ERROR.
		SignedRequests.postSigned(AAS_URL + "bindmobilecode", params,
				new BindHandler(listener, BindCallbackListener.BIND_RETRY) {
			@Override
			void onOk(JSONObject json) {
				listener.onResult(BindCallbackListener.SUCCESS);
			}
		});
	}

	/** 4 bound, 8 refused, 7 no connection */
	public void bindMobile(String phone, String code, final BindCallbackListener listener) {
		SignedParams params = sessionParams();
		params.addParam("mobile", phone);
		params.addParam(ApiConstants.SMS_CODE, code);
		SignedRequests.postSigned(AAS_URL + "bindmobile", params,
				new BindHandler(listener, BindCallbackListener.ERROR) {
			@Override
			void onOk(JSONObject json) {
				listener.onResult(BindCallbackListener.SUCCESS);
			}
		});
	}

	/** the signed-in user's aid and session, for the user-centre calls */
	private SignedParams sessionParams() {
		SignedParams params = new SignedParams();
		// Read at call time, so the request uses whatever aid and session the last login stored.
		params.addParam("aid", getAid());
		params.addParam("sessionId", getSessionId());
		return params;
	}

	// ---------------------------------------------------------------- account history

	public List<PayInfo> getCachedRecords() {
		return ProxyRecordCache.getInstance(ctx()).getEntries();
	}

	/** the stored password hash of an account of the history, or "" */
	public String getCachedValue(String account) {
		return ProxyRecordCache.getInstance(ctx()).getValue(account);
	}

	public void saveCredentials(String account, String password) {
		// ctx() is passed twice, once to find the cache and once to store the entry.
		ProxyRecordCache.getInstance(ctx()).putEntry(ctx(), account, password);
	}

	public void removeCachedValue(String account) {
		ProxyRecordCache.getInstance(ctx()).removeEntry(ctx(), account);
	}

	// ---------------------------------------------------------------- stored values

	private String read(String key) {
		return PrefsStore.read(ctx(), key, "");
	}

	private void save(String key, String value) {
		// null is stored as the empty string, so this setter never writes a null.
		PrefsStore.save(ctx(), key, value == null ? "" : value);
	}

	/** the account as the account server knows it */
	public String getAccount() {
		return read("a_c");
	}

	/** the account for the security-centre calls: the server's name of it, else the one typed */
	public String getAccountCombined() {
		// Falls back to the typed name p_n when the server's name a_c is missing, empty or the
		// text null.
		return isNonEmpty(getAccount()) ? getAccount() : getLoginAccount();
	}

	/** the account as shown and typed */
	public String getLoginAccount() {
		return read("p_n");
	}

	public boolean hasMaskedAccount() {
		return isNonEmpty(getLoginAccount());
	}

	public void saveMaskedAccount(String account) {
		save("p_n", account);
	}

	public String getAid() {
		return read("a_i");
	}

	public boolean hasAid() {
		return isNonEmpty(getAid());
	}

	public void saveAid(String aid) {
		save("a_i", aid);
	}

	public String getUUID() {
		return read("ca_u");
	}

	public boolean hasUuid() {
		return isNonEmpty(getUUID());
	}

	public void saveUuid(String uuid) {
		save("ca_u", uuid);
	}

	public String getPassword() {
		return read("n_n_u");
	}

	public boolean hasPassword() {
		return isNonEmpty(getPassword());
	}

	public void savePassword(String password) {
		save("n_n_u", password);
	}

	public boolean isRememberFlag() {
		// Defaults to false when the flag was never saved.
		return PrefsStore.read(ctx(), "i_f_r_r", false);
	}

	public void saveRememberFlag(boolean remember) {
		PrefsStore.save(ctx(), "i_f_r_r", remember);
	}

	/** true after a one-key (SMS / uuid) login, false after a password login (prefs o_k) */
	public void saveIsAccountLogin(boolean oneKey) {
		PrefsStore.save(ctx(), "o_k", oneKey);
	}

	/** the mobile of the last SMS login */
	public String getPhoneNumber() {
		return read("m_p");
	}

	public boolean isFastLogin() {
		return PrefsStore.read(ctx(), "f_l", false);
	}

	public String getFastLoginAid() {
		return read("f_a");
	}

	public String getAlias() {
		return read("a_l");
	}

	public void saveAlias(String alias) {
		save("a_l", alias);
	}

	public String getMediaId() {
		return SdkServerUtil.getChannel(ctx());
	}

	/** the platform's user id (nUserId) */
	public String getUdid() {
		return read("u_d");
	}

	public void saveUdid(String udid) {
		save("u_d", udid);
	}

	/** the platform's session (cIdentity) */
	public String getSessionId() {
		return read("s_i");
	}

	public void saveSessionId(String sessionId) {
		save("s_i", sessionId);
	}

	public String getSsoSessionId() {
		return read("sso_s_i");
	}

	public void saveSsoSessionId(String sessionId) {
		save("sso_s_i", sessionId);
	}

	public boolean hasCompleteLoginInfo() {
		// Both the platform user id and the session must be real values. Either one empty or the
		// text null gives false.
		return isNonEmpty(getUdid()) && isNonEmpty(getSessionId());
	}

	public String getNickName() {
		return read("n_n");
	}

	public void saveNickName(String nickName) {
		save("n_n", nickName);
	}

	public void saveCpToken(String cpToken) {
		save("c_p", cpToken);
	}

	/** the role's user id that the game logs in with */
	public String getRaUserId() {
		return read("r_u");
	}

	public void saveRaUserId(String raUserId) {
		save("r_u", raUserId);
	}

	public String getRosToken() {
		return read("t_k");
	}

	public void saveRosToken(String rosToken) {
		save("t_k", rosToken);
	}

	/**
	 * An answer of the account server: onOk for msgcode 1; else its message is shown and onError
	 * hears the msgcode, -7 when the answer cannot be read, -16 without a connection.
	 */
	abstract static class AasResponseHandler extends AsyncHttpResponseHandler {

		/**
		 * Empty by default, so a subclass that only handles failure can leave it.
		 */
		void onOk(JSONObject json) throws Exception {
		}

		abstract void onError(int code);

		/**
		 * A subclass that reads a different status field overrides this instead of onOk, as
		 * CoolPlayServerUtil and fetchBindMobileNum do.
		 */
		void onJson(JSONObject json) throws Exception {
			if (json.getInt("msgcode") == 1) {
				onOk(json);
			} else {
				// The server's message is shown before onError, so every msgcode failure shows a
				// toast whatever the subclass does.
				DeviceInfo2.showToast(json.optString("message"));
				onError(json.getInt("msgcode"));
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			// Any exception from decoding, parsing, onJson or onOk, including a failed field read
			// inside onOk, becomes a toast and onError(-7).
			try {
				String result = new String(body, "UTF-8");
				Logger.d(TAG, "result is " + result);
				onJson(new JSONObject(result));
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
				DeviceInfo2.showToast("服务器返回数据异常");
				onError(-7);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			Logger.e(TAG, "request failed " + statusCode, error);
			DeviceInfo2.showToast("无法连接服务器");
			onError(-16);
		}
	}

	/** the bind calls: 7 without a connection, 8 for an answer that cannot be read, else refused */
	private static class BindHandler extends AasResponseHandler {

		private final BindCallbackListener listener;

		private final int refused;

		BindHandler(BindCallbackListener listener, int refused) {
			this.listener = listener;
			this.refused = refused;
		}

		@Override
		void onError(int code) {
			// -16 becomes BIND_TIMEOUT and -7 becomes ERROR. Every server refusal becomes the
			// refused code given at construction, so msgcode 5 is ERROR for bindMobile and
			// BIND_RETRY for getMobileCode.
			listener.onResult(code == -16 ? BindCallbackListener.BIND_TIMEOUT
					: code == -7 ? BindCallbackListener.ERROR : refused);
		}
	}
}
