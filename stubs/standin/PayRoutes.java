/*
 * Stand-in routes of the pay SDK's three hosts (platform.api.example, imprest.api.example,
 * card.api.example; com.snail.pay.session.*), of the web bank page (pay.example) and of the store's
 * web tabs (app.gamestore.example/pay/store/*: pages whose script pays through window.AndroidInterface).
 * Channels (with the icons that com.snail.billing.PaymentConst names), cards and banks are fixed
 * lists; orders are kept in memory and stay unpaid unless a test calls pay(). A captcha is asked
 * only after a test calls askCaptcha(true).
 */
package standin;

import standin.StandInServer.Reply;

import com.snail.billing.PaymentConst;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PayRoutes {

	private static final String PLATFORM = "platform.api.example", IMPREST = "imprest.api.example",
			CARD = "card.api.example", STORE = "app.gamestore.example";

	/** what each order was sent with, by order number */
	private static final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	private static final Set<String> paid = new HashSet<String>();
	private static final Map<String, String> captchas = new HashMap<String, String>();
	/** bank cards whose owner's details were given once (phone pay) */
	private static final Set<String> knownBankCards = new HashSet<String>();
	private static final Set<String> usedSnailCards = new HashSet<String>();
	private static boolean askCaptcha;
	private static String lastCaptcha;
	private static int webOrders;

	/** a 1x1 PNG: the captcha picture */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	public static void install() {
		StandInServer.route(PLATFORM + "/pay/platforms", r -> {
			JSONArray platforms = platforms();
			// the store's access also lists phone pay as a channel of its own (the SDK has no screen for it)
			if ("194".equals(r.param("accessid"))) {
				platforms.put(platform(304, "电话支付", "0"));
			}
			return Reply.json(ok().put("payStates", platforms));
		});
		for (String host : new String[] { IMPREST, CARD }) {
			StandInServer.route(host + "/pay/captcha", PayRoutes::captcha);
		}
		StandInServer.route(IMPREST + "/pay/cards", PayRoutes::cards);
		StandInServer.route(IMPREST + "/pay/banks", r -> Reply.json(ok()
				.put("credit_banks", new JSONArray().put(bank("ICBC", "工商银行")).put(bank("CMB", "招商银行")))
				.put("debit_banks", new JSONArray().put(bank("ABC", "农业银行")))));
		StandInServer.route(IMPREST + "/pay/bankcard", PayRoutes::bankCard);
		StandInServer.route(IMPREST + "/pay/order", PayRoutes::payOne);
		StandInServer.route(IMPREST + "/pay/order/unipay", r -> order(r, "1", new JSONObject().put("appid", "90000001")
				.put("cpId", "86000001").put("channelid", "00012243").put("company", "示例公司")
				.put("vacCode", "000000000001").put("props", r.param("productName")).put("oriderid", nextOrderNo())
				.put("money", new BigDecimal(total(r)).movePointRight(2).intValue())));
		StandInServer.route(CARD + "/pay/order/mobilecard", r -> order(r, "1",
				new JSONObject().put("msgcode", r.param("cardPassword").length() < 6 ? "104" : "200")));
		StandInServer.route(CARD + "/pay/order/gamecard", PayRoutes::gameCard);
		StandInServer.route(CARD + "/pay/order/snailcard", r -> {
			if (usedSnailCards.contains(r.param("cardPassword"))) {
				return Reply.json(error("14101", "该一卡通已被使用"));
			}
			Reply reply = order(r, "1", new JSONObject());
			usedSnailCards.add(r.param("cardPassword"));
			return reply;
		});
		StandInServer.route(IMPREST + "/pay/order/check", r -> {
			String orderNo = r.param("orderNo");
			if (!orders.containsKey(orderNo)) {
				return Reply.json(error("0", "订单不存在"));
			}
			String state = paid.contains(orderNo) ? "1" : "0";
			return Reply.json(ok().put("imprestState", state).put("payState", state));
		});
		StandInServer.route("pay.example/pay/bank", r -> Reply.html("<html><body>"
				+ (paid.contains(r.param("orderNo"))
						? "<a href=\"http://www.99bill.com/gwfnotify/notifyMerchant.htm?orderNo=" + r.param("orderNo")
								+ "\">完成</a>"
						: "网银支付 " + r.param("money") + " 元")
				+ "</body></html>"));
		for (String[] tab : new String[][] { { "sms", "充话费" }, { "data", "充流量" }, { "game", "充游戏" } }) {
			StandInServer.route(STORE + "/pay/store/" + tab[0], r -> Reply.html(storePage(tab[1])));
		}
	}

	/** For tests: the server asks for a captcha (or not) from now on. */
	public static void askCaptcha(boolean value) {
		askCaptcha = value;
	}

	/** For tests: the code of the last captcha picture. */
	public static String lastCaptchaCode() {
		return lastCaptcha;
	}

	/** For tests: the order is paid. */
	public static void pay(String orderNo) {
		paid.add(orderNo);
	}

	/** The number of the last order and what it was sent with. */
	public static Map<String, String> lastOrder() {
		Map<String, String> last = null;
		for (Map<String, String> order : orders.values()) {
			last = order;
		}
		return last;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", "1").put("message", "成功");
	}

	private static JSONObject error(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static JSONObject platform(int id, String name, String direct) throws Exception {
		return new JSONObject().put("platformId", id).put("name", name).put("cDirectPayment", direct)
				.put("platformTelephone", "0000-00000000").put("imageName", PaymentConst.IMAGE.get(String.valueOf(id)));
	}

	private static JSONObject sub(int id, int subId, String name) throws Exception {
		return new JSONObject().put("platformId", id).put("subPlatformId", subId).put("name", name);
	}

	private static JSONArray platforms() throws Exception {
		return new JSONArray().put(platform(200, "支付宝", "1")).put(platform(446, "银联支付", "1"))
				.put(platform(196, "微信支付", "1")).put(platform(224, "手机QQ支付", "1"))
				.put(platform(229, "快捷支付", "")).put(platform(181, "手机充值卡", "0"))
				.put(platform(309, "手机充值卡(聚合)", "0"))
				.put(platform(223, "游戏点卡", "0").put("isNew", true).put("subPlatforms",
						new JSONArray().put(sub(223, 1, "骏网一卡通")).put(sub(223, 2, "盛大卡")).put(sub(223, 3, "征途卡"))))
				.put(platform(227, "骏网卡", "0").put("subPlatforms", new JSONArray().put(sub(227, 4, "骏网卡"))))
				.put(platform(100, "蜗牛一卡通", "0").put("extra", "2"))
				.put(platform(203, "手机短信", "0").put("subPlatforms",
						new JSONArray().put(sub(212, 0, "联通")).put(sub(225, 0, "移动")).put(sub(305, 0, "电信"))));
	}

	private static JSONObject card(String id, int price, int money, String currency, int type) throws Exception {
		return new JSONObject().put("cardId", id).put("cardName", price + "元").put("price", price + ".00")
				.put("money", money).put("currencyName", currency).put("cardType", type);
	}

	private static Reply cards(StandInServer.Request r) throws Exception {
		JSONArray cards = new JSONArray();
		switch (Integer.parseInt(r.param("platformId"))) {
		case 181:
		case 309:
			cards.put(card("m30", 30, 300, "点", -1)).put(card("m50", 50, 500, "点", -1));
			break;
		case 223:
			cards.put(card("g1", 10, 100, "点", 1)).put(card("g2", 30, 300, "点", 1)).put(card("g3", 15, 150, "点", 2))
					.put(card("g4", 50, 500, "点", 3));
			break;
		case 227:
			cards.put(card("j1", 10, 100, "点", 4)).put(card("j2", 30, 300, "点", 4));
			break;
		case 212:
		case 225:
		case 305:
			cards.put(card("s2", 2, 20, "点", -1)).put(card("s5", 5, 50, "点", -1));
			break;
		case 100:
			return Reply.json(error("0", "该渠道没有面额"));
		default:
			cards.put(card("o1", 1, 1, "元宝", -1)).put(card("o10", 10, 10, "元宝", -1))
					.put(card("o100", 100, 100, "元宝", -1));
		}
		return Reply.json(ok().put("cards", cards));
	}

	private static Reply captcha(StandInServer.Request r) {
		if (!askCaptcha) {
			return new Reply(200, "image/png", new byte[0]);
		}
		lastCaptcha = "8" + captchas.size();
		captchas.put(r.param("uuid"), lastCaptcha);
		return new Reply(200, "image/png", PNG);
	}

	private static JSONObject bank(String code, String name) throws Exception {
		return new JSONObject().put("bankcd", code).put("name", name).put("imageName", "snailpay_icon_bank");
	}

	private static Reply bankCard(StandInServer.Request r) throws Exception {
		if (knownBankCards.contains(r.param("bankcardno"))) {
			return Reply.json(error("0000", "成功"));
		}
		JSONObject infos = new JSONObject();
		for (String key : new String[] { "name", "idno", "idtype", "bankaddr", "ip", "saleaddr" }) {
			infos.put(key, new JSONObject().put("show", !key.matches("idtype|ip|saleaddr")));
		}
		return Reply.json(error("1001", "请补充持卡人信息").put("infos", infos));
	}

	private static Reply payOne(StandInServer.Request r) throws Exception {
		String orderNo = nextOrderNo();
		String money = total(r);
		switch (Integer.parseInt(r.param("platformId"))) {
		case 200:
			return order(r, "1", new JSONObject().put("source",
					"partner=\"stand-in\"&out_trade_no=\"" + orderNo + "\"&total_fee=\"" + money + "\""));
		case 446:
			return order(r, "1", new JSONObject().put("unionMobilePayImprestSubmit",
					"orderNo=" + orderNo + "&tn=201" + orderNo.substring(1) + "&money=" + money));
		case 196:
			return order(r, "1", new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "1900000109")
					.put("prepayid", "wx" + orderNo).put("noncestr", "5K8264ILTKCH16CQ").put("timestamp", "1400000000")
					.put("sign", "C380BEC2BFD727A4B6845133519F3AD6"));
		case 224:
			return order(r, "1", new JSONObject().put("tokenId", "6V" + orderNo + "00000000000000000000000000000000"));
		case 229:
			return r.param("backcd").isEmpty() ? Reply.json(error("0", "请选择银行"))
					: order(r, "1", new JSONObject().put("orderNo", orderNo).put("bankcd", r.param("backcd")).put("money", money));
		case 304:
			if (r.param("mobileno").isEmpty() || r.param("bankcardno").isEmpty()) {
				return Reply.json(error("0", "请输入手机号码和银行卡号"));
			}
			if (!r.param("transdata").isEmpty()) {
				if (r.param("transdata").startsWith("|")) {
					return Reply.json(error("0", "持卡人姓名不能为空"));
				}
				knownBankCards.add(r.param("bankcardno"));
			}
			return order(r, "1", new JSONObject());
		default:
			return order(r, "1", new JSONObject());
		}
	}

	private static Reply gameCard(StandInServer.Request r) throws Exception {
		int price = Integer.parseInt(r.param("price").replaceFirst("\\..*", ""));
		if (r.param("dcardType").equals("0")
				|| Integer.parseInt(r.param("dcardMoney")) != price * Integer.parseInt(r.param("amount"))) {
			return Reply.json(error("0", "点卡类型或面额错误"));
		}
		return order(r, "success", new JSONObject());
	}

	/** A store web tab: it sells one item through the SDK's page interface and shows what the SDK answers. */
	private static String storePage(String title) {
		String orderNo = "W" + (++webOrders + 1000);
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>\n"
				+ "var sdk = window.AndroidInterface;\n"
				+ "var order = 'partner=\"stand-in\"&out_trade_no=\"" + orderNo + "\"&total_fee=\"10\"';\n"
				+ "function account() { var info = sdk.getLoginInfo(); return info ? JSON.parse(info).account : ''; }\n"
				+ "function pay() { sdk.snailNetworkHallPay(account(), order, 200); }\n"
				+ "function payByConfirm() { sdk.snailNetworkHallPay(account(), '" + title + " 10 元', '" + orderNo
				+ "', '10', JSON.stringify({ source: order }), 200); }\n"
				+ "function OnSnailNetworkHallPay(code) { document.getElementById('result').innerHTML = code == 0 ? '支付成功' : '支付未完成'; }\n"
				+ "function OnGetUsePlatformId(ids) { document.getElementById('channels').innerHTML = ids; }\n"
				+ "function OnTitleViewClick() { history.length > 1 ? history.back() : sdk.finish(); }\n"
				+ "</script></head><body onload=\"sdk.Log('" + title + "'); sdk.setTitleViewAction(2); sdk.getUsePlatformId()\">"
				+ "<p><button onclick=\"sdk.login()\">登录</button> 可直接支付: <span id=\"channels\"></span></p>"
				+ "<p><button onclick=\"pay()\">支付宝支付 10 元</button> <button onclick=\"payByConfirm()\">确认订单</button></p>"
				+ "<p id=\"result\"></p></body></html>";
	}

	private static String nextOrderNo() {
		return "P" + (orders.size() + 1001);
	}

	/** the price to pay: the card's price times the amount */
	private static String total(StandInServer.Request r) {
		return r.param("price").isEmpty() ? "0"
				: new BigDecimal(r.param("price")).multiply(new BigDecimal(r.param("amount"))).toPlainString();
	}

	/** An order of what the request sent; a wrong or missing captcha when one was asked refuses it. */
	private static Reply order(StandInServer.Request r, String code, JSONObject paymentParams) throws Exception {
		String expected = captchas.get(r.param("random"));
		if (askCaptcha && (expected == null || !expected.equals(r.param("captchaValue")))) {
			return Reply.json(error("0", "验证码错误"));
		}
		String orderNo = nextOrderNo();
		Map<String, String> sent = new HashMap<String, String>(r.params);
		sent.put("orderNo", orderNo);
		orders.put(orderNo, sent);
		String money = total(r);
		JSONObject reply = new JSONObject().put("code", code).put("message", "下单成功")
				.put("imprestOrder", new JSONObject().put("orderNo", orderNo).put("money", money))
				.put("passport", new JSONObject().put("account", r.param("account")))
				.put("paymentParams", paymentParams);
		if (!r.param("cardId").isEmpty()) {
			reply.put("currency", new JSONObject().put("name", r.param("cardId").startsWith("o") ? "元宝" : "点"));
		}
		if (paymentParams.has("bankcd")) {
			reply.put("payUrl", "http://pay.example/pay/bank");
		}
		return Reply.json(reply);
	}

	private PayRoutes() {
	}
}
