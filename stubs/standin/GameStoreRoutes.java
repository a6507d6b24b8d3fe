/*
 * Stand-in routes of the game store (api.gamestore.example: the SDK's function config), of the
 * platform's statistics (api.app1.platform.example: the game's level, task, cost, rank and friend
 * uploads, signed), of the crash server (/Spread/crash/log.wn on the crash port) and of the trade
 * page (api.gamesdk.example: the page and the upload of its images, for a signed-in user). The
 * function switches are a fixed list that a test may change; uploads and crash reports are kept in memory.
 */
package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameStoreRoutes {

	/** the salt that the SDK signs its uploads with (SdkServerUtil.getSign) */
	private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
	/** the keys of an upload that are not signed: the user's identity and the sign */
	private static final List<String> UNSIGNED = Arrays.asList("nUserId", "cIdentity", "nAppId", "sign");

	/** the function switches every app gets, by name: {cStatus, sConf} (no activation, no red packet) */
	private static final Map<String, String[]> functions = new TreeMap<String, String[]>();
	private static final List<Map<String, String>> tasks = new CopyOnWriteArrayList<Map<String, String>>();
	private static final List<JSONObject> crashReports = new CopyOnWriteArrayList<JSONObject>();

	static {
		for (String name : new String[] { "pay", "trade", "gift", "pwd_hint", "packs" }) {
			functions.put(name, new String[] { "1", "" });
		}
		functions.put("active", new String[] { "0", "" });
		functions.put("redpacket", new String[] { "0", "" });
		functions.put("service_phone", new String[] { "1", "4000000000" });
		functions.put("exchange", new String[] { "1", "card-exchange-2001" });
	}

	public static void install() {
		StandInServer.route("api.gamestore.example/store/platform/sdk/config", GameStoreRoutes::config);
		StandInServer.route("api.app1.platform.example/store/platform/sdk/extend/user/task", GameStoreRoutes::task);
		StandInServer.route("api.gamesdk.example/cms/web/trade/search.html", r -> Reply.html("<html><body>"
				+ "<script>var info = AndroidInterface.getLoginInfo();</script>交易 " + r.param("game") + "</body></html>"));
		StandInServer.route("api.gamesdk.example/cms/web/trade/upload", r -> !AccountRoutes.isSession(r.param("nUserId"), r.param("cIdentity"))
				? Reply.json(new JSONObject().put("code", 1008).put("msg", "登录已过期"))
				: Reply.json(new JSONObject().put("code", 0).put("msg", "it's uploaded").put("size", r.body.length)));
		// the crash server is reached by its address, so the route is on every host
		StandInServer.route("/Spread/crash/log.wn", r -> {
			String body = r.bodyText();
			crashReports.add(new JSONObject(body.substring(body.indexOf('=') + 1)));
			return Reply.json(new JSONObject().put("code", 0));
		});
	}

	/** For tests: every app's switch of that name from now on: {cStatus ("1" on), sConf} */
	public static void setFunction(String name, String status, String conf) {
		functions.put(name, new String[] { status, conf });
	}

	/** the uploads (their parameters) that were signed right, in order */
	public static List<Map<String, String>> tasks() {
		return tasks;
	}

	/** the crash reports (their JSON), in order */
	public static List<JSONObject> crashReports() {
		return crashReports;
	}

	private static Reply config(Request r) throws Exception {
		if (r.param("iAppId").isEmpty()) {
			return Reply.json(new JSONObject().put("code", 1).put("msg", "参数错误"));
		}
		JSONArray data = new JSONArray();
		for (Map.Entry<String, String[]> function : functions.entrySet()) {
			data.put(new JSONArray().put(function.getKey()).put(function.getKey()).put(r.param("iAppId")).put("1")
					.put(function.getValue()[1]).put(function.getValue()[0]).put(r.param("iPlatformId")));
		}
		JSONArray header = new JSONArray(
				Arrays.asList("cFuncName", "sFuncName", "sAppIds", "cType", "sConf", "cStatus", "iPlatformId"));
		return Reply.json(new JSONObject().put("code", 0).put("val", true)
				.put("list", new JSONObject().put("header", header).put("data", data)));
	}

	private static Reply task(Request r) throws Exception {
		if (r.param("nUserId").isEmpty() || r.param("cIdentity").isEmpty()) {
			return Reply.json(new JSONObject().put("code", 1008).put("msg", "登录已过期"));
		}
		StringBuilder source = new StringBuilder(r.param("nAppId"));
		for (Map.Entry<String, String> param : new TreeMap<String, String>(r.params).entrySet()) {
			if (!UNSIGNED.contains(param.getKey())) {
				source.append(param.getValue());
			}
		}
		source.append(SIGN_KEY);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8));
		if (!String.format("%032x", new BigInteger(1, md5)).equals(r.param("sign"))) {
			return Reply.json(new JSONObject().put("code", 1).put("msg", "签名错误"));
		}
		tasks.add(new TreeMap<String, String>(r.params));
		return Reply.json(new JSONObject().put("code", 0));
	}
}
