/*
 * Stand-in for the account server that com.tortetro.sdkcore.aas.logic.LoginDispatcher calls on the
 * security centre (https://security.gamevendor.example/api/<accessId>/<accessType>/...): password
 * login and register, the one-key SMS login (the poll, one-key register, aid + uuid login), password
 * change and reset, balance and the bound mobile (kept with the account-security user: one record).
 * Accounts, aids, sessions and the uuids that an SMS authorised are kept in memory; passwords are
 * compared as the hash the client sends. The server sees a registration SMS only when a test calls
 * smsArrived, and a store app's sign-in only when a test calls storeSignIn; a test reads a sent code
 * with lastCode.
 */
package standin;

import com.tortetro.sdkcore.util.ServerConfig;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountRoutes {

	private static final String API = "security.gamevendor.example/api/" + ServerConfig.getSdkCode() + "/" + ServerConfig.getSignVersion() + "/";

	private static final class Account {
		String aid, account, password, alias = "", session;
		int snailCoin, renminbi;
	}

	/** account name → account */
	private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** uuid → {mobile, mobileType} of the registration SMS that authorised it */
	private static final Map<String, String[]> smsUuids = new ConcurrentHashMap<String, String[]>();
	/** account or mobile → the code sent there last */
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger serial = new AtomicInteger(70000);
	private static final Random random = new Random();

	/** Adds an account with the hash of its password (MD5, upper case) and gives its aid. */
	public static String addAccount(String account, String passwordHash) {
		Account a = new Account();
		a.aid = String.valueOf(serial.incrementAndGet());
		a.account = account;
		a.password = passwordHash;
		accounts.put(account, a);
		// one user on both servers of the same host: the account-security calls find it too
		SecurityRoutes.addUser(a.aid, account);
		return a.aid;
	}

	/** The server receives a registration SMS (text "SWA#" + hex of the uuid) from a mobile. */
	public static void smsArrived(String text, String mobile, String mobileType) {
		String hex = text.substring(text.indexOf('#') + 1);
		StringBuilder uuid = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			uuid.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		smsUuids.put(uuid.toString(), new String[] { mobile, mobileType });
	}

	/** The store app signs an account in (by aid): the uuid that it hands the game for the login. */
	public static String storeSignIn(String aid) {
		String uuid = Long.toHexString(random.nextLong());
		smsUuids.put(uuid, new String[] { SecurityRoutes.mobileOf(byAid(aid).account), "1" });
		return uuid;
	}

	/** The code sent last to an account (password reset) or a mobile (binding). */
	public static String lastCode(String target) {
		return codes.get(target);
	}

	/** The aid of an account, or null. */
	public static String aidOf(String account) {
		Account a = accounts.get(account);
		return a == null ? null : a.aid;
	}

	/** Whether a session that a login gave is the account's current one. */
	public static boolean isSession(String aid, String session) {
		Account a = byAid(aid);
		return a != null && a.session != null && a.session.equals(session);
	}

	/** A test gives an account (by aid) a balance. */
	public static void setBalance(String aid, int snailCoin, int renminbi) {
		byAid(aid).snailCoin = snailCoin;
		byAid(aid).renminbi = renminbi;
	}

	/** A test takes an account's (by aid) bound mobile away. */
	public static void unbindMobile(String aid) {
		SecurityRoutes.bindMobile(byAid(aid).account, null);
	}

	/** The session ends (logout). */
	public static void endSession(String aid) {
		Account a = byAid(aid);
		if (a != null) {
			a.session = null;
		}
	}

	public static void install() {
		api("passportlogin", r -> {
			Account a = accounts.get(r.param("account"));
			if (a == null) {
				return msg(-11, "账号不存在");
			}
			return a.password.equals(r.param("password")) ? login(a, false) : msg(-14, "密码错误");
		});
		api("passportregister", r -> {
			if (r.param("account").isEmpty() || r.param("password").isEmpty()) {
				return msg(0, "账号或密码不能为空");
			} else if (accounts.containsKey(r.param("account"))) {
				return msg(0, "该账号已被注册");
			}
			addAccount(r.param("account"), r.param("password"));
			return msg(1, "注册成功");
		});
		api("uuidquery", r -> {
			String[] sms = smsUuids.get(r.param("uuid"));
			JSONObject answer = new JSONObject().put("uuidAuth", true);
			if (sms == null) {
				return answer.put("mobile", "").put("aid", "").put("mobileType", "");
			}
			Account a = byMobile(sms[0]);
			return answer.put("mobile", sms[0]).put("aid", a == null ? "" : a.aid).put("mobileType", sms[1]);
		});
		api("onekeyregister", r -> {
			String[] sms = smsUuids.get(r.param("uuid"));
			if (sms == null || !sms[0].equals(r.param("mobile")) || byMobile(sms[0]) != null) {
				return msg(0, "快速注册失败");
			}
			String aid = addAccount(sms[0], "P" + random.nextLong());
			SecurityRoutes.bindMobile(byAid(aid).account, sms[0]);
			return msg(1, "注册成功").put("aid", aid);
		});
		api("uuidlogin", r -> {
			String[] sms = smsUuids.get(r.param("uuid"));
			Account a = byAid(r.param("aid"));
			if (sms == null || a == null || !sms[0].equals(SecurityRoutes.mobileOf(a.account))
					|| !(r.param("mobile").isEmpty() || r.param("mobile").equals(SecurityRoutes.mobileOf(a.account)))) {
				return msg(-19, "快速登录状态已过期，请于账号登录后再使用");
			}
			return login(a, true);
		});
		api("updatepassword", r -> {
			Account a = signedIn(r);
			if (a == null) {
				return msg(1008, "登录已过期，请重新登录");
			} else if (!a.password.equals(r.param("oldPassword"))) {
				return msg(-14, "原密码错误");
			}
			a.password = r.param("newPassword");
			return msg(1, "密码修改成功");
		});
		api("querybalance", r -> {
			Account a = signedIn(r);
			return a == null ? msg(1008, "登录已过期，请重新登录") : msg(1, "").put("snailCoin", a.snailCoin).put("renminbi", a.renminbi);
		});
		api("querypassportmobile", r -> {
			Account a = accounts.get(r.param("account"));
			return a == null ? code(0, "账号不存在") : code(1, "").put("mobile", SecurityRoutes.mobileOf(a.account));
		});
		api("bindmobilecode", r -> {
			if (signedIn(r) == null) {
				return msg(1008, "登录已过期，请重新登录");
			} else if (!r.param("mobile").matches("1\\d{10}")) {
				return msg(0, "手机号码格式不正确");
			}
			codes.put(r.param("mobile"), newCode());
			return msg(1, "验证码已发送");
		});
		api("bindmobile", r -> {
			Account a = signedIn(r);
			if (a == null || !r.param("smscode").equals(codes.remove(r.param("mobile")))) {
				return msg(0, "验证码错误");
			}
			SecurityRoutes.bindMobile(a.account, r.param("mobile"));
			return msg(1, "手机绑定成功");
		});
		api("sendsmscode", r -> {
			if (!accounts.containsKey(r.param("account"))) {
				return code(0, "账号不存在");
			}
			codes.put(r.param("account"), newCode());
			return code(1, "验证码已发送");
		});
		api("resetpassword", r -> {
			Account a = accounts.get(r.param("account"));
			if (a == null || r.param("smscode").isEmpty() || !r.param("smscode").equals(codes.get(r.param("account")))) {
				return code(0, "验证码错误");
			} else if (r.param("newPassword").isEmpty()) {
				return code(0, "密码不能为空");
			}
			codes.remove(r.param("account"));
			a.password = r.param("newPassword");
			return code(1, "密码重置成功");
		});
	}

	private interface Call {
		JSONObject handle(StandInServer.Request request) throws Exception;
	}

	private static void api(String path, Call call) {
		StandInServer.route(API + path, r -> StandInServer.Reply.json(
				r.param("sign").isEmpty() ? msg(-1, "签名错误").put("code", -1) : call.handle(r)));
	}

	/** A new session; an SMS login also gives the mobile. */
	private static JSONObject login(Account a, boolean bySms) throws Exception {
		a.session = "s" + Long.toHexString(random.nextLong());
		return msg(1, "登录成功").put("aid", a.aid).put("account", a.account).put("session", a.session)
				.put("alias", a.alias).put("mobile", bySms ? SecurityRoutes.mobileOf(a.account) : "");
	}

	private static Account signedIn(StandInServer.Request r) {
		return isSession(r.param("aid"), r.param("sessionId")) ? byAid(r.param("aid")) : null;
	}

	private static Account byAid(String aid) {
		for (Account a : accounts.values()) {
			if (a.aid.equals(aid)) {
				return a;
			}
		}
		return null;
	}

	private static Account byMobile(String mobile) {
		for (Account a : accounts.values()) {
			if (SecurityRoutes.mobileOf(a.account).equals(mobile)) {
				return a;
			}
		}
		return null;
	}

	private static String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private static JSONObject msg(int msgcode, String message) throws Exception {
		return new JSONObject().put("msgcode", msgcode).put("message", message);
	}

	private static JSONObject code(int code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}
}
