/*
 * Stand-in for the servers that com.snail.statistics.SnailStatistics calls: Baidu's IP-location
 * service (api.map.baidu.com/location/ip, answered as SnailStatistics reads it: content.address_detail.province)
 * and the game's event urls (/statistics/event on any host of stubs/hosts). It keeps every request
 * that arrived, so a test can check what was sent, and answers 500 on a path a test told to fail.
 */
package standin;

import org.json.JSONObject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatisticsRoutes {

	/** The event path, on any host. */
	public static final String EVENT = "/statistics/event";

	/** The loopback caller's region: 北京市 (address id 110000). */
	public static final String PROVINCE = "北京市";

	private static final List<StandInServer.Request> arrived = new CopyOnWriteArrayList<StandInServer.Request>();
	private static final Set<String> failing = ConcurrentHashMap.newKeySet();

	/** Every request that reached these routes, in order. */
	public static List<StandInServer.Request> arrived() {
		return arrived;
	}

	/** Makes a path answer HTTP 500 until reset. */
	public static void fail(String path) {
		failing.add(path);
	}

	/** Forgets what arrived and what was told to fail. */
	public static void reset() {
		arrived.clear();
		failing.clear();
	}

	public static void install() {
		// Unlike Baidu's IP-location service, which locates the ip parameter or the caller's
		// address, this stub ignores both and always answers Beijing. It also accepts any
		// non-empty ak, where the real service checks the key.
		StandInServer.route("api.map.baidu.com/location/ip", request -> {
			if (failed(request)) {
				return error();
			}
			if (request.param("ak").isEmpty()) {
				return StandInServer.Reply.json(new JSONObject().put("status", 101).put("message", "AK参数不存在"));
			}
			JSONObject detail = new JSONObject().put("province", PROVINCE).put("city", PROVINCE)
					.put("city_code", 131).put("district", "").put("street", "").put("street_number", "");
			return StandInServer.Reply.json(new JSONObject().put("status", 0)
					.put("address", "CN|北京|北京|None|None|0|0")
					.put("content", new JSONObject().put("address", PROVINCE).put("address_detail", detail)));
		});
		StandInServer.route(EVENT, request -> failed(request) ? error() : StandInServer.Reply.json(new JSONObject().put("code", 0)));
	}

	private static boolean failed(StandInServer.Request request) {
		arrived.add(request);
		return failing.contains(request.path);
	}

	private static StandInServer.Reply error() {
		return new StandInServer.Reply(500, "text/plain", new byte[0]);
	}
}
