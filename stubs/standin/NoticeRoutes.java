/*
 * Stand-in routes of the platform's notices (api.gamestore.example/store/platform/announcement/user/):
 * the list with each notice's read state, the detail (reading it marks it read) and the count of
 * unread ones, for a signed-in user (AccountRoutes' aid and session as nUserId and cIdentity). The
 * notices are a fixed list; what each user has read is kept in memory.
 */
package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NoticeRoutes {

	private static final String PATH = "api.gamestore.example/store/platform/announcement/user/";

	/** nAnnouncementId, sTitle, sContent, sSignature, dSignTime, cType */
	private static final String[][] NOTICES = {
		{ "501", "停服维护公告", "本周四 6:00-8:00 停服维护。详情见<a href=\"http://app.gameportal.example/notice/501\">公告页</a>。",
				"运营团队", "2016-05-03 10:00:00", "1" },
		{ "502", "五一活动", "登录即送礼包。", "运营团队", "2016-04-29 12:00:00", "2" },
	};

	/** nUserId + "/" + nAnnouncementId of the notices read */
	private static final Set<String> read = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	public static void install() {
		route("list", r -> {
			JSONArray data = new JSONArray();
			for (String[] notice : NOTICES) {
				JSONArray row = new JSONArray();
				for (String value : notice) {
					row.put(value);
				}
				data.put(row.put(String.valueOf(read.contains(r.param("nUserId") + "/" + notice[0]))));
			}
			JSONArray header = new JSONArray().put("nAnnouncementId").put("sTitle").put("sContent").put("sSignature")
					.put("dSignTime").put("cType").put("read");
			return code(0).put("list", new JSONObject().put("header", header).put("data", data));
		});
		route("detail", r -> {
			for (String[] notice : NOTICES) {
				if (notice[0].equals(r.param("nAnnouncementId"))) {
					read.add(r.param("nUserId") + "/" + notice[0]);
					return code(0).put("item", new JSONObject().put("sTitle", notice[1]).put("sContent", notice[2]));
				}
			}
			return code(1).put("msg", "公告不存在");
		});
		route("num", r -> code(0).put("val", unread(r.param("nUserId"))));
	}

	/** How many notices the user (by aid) has not read. */
	public static int unread(String aid) {
		int unread = 0;
		for (String[] notice : NOTICES) {
			unread += read.contains(aid + "/" + notice[0]) ? 0 : 1;
		}
		return unread;
	}

	private interface Call {
		JSONObject handle(Request request) throws Exception;
	}

	private static void route(String path, Call call) {
		StandInServer.route(PATH + path, r -> Reply.json(AccountRoutes.isSession(r.param("nUserId"), r.param("cIdentity"))
				? call.handle(r) : code(1008).put("msg", "登录已过期，请重新登录")));
	}

	private static JSONObject code(int code) throws Exception {
		return new JSONObject().put("code", code);
	}
}
