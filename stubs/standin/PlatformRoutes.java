/*
 * Stand-in for the platform server that com.tortetro.sdkcore.aas.logic.SdkServerUtil calls on
 * http://api.app1.example/store/platform/...: app key check, activation state, platform login (it
 * checks the account server's session, AccountRoutes), roles and a role's identity, logout, online
 * check, random register and feedback; also CoolPlayServerUtil's order check. The platform keeps the
 * account server's aid and session as nUserId and cIdentity. Roles and activation are what a test
 * sets; without setRoles an account has none.
 */
package standin;

import com.tortetro.sdkcore.util.Md5Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PlatformRoutes {

	private static final String HOST = "api.app1.example/store/platform/";

	/** the manifest's APPID and APPKEY */
	public static final String APP_ID = "2001", APP_KEY = "stand-in-app-key";

	/** aid → its roles' user ids */
	private static final Map<String, String[]> roles = new ConcurrentHashMap<String, String[]>();
	private static final AtomicInteger serial = new AtomicInteger(800000);
	private static final Random random = new Random();
	private static volatile String activeUrl;

	/** Gives an account (by aid) that many roles; 0 none. */
	public static void setRoles(String aid, int count) {
		String[] ids = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = String.valueOf(serial.incrementAndGet());
		}
		roles.put(aid, ids);
	}

	/** Accounts must be activated on that page before they play; null: no activation needed. */
	public static void requireActivation(String url) {
		activeUrl = url;
	}

	public static void install() {
		route("sdk/appkey/exist", r -> new JSONObject().put("val",
				APP_ID.equals(r.param("nAppId")) && APP_KEY.equals(r.param("cAppkey")) ? 1 : 0));
		route("sdk/user/active", r -> {
			if (!signedIn(r)) {
				return code(1008, "登录已过期，请重新登录");
			}
			JSONObject answer = code(0, "").put("val", activeUrl == null);
			return activeUrl == null ? answer : answer.put("item", new JSONObject().put("cActiveUrl", activeUrl));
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
				return code(9007, "没有角色");
			}
			JSONArray data = new JSONArray();
			for (int i = 0; i < ids.length; i++) {
				data.put(new JSONArray().put(ids[i]).put("角色" + (i + 1)).put("战士").put("一区")
						.put(i == 0 ? "0" : "1").put("0"));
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
		route("center/user/feedback", r -> !signedIn(r) ? code(1008, "登录已过期，请重新登录")
				: r.param("sContext").isEmpty() ? code(1, "请填写反馈内容") : code(0, ""));
		// CoolPlayServerUtil.checkOrder: no order of the stand-in is in an activity
		route("activity/coolplay/order", r -> code(r.param("cOrderNum").isEmpty() ? -3 : -1, ""));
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
