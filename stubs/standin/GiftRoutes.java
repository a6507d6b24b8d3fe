/*
 * Stand-in routes of the gift packs, the free store and the update (GiftPackManager, GiftDownLoadService,
 * UpdateService): on api.gamestore.example the gift pages (page 36, the free store's own, and the game's page: the
 * example game's app id 2001), gift code claims and the player's claimed codes, the ad and download reports; on dl.gamestore.example the
 * free store's apk, the banner and gift images and the update files; on api.app1.store.example (https) the patch
 * list, signed as SignedRequests signs. Claims are kept per account; an update is what a test offers.
 */
package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class GiftRoutes {

	private static final String FREE_STORE_PAGE = "36";
	/** the manifest's APPID */
	private static final int GAME_PAGE = 2001;
	private static final String GIFT_HOST = "api.gamestore.example/store/platform/";
	private static final String FILES = "http://dl.gamestore.example";
	/** the salt of SignedRequests.sign */
	private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
	private static final List<String> UPDATE_FIELDS = Arrays.asList("cPackage", "cUpdate", "cPatch", "nAppId",
			"sAppName", "cAppType", "cIcon", "iVersionCode", "sUpdateDesc", "cVersionName", "cDownloadUrl", "iSize",
			"cMd5", "cPreMd5", "cFlowFree", "cDiffUrl", "iDiffSize", "cDiffMd5");

	/** account/article → gift code */
	private static final Map<String, String> claims = new ConcurrentHashMap<String, String>();
	private static final List<Map<String, String>> adStats = new CopyOnWriteArrayList<Map<String, String>>();
	private static final List<Map<String, String>> downloadReports = new CopyOnWriteArrayList<Map<String, String>>();
	/** the paths of dl.gamestore.example that were fetched, in order */
	private static final List<String> fetched = new CopyOnWriteArrayList<String>();
	/** path on dl.gamestore.example → the file */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** package → the offered update's fields */
	private static final Map<String, JSONObject> updates = new ConcurrentHashMap<String, JSONObject>();
	private static volatile boolean pagesOn;
	/** counts the installs: each gives its images new addresses, so no test sees another's cached images */
	private static int generation;

	public static void install() throws Exception {
		claims.clear();
		adStats.clear();
		downloadReports.clear();
		fetched.clear();
		updates.clear();
		files.clear();
		pagesOn = true;
		generation++;
		serve("/store/FreeStore_2035.apk", bytes(48 * 1024, 7));
		for (String page : new String[] { FREE_STORE_PAGE, "" + GAME_PAGE }) {
			StandInServer.route("api.gamestore.example/cms/freestore/platform/activity/sdkPackage/sdkPackList_"
					+ page + ".json", GiftRoutes::page);
			serve(image("banner" + page), null);
		}
		for (int article = GAME_PAGE * 10 + 1; article <= GAME_PAGE * 10 + 3; article++) {
			serve(image("gift" + article), null);
		}
		StandInServer.route(GIFT_HOST + "article/user/spree", GiftRoutes::claim);
		StandInServer.route(GIFT_HOST + "article/user/app/spree/list", GiftRoutes::claimed);
		StandInServer.route(GIFT_HOST + "app/ad/stat", r -> report(adStats, r));
		StandInServer.route(GIFT_HOST + "app/user/download", r -> report(downloadReports, r));
		StandInServer.route("api.app1.store.example/store/platform/app/patch/list", GiftRoutes::patchList);
	}

	/** the gift pages are gone until the next install: later tests' logins pop up no gifts */
	public static void uninstall() {
		pagesOn = false;
	}

	/** the path of an image of this install */
	public static String image(String name) {
		return "/img/" + generation + "/" + name + ".png";
	}

	/** a file on dl.gamestore.example; an image without bytes is drawn when asked for */
	private static void serve(String path, byte[] file) {
		if (file != null) {
			files.put(path, file);
		}
		StandInServer.route("dl.gamestore.example" + path, GiftRoutes::file);
	}

	public static List<Map<String, String>> adStats() {
		return adStats;
	}

	/** the download reports' cStatus values, in order */
	public static List<String> downloadStatuses() {
		List<String> statuses = new CopyOnWriteArrayList<String>();
		for (Map<String, String> report : downloadReports) {
			statuses.add(report.get("cStatus"));
		}
		return statuses;
	}

	public static List<String> fetched() {
		return fetched;
	}

	public static byte[] file(String path) {
		return files.get(path);
	}

	/** the gift code that an account gets for an article */
	public static String codeOf(String account, int article) {
		return "GK" + article + "-" + account;
	}

	/**
	 * Offers an update of the package to versions below versionCode: the full apk and, when the installed apk is
	 * given, a bsdiff patch from it (jbsdiff).
	 */
	public static void offerUpdate(String pkg, int versionCode, String versionName, byte[] installed, byte[] apk)
			throws Exception {
		String apkPath = "/update/" + pkg + "-" + versionName + ".apk";
		serve(apkPath, apk);
		JSONObject update = new JSONObject().put("cPackage", pkg).put("cUpdate", 1).put("cPatch", 0).put("nAppId", 0)
				.put("sAppName", "安全游戏").put("cAppType", "1").put("cIcon", "").put("iVersionCode", versionCode)
				.put("sUpdateDesc", "").put("cVersionName", versionName).put("cDownloadUrl", FILES + apkPath)
				.put("iSize", apk.length).put("cMd5", md5(apk)).put("cPreMd5", "").put("cFlowFree", "0")
				.put("cDiffUrl", "").put("iDiffSize", 0).put("cDiffMd5", "");
		if (installed != null) {
			ByteArrayOutputStream patch = new ByteArrayOutputStream();
			Diff.diff(installed, apk, patch);
			String patchPath = "/update/" + pkg + "-" + versionName + ".patch";
			serve(patchPath, patch.toByteArray());
			update.put("cPatch", 1).put("cPreMd5", md5(installed)).put("cDiffUrl", FILES + patchPath)
					.put("iDiffSize", patch.size()).put("cDiffMd5", md5(patch.toByteArray()));
		}
		updates.put(pkg, update);
	}

	/** the offered patch is gone from the file server: its download fails (404) */
	public static void losePatch(String pkg) throws Exception {
		files.remove(updates.get(pkg).getString("cDiffUrl").substring(FILES.length()));
	}

	/** bytes standing in for an apk: a fixed pattern that the seed varies */
	public static byte[] bytes(int size, int seed) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * seed + i / 1000);
		}
		return bytes;
	}

	/** MD5 as Md5Utils.hashFile gives it (upper-case hex) */
	public static String md5(byte[] bytes) throws Exception {
		return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}

	private static Reply page(Request r) throws Exception {
		if (!pagesOn) {
			return new Reply(404, "text/plain", new byte[0]);
		}
		String page = r.path.replaceFirst(".*sdkPackList_(\\d+)\\.json$", "$1");
		JSONArray images = new JSONArray();
		JSONArray packages = new JSONArray();
		if (page.equals(FREE_STORE_PAGE)) {
			images.put(new JSONObject().put("img", FILES + image("banner36"))
					.put("url", "https://app.gamestore.example/activity/36.html").put("isLocal", 1));
		} else {
			images.put(new JSONObject().put("img", FILES + image("banner" + page))
					.put("url", "app.gamestore.example/gift/" + page + ".html").put("isLocal", 0));
			String[] names = { "新手礼包", "进阶礼包", "限量礼包" };
			for (int i = 0; i < names.length; i++) {
				int article = Integer.parseInt(page) * 10 + i + 1;
				packages.put(new JSONObject().put("iArticleId", article)
						.put("cLogo", FILES + image("gift" + article)).put("sArticleName", names[i]));
			}
		}
		// the free store's page pops up at every start, a game's page once per update
		JSONObject item = new JSONObject().put("cStatus", 1).put("cPopupType", 1).put("cInsertCommon", 0)
				.put("iPopupInterval", page.equals(FREE_STORE_PAGE) ? 0 : 1).put("dUpdate", "2024-05-01 10:00:00")
				.put("sAppName", page.equals(FREE_STORE_PAGE) ? "免商店" : "游戏" + page)
				.put("sImagesLinks", images.toString()).put("sPackages", packages.toString());
		return Reply.json(new JSONObject().put("code", 0).put("item", item));
	}

	/** a claim: 0 with the new code, 6018 when the account has it already, else a message */
	private static Reply claim(Request r) throws Exception {
		if (!AccountRoutes.isSession(r.param("nUserId"), r.param("cIdentity"))) {
			return Reply.json(new JSONObject().put("code", 1008).put("msg", "登录已过期，请重新登录"));
		}
		int article = Integer.parseInt(r.param("iSId"));
		String key = r.param("nUserId") + "/" + article;
		if (claims.containsKey(key)) {
			return Reply.json(new JSONObject().put("code", 6018).put("msg", "您已领取过该礼包"));
		}
		// the third gift of a page (…3) has no codes left
		if (article % 10 == 3) {
			return Reply.json(new JSONObject().put("code", 6017).put("msg", "礼包已领完"));
		}
		claims.put(key, codeOf(r.param("nUserId"), article));
		return Reply.json(new JSONObject().put("code", 0).put("item", claims.get(key)));
	}

	/** the account's claimed codes as a header/data table */
	private static Reply claimed(Request r) throws Exception {
		JSONArray data = new JSONArray();
		if (AccountRoutes.isSession(r.param("nUserId"), r.param("cIdentity"))) {
			for (Map.Entry<String, String> claim : claims.entrySet()) {
				String[] accountArticle = claim.getKey().split("/");
				if (accountArticle[0].equals(r.param("nUserId"))) {
					data.put(new JSONArray().put(Integer.parseInt(accountArticle[1])).put(claim.getValue()));
				}
			}
		}
		JSONObject list = new JSONObject().put("header", new JSONArray().put("iArticleId").put("cCdkey")).put("data",
				data);
		return Reply.json(new JSONObject().put("code", 0).put("list", list));
	}

	private static Reply report(List<Map<String, String>> into, Request r) throws Exception {
		into.add(new ConcurrentHashMap<String, String>(r.params));
		return Reply.json(new JSONObject().put("code", 0));
	}

	/** images are made on request: a banner or a gift icon, one colour each */
	private static Reply file(Request r) throws Exception {
		fetched.add(r.path);
		byte[] file = files.get(r.path);
		if (file == null && r.path.startsWith("/img/") && r.path.endsWith(".png")) {
			boolean banner = r.path.contains("/banner");
			BufferedImage image = new BufferedImage(banner ? 720 : 120, banner ? 308 : 120,
					BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					image.setRGB(x, y, banner ? 0x2D8CF0 : 0xD81B60);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			file = png.toByteArray();
		}
		return file == null ? new Reply(404, "text/plain", new byte[0])
				: new Reply(200, "application/octet-stream", file);
	}

	/** the update of each listed package: cUpdate 1 when an offered version is newer than the one sent */
	private static Reply patchList(Request r) throws Exception {
		String signSource = "cPackages" + r.param("cPackages") + "iVersioncodes" + r.param("iVersioncodes")
				+ "iPlatformId" + r.param("iPlatformId") + "cAppType" + r.param("cAppType") + SIGN_SALT;
		if (!md5(signSource.getBytes(StandardCharsets.UTF_8)).equals(r.param("sign"))) {
			return Reply.json(new JSONObject().put("code", 1).put("msg", "签名错误"));
		}
		JSONArray data = new JSONArray();
		for (String pkg : r.param("cPackages").split(",")) {
			JSONObject update = updates.get(pkg);
			if (update == null || update.getInt("iVersionCode") <= Integer.parseInt(r.param("iVersioncodes"))) {
				update = new JSONObject().put("cPackage", pkg).put("cUpdate", 0).put("cPatch", 0);
			}
			JSONArray row = new JSONArray();
			for (String field : UPDATE_FIELDS) {
				row.put(update.opt(field) == null ? "" : update.get(field));
			}
			data.put(row);
		}
		return Reply.json(new JSONObject().put("code", 0)
				.put("list", new JSONObject().put("header", new JSONArray(UPDATE_FIELDS)).put("data", data)));
	}
}
