/*
 * Static gateway to the security centre: each public method names a path under URL and passes its
 * arguments as name/value pairs to post, which signs them through SignedRequests and sends them.
 * Answers reach the Callback as raw text; parsing is left to callers, and the expected shapes are
 * noted on the methods.
 */
package com.cyrorel;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.snail.sdk.core.util.LogUtil;
import com.tortetro.sdkcore.aas.logic.SignedParams;
import com.tortetro.sdkcore.aas.logic.SignedRequests;

import org.apache.http.Header;

import java.nio.charset.Charset;

/**
 * The account-security centre's calls that the user-centre screens make: each one is a signed POST
 * (SignedRequests adds accessId, accessType and sign) whose body the callback gets as it came, on the
 * UI thread. A request that fails gives (false, null, the error).
 */
public final class BillingInterface {

	private static final String TAG = "BillingInterface";

	/** %s/%s: accessId and accessType, filled in by SignedRequests, as in ApiConstants. */
	private static final String URL = "https://security.gamevendor.example/api/%s/%s/";

	/**
	 * success true comes with the body in data and error null; false comes with null data and the
	 * status and exception text in error.
	 */
	public interface Callback {
		void onCallback(boolean success, String data, String error);
	}

	/** {"msgcode", "message", "info": {"antiAddiction"}}: "2" being checked, "3" passed */
	public static void queryUserInfo(Context context, Callback callback, String aid) {
		// Every public method differs only in its path and parameter names, which are sent exactly
		// as written here.
		post(callback, "user/info", "aid", aid);
	}

	/** {"msgcode", "eps"}: eps "1" when the account must pass the real-name check */
	public static void epsQuery(Context context, Callback callback, String account) {
		// The account, not the aid, identifies the user on this call.
		post(callback, "eps/query", "account", account);
	}

	/** {"msgcode", "message"}: 1 submitted, 10107 a bad id number */
	public static void epsAuth(Context context, Callback callback, String account, String realName, String identity) {
		// The real name and identity number are sent in one request together with the account.
		post(callback, "eps/auth", "account", account, "realName", realName, "identity", identity);
	}

	public static void bindMobileChangeSendOld(Context context, Callback callback, String mobile) {
		// send-old and send-new post the same single field and differ only in path.
		post(callback, "mobile/send-old", "mobile", mobile);
	}

	public static void bindMobileChangeSendNew(Context context, Callback callback, String mobile) {
		post(callback, "mobile/send-new", "mobile", mobile);
	}

	public static void bindMobileChangeCheckCode(Context context, Callback callback, String mobile, String code) {
		post(callback, "mobile/check", "mobile", mobile, "code", code);
	}

	public static void bindMobileChange(Context context, Callback callback, String aid, String mobile, String code) {
		post(callback, "mobile/change", "aid", aid, "mobile", mobile, "code", code);
	}

	public static void mobileUpdatePass(Context context, Callback callback, String account, String mobile, String code, String pwd, String pwdAgain) {
		// Both password fields go to the server; this class does not compare pwd with pwdAgain.
		post(callback, "mobile/update-pass", "account", account, "mobile", mobile, "code", code, "pwd", pwd, "pwdAgain", pwdAgain);
	}

	/** {"msgcode", "message", "sessionId"} */
	public static void bindEmailSend(Context context, Callback callback, String ssoSessionId, String uuid, String aid, String type, String email, String account) {
		// bindEmailSend and bindEmail post the same six fields, and bindEmail adds code.
		post(callback, "email/send", "ssoSessionId", ssoSessionId, "uuid", uuid, "aid", aid, "type", type, "email", email, "account", account);
	}

	/** {"msgcode", "message", "sessionId"} */
	public static void bindEmail(Context context, Callback callback, String ssoSessionId, String uuid, String aid, String type, String email, String account, String code) {
		post(callback, "email/bind", "ssoSessionId", ssoSessionId, "uuid", uuid, "aid", aid, "type", type, "email", email, "account", account, "code", code);
	}

	public static void bindEmailChangeSendOld(Context context, Callback callback, String account) {
		post(callback, "email/send-old", "account", account);
	}

	/** {"code", "message"} */
	public static void bindEmailChangeCheckCode(Context context, Callback callback, String account, String code) {
		// Unlike the msgcode answers above, the check and change answers carry code, so callers
		// must read that field here.
		post(callback, "email/check", "account", account, "code", code);
	}

	public static void bindEmailChangeSendNew(Context context, Callback callback, String account, String email) {
		post(callback, "email/send-new", "account", account, "email", email);
	}

	/** {"code", "message"} */
	public static void bindEmailChange(Context context, Callback callback, String account, String email, String code) {
		post(callback, "email/change", "account", account, "email", email, "code", code);
	}

	/** {"email"} when the account has one bound */
	public static void forgetPwdQueryEmail(Context context, Callback callback, String account) {
		post(callback, "email/query", "account", account);
	}

	public static void useCard(Context context, Callback callback, String aid, String cardNo, String cardPwd, String type, String exchangeParam, String extra) {
		// exchangeParam and extra are posted as given, next to the card number and password.
		post(callback, "card/use", "aid", aid, "cardNo", cardNo, "cardPwd", cardPwd, "type", type, "exchangeParam", exchangeParam, "extra", extra);
	}

	/** names and values in turn */
	private static void post(final Callback callback, final String path, String... params) {
		// Pairs are read two at a time; every caller passes an even count, and an odd count would
		// make params[i + 1] throw.
		SignedParams signedParams = new SignedParams();
		for (int i = 0; i < params.length; i += 2) {
			signedParams.addParam(params[i], params[i + 1]);
		}
		// The path is appended after the two open slots; for example queryUserInfo posts to the
		// format with user/info appended, and SignedRequests fills the slots.
		SignedRequests.postSigned(URL + path, signedParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body becomes an empty string, so success never comes with null data.
				callback.onCallback(true, new String(responseBody == null ? new byte[0] : responseBody, Charset.forName("UTF-8")), null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogUtil.w(TAG, path + " failed: " + statusCode + " " + error);
				// error joins the status code and the throwable with a space.
				callback.onCallback(false, null, statusCode + " " + error);
			}
		});
	}
}
