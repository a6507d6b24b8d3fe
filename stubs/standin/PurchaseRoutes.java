/*
 * Stand-in routes of the purchase with game points and vouchers (GameSdkServerUtil on
 * api.gamestore.example/store/platform/...): the voucher list, the deduction, the SMS code of
 * SMS-bound vouchers, the OBOX order, the red-packet code and its poster (a PNG made here); and the
 * copy-order check of CoolPlayServerUtil (api.app1.example; installed after PlatformRoutes, it
 * replaces that answer). An account (by aid) has only the points, vouchers and cards that a test's
 * own calls give it; its points are the list's first row. A deduction takes the points and vouchers
 * named in cVoucherNames and the card iVoucherId: short of the price it answers 5112 with the
 * difference, and an SMS-bound voucher needs the code last sent to its phone (21). Only a paid order
 * gets a red packet; the copy-order activity is what a test sets (none at first).
 */
package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class PurchaseRoutes {

	private static final String HOST = "api.gamestore.example/store/platform/";

	/** the name of the points row */
	public static final String POINTS = "兔兔币";

	private static final class Voucher {
		String id, name, group;
		int balance;
		boolean sms;
	}

	private static final class Wallet {
		int points;
		String phone = "";
		final List<Voucher> vouchers = new CopyOnWriteArrayList<Voucher>();
	}

	private static final Map<String, Wallet> wallets = new ConcurrentHashMap<String, Wallet>();
	/** cOrderNum → what its paid deduction sent */
	private static final Map<String, Map<String, String>> paid = new ConcurrentHashMap<String, Map<String, String>>();
	/** phone → the SMS code sent there last */
	private static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger serial = new AtomicInteger(5000);
	private static final Random random = new Random();
	private static volatile int coolPlayMin = -1;
	private static volatile boolean coolPlayDown;

	/** Adds game points to an account. */
	public static void credit(String aid, int points) {
		wallet(aid).points += points;
	}

	public static int points(String aid) {
		return wallet(aid).points;
	}

	/** Gives a voucher; with a phone it needs an SMS code sent there, and the phone is the account's. */
	public static void giveVoucher(String aid, String name, int balance, String smsPhone) {
		Voucher v = voucher(name, null, balance);
		v.sms = smsPhone != null;
		if (v.sms) {
			wallet(aid).phone = smsPhone;
		}
		wallet(aid).vouchers.add(v);
	}

	/** Gives a card row: one card of each balance, named group + balance. */
	public static void giveCards(String aid, String group, int... balances) {
		for (int balance : balances) {
			wallet(aid).vouchers.add(voucher(group + balance, group, balance));
		}
	}

	/** The code sent last to a phone. */
	public static String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** What the paid deduction of an order sent, or null. */
	public static Map<String, String> paid(String orderNum) {
		return paid.get(orderNum);
	}

	/** The copy-order activity takes orders of at least that price from now on; -1: no activity. */
	public static void coolPlay(int minMoney) {
		coolPlayMin = minMoney;
	}

	/** The copy-order server does not answer (or answers again). */
	public static void coolPlayDown(boolean value) {
		coolPlayDown = value;
	}

	public static void install() {
		route("sdk/user/voucher/list/v2", (r, w) -> code(0, "").put("val", w.phone).put("list", voucherList(w)));
		route("sdk/user/deduct/v2", PurchaseRoutes::deduct);
		route("center/phone/sms", (r, w) -> {
			if (w.phone.isEmpty() || !w.phone.equals(r.param("nPhoneNum"))) {
				return code(1, "该手机号码未绑定");
			}
			smsCodes.put(w.phone, String.format("%06d", random.nextInt(1000000)));
			return code(0, "");
		});
		route("sdk/user/order", (r, w) -> code(0, "").put("item",
				new JSONObject().put("nOrderId", (long) serial.incrementAndGet())));
		route("activity/user/redpacket/code", (r, w) -> !paid.containsKey(r.param("nOrderId"))
				|| r.param("iActivityId").isEmpty() ? code(1, "没有可领取的红包")
						: code(0, "").put("item", new JSONObject().put("sharePic", "http://" + HOST + "activity/redpacket/poster.png")
								.put("shareTitle", "抢红包").put("shareUrl", "http://" + HOST + "activity/redpacket/share.html")
								.put("content", "我在游戏里发了红包，快来抢！").put("activityId", r.param("iActivityId"))
								.put("orderId", r.param("nOrderId")).put("userId", r.param("nUserId")).put("sharelogo", "")));
		StandInServer.route(HOST + "activity/redpacket/poster.png", r -> new Reply(200, "image/png", png(40, 60, 0xD32F2F)));
		StandInServer.route("api.app1.example/store/platform/activity/coolplay/order", r -> {
			if (coolPlayDown) {
				return new Reply(503, "text/plain", new byte[0]);
			}
			Wallet w = signedIn(r);
			return Reply.json(w == null ? code(1008, "登录已过期，请重新登录")
					: !new JSONObject(r.param("sOrder")).optString("cOrderNum").equals(r.param("cOrderNum")) ? code(1, "订单信息错误")
							: coolPlayMin < 0 ? code(-1, "") : Integer.parseInt(r.param("iOrderMoney")) < coolPlayMin ? code(-3, "")
									: code(0, ""));
		});
	}

	private interface Call {
		JSONObject handle(Request request, Wallet wallet) throws Exception;
	}

	/** A route for signed-in users; others are told the login expired (1008). */
	private static void route(String path, Call call) {
		StandInServer.route(HOST + path, r -> {
			Wallet w = signedIn(r);
			return Reply.json(w == null ? code(1008, "登录已过期，请重新登录") : call.handle(r, w));
		});
	}

	private static JSONObject voucherList(Wallet w) throws Exception {
		JSONArray data = new JSONArray().put(new JSONArray().put(POINTS)
				.put(new JSONArray().put(entry("", POINTS, w.points, false, 0))));
		Map<String, JSONArray> cardRows = new LinkedHashMap<String, JSONArray>();
		for (Voucher v : w.vouchers) {
			if (v.group == null) {
				data.put(new JSONArray().put(v.name).put(new JSONArray().put(entry(v.id, v.name, v.balance, v.sms, 0))));
			} else {
				if (!cardRows.containsKey(v.group)) {
					cardRows.put(v.group, new JSONArray());
				}
				cardRows.get(v.group).put(entry(v.id, v.name, v.balance, false, 2).put("sVoucherName", v.name));
			}
		}
		for (Map.Entry<String, JSONArray> row : cardRows.entrySet()) {
			data.put(new JSONArray().put(row.getKey()).put(row.getValue()));
		}
		return new JSONObject().put("header", new JSONArray().put("voucherName").put("list")).put("data", data);
	}

	private static JSONObject deduct(Request r, Wallet w) throws Exception {
		String names = "," + r.param("cVoucherNames") + ",";
		List<Voucher> used = new ArrayList<Voucher>();
		boolean sms = false;
		int available = 0;
		for (Voucher v : w.vouchers) {
			if (v.group == null ? names.contains("," + v.name + ",") : v.id.equals(r.param("iVoucherId"))) {
				used.add(v);
				available += v.balance;
				sms |= v.sms;
			}
		}
		if (sms && (r.param("cSmsCode").isEmpty() || !r.param("cSmsCode").equals(smsCodes.get(w.phone)))) {
			return code(21, "短信验证码错误");
		}
		int rest = Integer.parseInt(r.param("iOrderMoney")) - available;
		int points = names.contains("," + POINTS + ",") ? w.points : 0;
		if (rest > points) {
			return code(5112, "余额不足").put("item", new JSONObject().put("cOrderId", "R" + serial.incrementAndGet())
					.put("iDiffCurrency", rest - points));
		}
		// the vouchers are used whole, the points pay the rest
		w.vouchers.removeAll(used);
		w.points -= Math.max(rest, 0);
		smsCodes.remove(w.phone);
		paid.put(r.param("cOrderNum"), new ConcurrentHashMap<String, String>(r.params));
		return code(0, "");
	}

	private static JSONObject entry(String id, String name, int balance, boolean sms, int type) throws Exception {
		return new JSONObject().put("iVoucherId", id).put("cType", type).put("cVoucherName", name)
				.put("cIsSms", sms ? "1" : "0").put("iBalance", balance);
	}

	private static Voucher voucher(String name, String group, int balance) {
		Voucher v = new Voucher();
		v.id = String.valueOf(serial.incrementAndGet());
		v.name = name;
		v.group = group;
		v.balance = balance;
		return v;
	}

	private static Wallet wallet(String aid) {
		Wallet w = wallets.get(aid);
		if (w == null) {
			wallets.putIfAbsent(aid, new Wallet());
			w = wallets.get(aid);
		}
		return w;
	}

	private static Wallet signedIn(Request r) {
		return AccountRoutes.isSession(r.param("nUserId"), r.param("cIdentity")) ? wallet(r.param("nUserId")) : null;
	}

	private static JSONObject code(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** a PNG of one colour */
	private static byte[] png(int width, int height, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private PurchaseRoutes() {
	}
}
