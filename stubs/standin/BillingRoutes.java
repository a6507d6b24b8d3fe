/*
 * Stand-in for the billing SDK's servers (com.snail.billing sessions): passport (random register),
 * security (login, register, over https), imprest (order numbers, platforms, denominations, captcha,
 * recharge and game-order payment, order state, a web channel's pay page), card (mobile-card payment)
 * and platform (game area, work orders), each on its production and sandbox names as BillingService.setHostParams gives them.
 * Accounts, orders and questions are kept in memory. A payment stays unpaid unless a test calls
 * markPaid.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class BillingRoutes {

	private static final String[] BUSINESS = { "passport.example", "business.sandbox.example" };
	private static final String[] SECURITY = { "security.example" };
	private static final String[] IMPREST = { "imprest.example", "payment.sandbox.example" };
	private static final String[] CARD = { "card.example", "payment.sandbox.example" };
	private static final String[] PLATFORM = { "platform.example", "platform.sandbox.example" };

	/** Questions per page of /work/query. */
	public static final int PAGE = 10;

	private static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	/** order number → {host, money, state} */
	private static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	private static final Set<String> paid = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	private static final Map<String, List<JSONObject>> questions = new ConcurrentHashMap<String, List<JSONObject>>();
	private static final AtomicInteger serial = new AtomicInteger(1000);
	private static final Random random = new Random();
	private static volatile String lastCaptcha;
	private static final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

	/** Makes an order number or a mobile card (by its number) paid, as if its payer had paid it. */
	public static void markPaid(String orderNoOrCardNo) {
		paid.add(orderNoOrCardNo);
	}

	/** The host name that issued an order number. */
	public static String hostOf(String orderNo) {
		JSONObject order = orders.get(orderNo);
		return order == null ? null : order.optString("host");
	}

	/** The text of the captcha image issued last. */
	public static String lastCaptcha() {
		return lastCaptcha;
	}

	/** How many requests a path (on any host) has had. */
	public static int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	public static void addAccount(String account, String password) {
		accounts.put(account, password);
	}

	public static void addQuestion(String account, String content, String state) throws Exception {
		questionsOf(account).add(new JSONObject().put("id", "q" + serial.incrementAndGet()).put("content", content).put("state", state));
	}

	public static void install() {
		for (String host : BUSINESS) {
			route(host + "/passport/random-register", request -> {
				if (request.param("uuid").isEmpty() || request.param("gameId").isEmpty()) {
					return fail("参数错误");
				}
				String account = "u" + serial.incrementAndGet();
				String password = Integer.toString(100000 + random.nextInt(900000));
				accounts.put(account, password);
				return ok("注册成功").put("passport", account).put("passwd", password);
			});
		}
		for (String host : SECURITY) {
			route(host + "/passport/register", request -> {
				if (request.param("account").isEmpty() || request.param("password").isEmpty()) {
					return fail("参数错误");
				}
				return accounts.putIfAbsent(request.param("account"), request.param("password")) == null ? ok("注册成功") : fail("账号已存在");
			});
			route(host + "/passport/login", request -> request.param("password").equals(accounts.get(request.param("account")))
					? ok("登录成功").put("aid", Math.abs(request.param("account").hashCode())) : fail("账号或密码错误"));
		}
		for (String host : IMPREST) {
			route(host + "/order/create", request -> createOrder(host, request));
			route(host + "/imprest/order/create", request -> createOrder(host, request));
			route(host + "/imprest/platforms", request -> ok("").put("platforms", new JSONArray()
					.put(new JSONObject().put("id", 200).put("name", "支付宝"))
					.put(new JSONObject().put("id", 181).put("name", "手机充值卡"))
					.put(new JSONObject().put("id", 188).put("name", "财付通"))));
			route(host + "/imprest/cards", request -> ok("").put("cards", cards(request.param("platformId"))));
			StandInServer.route(host + "/imprest/captcha", BillingRoutes::captcha);
			route(host + "/imprest/pay", request -> {
				JSONObject card = card(request);
				if (card == null) {
					return fail("面值不存在");
				} else if (!captchaOk(request)) {
					return fail("验证码错误");
				} else if ("2".equals(request.param("imprestDestination")) && request.param("areaId").isEmpty()) {
					return fail("请选择游戏分区");
				}
				String orderNo = "I" + serial.incrementAndGet();
				orders.put(orderNo, new JSONObject().put("host", host).put("platformId", request.param("platformId"))
						.put("money", card.getInt("money") * Integer.parseInt(request.param("amount"))));
				return order(orderNo);
			});
			// a web channel's pay page for the order: the server sees it paid only when a test calls markPaid
			StandInServer.route(host + "/imprest/pay/page", request -> {
				JSONObject order = orders.get(request.param("orderNo"));
				return order == null ? new StandInServer.Reply(404, "text/plain", new byte[0])
						: StandInServer.Reply.html("<html><body>订单 " + request.param("orderNo") + " 应付金额: " + order.get("money") + " 元</body></html>");
			});
			route(host + "/imprest/order/query", request -> orders.containsKey(request.param("orderNo")) ? order(request.param("orderNo")) : fail("订单不存在"));
			route(host + "/payment/pay", request -> {
				if (request.param("orderNo").isEmpty() || request.param("price").isEmpty()) {
					return fail("参数错误");
				}
				orders.putIfAbsent(request.param("orderNo"), new JSONObject().put("host", host).put("money", request.param("price")));
				return order(request.param("orderNo"));
			});
		}
		for (String host : CARD) {
			route(host + "/card/pay", request -> {
				if (card(request) == null || request.param("cardNo").isEmpty() || request.param("cardPassword").isEmpty()) {
					return fail("参数错误");
				} else if (!captchaOk(request)) {
					return fail("验证码错误");
				}
				String msgcode = paid.contains(request.param("cardNo")) ? "200" : "201";
				return ok("").put("paymentParams", new JSONObject().put("msgcode", msgcode));
			});
		}
		for (String host : PLATFORM) {
			route(host + "/game/area", request -> request.param("serverId").isEmpty() ? fail("服务器不存在")
					: ok("").put("areaId", "a" + request.param("serverId")).put("areaName", request.param("serverId") + "区"));
			route(host + "/work/query", request -> {
				List<JSONObject> all = questionsOf(request.param("account"));
				int offset = Integer.parseInt(request.param("offset"));
				JSONArray page = new JSONArray();
				for (int i = offset; i < Math.min(all.size(), offset + PAGE); i++) {
					page.put(all.get(i));
				}
				return ok("").put("count", all.size()).put("problems", page);
			});
			route(host + "/work/delete", request -> {
				for (JSONObject question : questionsOf(request.param("account"))) {
					if (question.getString("id").equals(request.param("id"))) {
						questionsOf(request.param("account")).remove(question);
						return ok("删除成功");
					}
				}
				return fail("提问不存在");
			});
		}
	}

	private static JSONObject createOrder(String host, StandInServer.Request request) throws Exception {
		for (String name : new String[] { "partnerId", "gameId", "serverId" }) {
			if (request.param(name).isEmpty()) {
				return fail(name + " 为空");
			}
		}
		String orderNo = request.param("partnerId") + "-" + serial.incrementAndGet();
		orders.put(orderNo, new JSONObject().put("host", host).put("money", 0));
		return ok("").put("orderNo", orderNo);
	}

	/** An order and its state, with what its channel pays it with: a web channel's pay page, Alipay's order text. */
	private static JSONObject order(String orderNo) throws Exception {
		JSONObject order = orders.get(orderNo);
		JSONObject answer = ok("").put("orderNo", orderNo).put("money", order.get("money")).put("state", paid.contains(orderNo) ? "paid" : "unpaid");
		String platformId = order.optString("platformId");
		if (platformId.matches("171|188|229")) {
			answer.put("payUrl", "http://" + order.getString("host") + "/imprest/pay/page?orderNo=" + orderNo);
		} else if (platformId.equals("200")) {
			answer.put("paymentParams", "partner=\"stand-in\"&out_trade_no=\"" + orderNo + "\"&total_fee=\"" + order.get("money") + "\"");
		}
		return answer;
	}

	private static JSONArray cards(String platformId) throws Exception {
		int[] money = "181".equals(platformId) ? new int[] { 30, 50 } : new int[] { 10, 30 };
		JSONArray cards = new JSONArray();
		for (int m : money) {
			cards.put(new JSONObject().put("id", platformId + "-" + m).put("name", m + "元").put("money", m));
		}
		return cards;
	}

	private static JSONObject card(StandInServer.Request request) throws Exception {
		JSONArray cards = cards(request.param("platformId"));
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).getString("id").equals(request.param("cardId"))) {
				return cards.getJSONObject(i);
			}
		}
		return null;
	}

	/** Mobile cards need a captcha: a small image whose text lastCaptcha gives; other platforms get an empty body. */
	private static StandInServer.Reply captcha(StandInServer.Request request) throws Exception {
		if (!"181".equals(request.param("platformId"))) {
			return new StandInServer.Reply(200, "image/png", new byte[0]);
		}
		String text = Integer.toString(1000 + random.nextInt(9000));
		captchas.put(request.param("uuid"), text);
		lastCaptcha = text;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		return new StandInServer.Reply(200, "image/png", png.toByteArray());
	}

	private static boolean captchaOk(StandInServer.Request request) {
		String expected = captchas.get(request.param("random"));
		return expected == null || expected.equals(request.param("captcha"));
	}

	private static List<JSONObject> questionsOf(String account) {
		return questions.computeIfAbsent(account, a -> new CopyOnWriteArrayList<JSONObject>());
	}

	/** A route whose answer is a JSON object. */
	private interface JsonRoute {
		JSONObject handle(StandInServer.Request request) throws Exception;
	}

	private static void route(String path, JsonRoute route) {
		StandInServer.route(path, request -> {
			hits.merge(request.path, 1, Integer::sum);
			return StandInServer.Reply.json(route.handle(request));
		});
	}

	private static JSONObject ok(String message) throws Exception {
		return new JSONObject().put("code", "1").put("message", message);
	}

	private static JSONObject fail(String message) throws Exception {
		return new JSONObject().put("code", "0").put("message", message);
	}
}
