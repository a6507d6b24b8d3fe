/*
 * Stand-in for the account-security centre that com.cyrorel.BillingInterface calls
 * (https://security.gamevendor.example/api/<accessId>/<accessType>/...), for Yandex's sign-in page
 * (oauth.yandex.example) and for the recharge server's Yandex purchase routes (imprest.example).
 * Users with their mobile, e-mail, real-name state and used cards, the codes sent, the tokens issued
 * and the saved purchases are kept in memory. A test reads a sent code with lastCode.
 */
package standin;

import com.tortetro.sdkcore.util.ServerConfig;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SecurityRoutes {

	public static final String SIGN_IN = "http://oauth.yandex.example/authorize?response_type=token&client_id=example-game";

	private static final String API = "security.gamevendor.example/api/" + ServerConfig.getSdkCode() + "/" + ServerConfig.getSignVersion() + "/";

	private static final class User {
		String aid, account, mobile, email, password, ssoSessionId;
		/** 1 no check yet, 2 being checked, 3 passed */
		String antiAddiction = "1";
		int lastAuth = 1;
	}

	private static final Map<String, User> users = new ConcurrentHashMap<String, User>();
	/** mobile or e-mail → the code sent there last */
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Set<String> usedCards = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private static final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** store order id → {sku, payload, token once consumed} */
	private static final Map<String, JSONObject> purchases = new ConcurrentHashMap<String, JSONObject>();
	private static final AtomicInteger serial = new AtomicInteger(100000);
	private static volatile boolean down;

	public static void addUser(String aid, String account) {
		User user = new User();
		user.aid = aid;
		user.account = account;
		users.put(account, user);
	}

	/** The mobile bound to an account ("" if none): one record, which the account server reads and binds too. */
	static String mobileOf(String account) {
		String mobile = users.get(account).mobile;
		return mobile == null ? "" : mobile;
	}

	static void bindMobile(String account, String mobile) {
		users.get(account).mobile = mobile;
	}

	/** The real-name check of the account passes (what the centre's staff does). */
	public static void passRealNameCheck(String account) {
		users.get(account).antiAddiction = "3";
	}

	/** The code sent last to a mobile number or an e-mail address. */
	public static String lastCode(String target) {
		return codes.get(target);
	}

	/** While down, every security-centre call answers 503. */
	public static void setDown(boolean value) {
		down = value;
	}

	/** The Yandex token that consumed the purchase of a game order, or null. */
	public static String consumedToken(String payload) {
		for (JSONObject purchase : purchases.values()) {
			if (payload.equals(purchase.optString("payload")) && purchase.has("token")) {
				return purchase.optString("token");
			}
		}
		return null;
	}

	public static void install() {
		api("user/info", (r, u) -> u == null ? msg(0, "用户不存在")
				: msg(1, "查询成功").put("info", new JSONObject().put("aid", u.aid).put("account", u.account).put("antiAddiction", u.antiAddiction)));
		api("eps/query", (r, u) -> u == null ? msg(0, "用户不存在").put("eps", "0") : msg(u.lastAuth, "").put("eps", "1"));
		api("eps/auth", (r, u) -> {
			if (u == null || r.param("realName").isEmpty()) {
				return msg(0, "请填写姓名");
			} else if (!r.param("identity").matches("\\d{17}[\\dXx]")) {
				u.lastAuth = 10107;
				return msg(10107, "身份证号码不正确");
			}
			u.lastAuth = 1;
			u.antiAddiction = "2";
			return msg(1, "提交成功，请等待审核");
		});
		api("mobile/send-old", (r, u) -> send(r.param("mobile"), "\\d{11}", "手机号码格式不正确"));
		api("mobile/send-new", (r, u) -> owner("mobile", r.param("mobile")) != null ? msg(0, "该手机号已被绑定")
				: send(r.param("mobile"), "\\d{11}", "手机号码格式不正确"));
		api("mobile/check", (r, u) -> codeOk(r, r.param("mobile")) ? msg(1, "验证成功") : msg(0, "验证码错误"));
		api("mobile/change", (r, u) -> {
			if (u == null || !codeOk(r, r.param("mobile"))) {
				return msg(0, "验证码错误");
			}
			u.mobile = r.param("mobile");
			return msg(1, "手机绑定成功");
		});
		api("mobile/update-pass", (r, u) -> {
			if (u == null || !codeOk(r, r.param("mobile"))) {
				return msg(0, "验证码错误");
			} else if (r.param("pwd").isEmpty() || !r.param("pwd").equals(r.param("pwdAgain"))) {
				return msg(0, "两次输入的密码不一致");
			}
			u.mobile = r.param("mobile");
			u.password = r.param("pwd");
			return msg(1, "手机绑定成功");
		});
		api("email/send", (r, u) -> {
			JSONObject sent = u == null ? msg(0, "用户不存在") : send(r.param("email"), "[^@\\s]+@[^@\\s]+", "邮箱格式不正确");
			if (sent.getInt("msgcode") == 1) {
				u.ssoSessionId = r.param("ssoSessionId").isEmpty() ? "sso-" + serial.incrementAndGet() : r.param("ssoSessionId");
				sent.put("sessionId", u.ssoSessionId);
			}
			return sent;
		});
		api("email/bind", (r, u) -> {
			if (u == null || !r.param("ssoSessionId").equals(u.ssoSessionId) || !codeOk(r, r.param("email"))) {
				return msg(0, "验证码错误");
			}
			u.email = r.param("email");
			return msg(1, "邮箱绑定成功").put("sessionId", u.ssoSessionId);
		});
		api("email/send-old", (r, u) -> u == null || u.email == null ? msg(0, "账号未绑定邮箱") : send(u.email, ".+", ""));
		api("email/check", (r, u) -> code(u != null && u.email != null && codeOk(r, u.email) ? 1 : 0, "验证"));
		api("email/send-new", (r, u) -> u == null ? msg(0, "用户不存在") : send(r.param("email"), "[^@\\s]+@[^@\\s]+", "邮箱格式不正确"));
		api("email/change", (r, u) -> {
			if (u == null || !codeOk(r, r.param("email"))) {
				return code(0, "修改");
			}
			u.email = r.param("email");
			return code(1, "修改");
		});
		api("email/query", (r, u) -> u == null ? msg(0, "用户不存在") : u.email == null ? msg(1, "") : msg(1, "").put("email", u.email));
		api("card/use", (r, u) -> {
			if (u == null) {
				return msg(0, "用户不存在");
			} else if (r.param("cardNo").isEmpty() || r.param("cardPwd").isEmpty() || r.param("exchangeParam").isEmpty()) {
				return msg(0, "卡号或密码错误");
			}
			return usedCards.add(r.param("cardNo")) ? msg(1, "兑换成功") : msg(0, "该卡已被使用");
		});

		// Unlike Yandex's sign-in page, this stub asks for no login or consent. Any client_id with
		// response_type=token gets a new token at once. The token is handed over through a 200
		// HTML page with a meta refresh, not an HTTP redirect, and it is never expired or revoked,
		// whatever expires_in says.
		StandInServer.route("oauth.yandex.example/authorize", r -> {
			if (r.param("client_id").isEmpty() || !"token".equals(r.param("response_type"))) {
				return new StandInServer.Reply(400, "text/plain", new byte[0]);
			}
			String token = "yt" + serial.incrementAndGet();
			tokens.add(token);
			String redirect = "http://oauth.yandex.example/verification_code#access_token=" + token + "&token_type=bearer&expires_in=31536000";
			return StandInServer.Reply.html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + redirect + "\"></head>"
					+ "<body><a href=\"" + redirect + "\">Yandex</a></body></html>");
		});
		StandInServer.route("imprest.example/yandex/purchase/save", r -> {
			if (r.param("orderId").isEmpty() || r.param("sku").isEmpty() || r.param("payload").isEmpty()) {
				return StandInServer.Reply.json(code(0, "保存"));
			}
			purchases.putIfAbsent(r.param("orderId"), new JSONObject().put("sku", r.param("sku")).put("payload", r.param("payload")));
			return StandInServer.Reply.json(code(1, "保存"));
		});
		StandInServer.route("imprest.example/yandex/purchase/consume", r -> {
			JSONObject purchase = purchases.get(r.param("orderId"));
			if (purchase == null || !tokens.contains(r.param("accessToken"))) {
				return StandInServer.Reply.json(new JSONObject().put("code", 0).put("message", purchase == null ? "订单不存在" : "Yandex授权无效"));
			}
			purchase.put("token", r.param("accessToken"));
			return StandInServer.Reply.json(new JSONObject().put("code", 1).put("message", "支付成功"));
		});
	}

	/** A call answered from the request and the user it names (by account, else by aid; null if none). */
	private interface Call {
		JSONObject handle(StandInServer.Request request, User user) throws Exception;
	}

	private static void api(String path, Call call) {
		StandInServer.route(API + path, r -> {
			if (down) {
				return new StandInServer.Reply(503, "text/plain", new byte[0]);
			} else if (r.param("sign").isEmpty()) {
				return StandInServer.Reply.json(msg(-1, "签名错误"));
			}
			User user = users.get(r.param("account"));
			if (user == null) {
				user = owner("aid", r.param("aid"));
			}
			return StandInServer.Reply.json(call.handle(r, user));
		});
	}

	private static User owner(String field, String value) {
		for (User user : users.values()) {
			if (value.equals("aid".equals(field) ? user.aid : user.mobile)) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject send(String target, String format, String formatError) throws Exception {
		if (!target.matches(format)) {
			return msg(0, formatError);
		}
		codes.put(target, Integer.toString(serial.incrementAndGet()).substring(0, 6));
		return msg(1, "验证码已发送");
	}

	private static boolean codeOk(StandInServer.Request request, String target) {
		return !request.param("code").isEmpty() && request.param("code").equals(codes.get(target));
	}

	private static JSONObject msg(int msgcode, String message) throws Exception {
		return new JSONObject().put("msgcode", msgcode).put("message", message);
	}

	/** the e-mail change calls answer with "code" */
	private static JSONObject code(int code, String action) throws Exception {
		return new JSONObject().put("code", code).put("message", action + (code == 1 ? "成功" : "失败"));
	}
}
