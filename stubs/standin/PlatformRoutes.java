/*
 * Stand-in for the platform server that com.tortetro.sdkcore.aas.logic.SdkServerUtil calls on
 * api.app1.example/store/platform/...: app key check, activation state (both http), platform login (it
 * checks the account server's session, AccountRoutes), roles and a role's identity, logout, online
 * check, random register and feedback. The platform keeps the account server's aid and session as
 * nUserId and cIdentity. Roles and activation are what a test
 * sets; without setRoles an account has none. Also the web pages of the login: the terms and the
 * activation page, whose script activates the signed-in account and closes the page.
 */
package standin;

import com.tortetro.sdkcore.util.Md5Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PlatformRoutes {

	private static final String HOST = "api.app1.example/store/platform/";

	/** the manifest's APPID and APPKEY */
	public static final String APP_ID = "2001", APP_KEY = "stand-in-app-key";

	/** the activation page (SnailActivationDialog) and the terms (SnailProtocolFragment) */
	public static final String ACTIVATION_PAGE = "http://app.gamestore.example/sdk/activate",
			TERMS_PAGE = "https://api.app.vendor.example/activity/treaty.html";

	/** aid → its roles' user ids */
	private static final Map<String, String[]> roles = new ConcurrentHashMap<String, String[]>();
	/** role user id → cStatus: 0 playable, 1 frozen, 2 sold */
	private static final Map<String, String> roleStatus = new ConcurrentHashMap<String, String>();
	/** the aids that must activate before they play */
	private static final Set<String> inactive = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private static final AtomicInteger serial = new AtomicInteger(800000);
	private static final Random random = new Random();

	/** Gives an account (by aid) that many roles (0 none) and answers their user ids. */
	/** the parameters of the last feedback */
	public static volatile Map<String, String> feedback;

	public static String[] setRoles(String aid, int count) {
		String[] ids = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = String.valueOf(serial.incrementAndGet());
		}
		roles.put(aid, ids);
		return ids;
	}

	/** A role is frozen ("1") or sold ("2"), or playable again ("0"). */
	public static void setRoleStatus(String roleId, String status) {
		roleStatus.put(roleId, status);
	}

	/** The account (by aid) must activate on the activation page before it plays. */
	public static void requireActivation(String aid) {
		inactive.add(aid);
	}

	public static void install() {
		route("sdk/appkey/exist", r -> new JSONObject().put("val",
				APP_ID.equals(r.param("nAppId")) && APP_KEY.equals(r.param("cAppkey")) ? 1 : 0));
		route("sdk/user/active", r -> {
			if (!signedIn(r)) {
				return code(1008, "登录已过期，请重新登录");
			}
			boolean active = !inactive.contains(r.param("nUserId"));
			JSONObject answer = code(0, "").put("val", active);
			return active ? answer : answer.put("item", new JSONObject().put("cActiveUrl", ACTIVATION_PAGE));
		});
		route("sdk/login", r -> {
			String aid = r.param("nUserId");
			if (!AccountRoutes.isSession(aid, r.param("cSessionId"))) {
				return code(1008, "登录已过期，请重新登录");
			}
			return code(0, "").put("val", rolesOf(aid).length > 0).put("item", new JSONObject().put("nUserId", aid)
					.put("cIdentity", r.param("cSessionId")).put("sNickName", "玩家" + aid).put("cPhoto", ""));
		});
		route("sdk/user/role", r -> {
			if (!signedIn(r)) {
				return code(1008, "登录已过期，请重新登录");
			}
			String[] ids = rolesOf(r.param("nUserId"));
			if (ids.length == 0) {
				// an account whose roles a test took away (setRoles 0) gets 0 without a list
				return roles.containsKey(r.param("nUserId")) ? code(0, "") : code(9007, "没有角色");
			}
			JSONArray data = new JSONArray();
			for (int i = 0; i < ids.length; i++) {
				data.put(new JSONArray().put(ids[i]).put("角色" + (i + 1)).put("战士").put("一区")
						.put(i == 0 ? "0" : "1").put(roleStatus.getOrDefault(ids[i], "0")));
			}
			JSONArray header = new JSONArray().put("nRoleUserId").put("sRoleName").put("sProfession").put("sArea")
					.put("cRoleType").put("cStatus");
			return code(0, "").put("list", new JSONObject().put("header", header).put("data", data));
		});
		route("sdk/user/role/identity", r -> {
			String role = r.param("nRoleUserId");
			if (!signedIn(r) || !Arrays.asList(rolesOf(r.param("nUserId"))).contains(role)) {
				return code(1008, "角色验证失败");
			}
			return code(0, "").put("item", new JSONObject().put("nUserId", role)
					.put("cSessionId", "r" + Long.toHexString(random.nextLong())).put("sNickname", "角色" + role).put("cPhoto", ""));
		});
		route("sdk/user/logout", r -> {
			if (signedIn(r)) {
				AccountRoutes.endSession(r.param("nUserId"));
			}
			return code(0, "");
		});
		route("sdk/online", r -> AccountRoutes.isSession(r.param("nUserId"), r.param("cSessionId"))
				? code(0, "").put("val", r.param("cSessionId")) : code(1008, "登录已过期，请重新登录"));
		route("sdk/account/register", r -> {
			String passport = "snail" + serial.incrementAndGet();
			String passwd = String.format("%08d", random.nextInt(100000000));
			AccountRoutes.addAccount(passport, Md5Utils.encrypt(passwd).toUpperCase());
			return code(0, "").put("item", new JSONObject().put("passport", passport).put("passwd", passwd));
		});
		route("center/user/feedback", r -> {
			feedback = r.params;
			return !signedIn(r) ? code(1008, "登录已过期，请重新登录")
					: r.param("sContext").isEmpty() ? code(1, "请填写反馈内容") : code(0, "");
		});
		StandInServer.route(TERMS_PAGE.substring(8), r -> StandInServer.Reply.html(
				"<html><body><h1>用户协议</h1><p>使用本游戏的服务即表示您同意本协议。</p></body></html>"));
		// the page sends the login info that FreeStoreInterface gives to /done, then closes itself
		StandInServer.route(ACTIVATION_PAGE.substring(7), r -> StandInServer.Reply.html("<html><body><h1>账号激活</h1><script>"
				+ "var x = new XMLHttpRequest(); x.open('POST', '/sdk/activate/done', false);"
				+ "x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');"
				+ "x.send(FreeStoreInterface.getLoginInfo()); FreeStoreInterface.finish();</script></body></html>"));
		StandInServer.route(ACTIVATION_PAGE.substring(7) + "/done", r -> StandInServer.Reply.json(
				signedIn(r) && inactive.remove(r.param("nUserId")) ? code(0, "") : code(1008, "登录已过期，请重新登录")));
	}

	private interface Call {
		JSONObject handle(StandInServer.Request request) throws Exception;
	}

	private static void route(String path, Call call) {
		StandInServer.route(HOST + path, r -> StandInServer.Reply.json(call.handle(r)));
	}

	private static boolean signedIn(StandInServer.Request r) {
		return AccountRoutes.isSession(r.param("nUserId"), r.param("cIdentity"));
	}

	private static String[] rolesOf(String aid) {
		String[] ids = roles.get(aid);
		return ids == null ? new String[0] : ids;
	}

	private static JSONObject code(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}
}
