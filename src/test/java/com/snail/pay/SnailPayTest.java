/*
 * Calls SnailPay's public entry points as a game would, then checks the toasts, the started
 * activities and the codes the game's listener hears. Each test gets a fresh PayFlow, so the
 * DataCache singleton, the static listener and the server routes start over, and t.results holds
 * codes in the order they were heard. PayTask.answerPaid decides whether the Alipay task reports a
 * payment or a cancellation. Build.MODEL selects the obox screens and is a static field, so the
 * @After sets it back after a test changes it.
 */
package com.snail.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.GridView;

import com.alipay.android.app.pay.PayTask;
import com.example.securitygame.R;
import com.snail.pay.fragment.common.OrderFragment;
import com.snail.pay.fragment.game.GamePayment;
import com.snail.pay.fragment.game.GamePlatform;
import com.snail.pay.fragment.game.PayOneFragment;
import com.snail.pay.fragment.obox.OboxPlatform;
import com.snail.pay.listener.GetUserPayPlatIdListener;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.util.ShareUtil;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The game's calls of SnailPay: gameCharge, toPay with each channel, confirm-and-pay, direct-pay ids. */
@RunWith(RobolectricTestRunner.class)
public class SnailPayTest {

	/**
	 * JUnit creates a new instance for each test, so this field is what resets the shared state
	 * before every test.
	 */
	private final PayFlow t = new PayFlow();

	public SnailPayTest() throws Exception {
	}

	@After
	public void realDevice() {
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "robolectric");
	}

	@Test
	public void gameChargeShowsTheChannelsOrTheRememberedOneAndRefusesMissingParams() {
		GamePayment pay = t.gameCharge(PayFlow.params("player1"));
		GamePlatform grid = PayFlow.screen(pay, GamePlatform.class);
		// The grid's adapter is set only once the platform list answer arrives, so counting before
		// this would find no adapter.
		PayFlow.await(() -> ((GridView) pay.findViewById(R.id.snailpay_grid_view)).getAdapter() != null);
		// WeChat and QQ are not offered in a game; the others in the server's order
		assertEquals(9, ((GridView) pay.findViewById(R.id.snailpay_grid_view)).getAdapter().getCount());
		assertEquals("支付宝", DataCache.getInstance().platforms.get(0).getName());

		// Stores 446 as player1's remembered channel under this key. The next charge then skips
		// the grid and opens that channel's screen directly, titled 银联支付.
		ShareUtil.save(t.game, "snailpay_platform_id_player1", 446);
		GamePayment remembered = t.gameCharge(PayFlow.params("player1"));
		PayFlow.screen(remembered, PayOneFragment.class);
		assertEquals("银联支付", PayFlow.text(remembered, R.id.snailpay_title_text));

		ChargeParams noGame = PayFlow.params("player1");
		noGame.setGameId(null);
		// Each of these calls has exactly one bad value and is refused with its own toast. None of
		// them starts an activity or reaches the listener, as the last two assertions check.
		SnailPay.gameCharge(t.game, 222, 9, null, t.listener);
		assertEquals("ChargeParams is empty please set params", ShadowToast.getTextOfLatestToast());
		SnailPay.gameCharge(t.game, 222, 9, PayFlow.params(""), t.listener);
		assertEquals("Account is empty please set account", ShadowToast.getTextOfLatestToast());
		SnailPay.gameCharge(t.game, 222, 9, noGame, t.listener);
		assertEquals("gameid is empty please set gameid!", ShadowToast.getTextOfLatestToast());
		SnailPay.gameCharge(t.game, 0, 9, PayFlow.params("player1"), t.listener);
		assertEquals("accessId is empty please set accessId!", ShadowToast.getTextOfLatestToast());
		SnailPay.gameCharge(t.game, 222, 0, PayFlow.params("player1"), t.listener);
		assertEquals("accessType is empty please set accessType!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(t.game).peekNextStartedActivity());
		assertTrue(t.results.isEmpty());
	}

	@Test
	@Config(qualifiers = "land")
	public void anOboxDeviceGetsTheOboxGridWithoutQuickPayOrSms() {
		// OBOX-S1 makes the charge open OboxPlatform. Its grid holds 7 channels, against 9 on a
		// phone.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "OBOX-S1");
		ChargeParams params = PayFlow.params("player1");
		// Orientation 0 goes with the land qualifier on this test.
		params.setOrientation(0);
		GamePayment pay = t.gameCharge(params);
		PayFlow.screen(pay, OboxPlatform.class);
		PayFlow.await(() -> ((GridView) pay.findViewById(R.id.snailpay_grid_view)).getAdapter() != null);
		assertEquals(7, ((GridView) pay.findViewById(R.id.snailpay_grid_view)).getAdapter().getCount());
	}

	@Test
	public void toPayHandsTheOrderToEachChannelStandIn() {
		PayTask.answerPaid(false);
		SnailPay.toPay(t.game, 200, "out_trade_no=\"P1\"", t.listener);
		PayFlow.awaitToast("用户取消");
		// toPay stores the channel in the shared DataCache payment params before handing the order
		// over.
		assertEquals(200, DataCache.getInstance().paymentParams.platformId);
		PayTask.answerPaid(true);
		SnailPay.toPay(t.game, 200, "out_trade_no=\"P2\"", t.listener);
		// The order string reaches PayTask unchanged.
		assertEquals("out_trade_no=\"P2\"", PayTask.lastOrderInfo);

		SnailPay.toPay(t.game, 212, "{\"appid\":\"1\",\"cpId\":\"2\",\"channelid\":\"3\",\"company\":\"c\",\"vacCode\":\"v\","
				+ "\"props\":\"p\",\"money\":1000,\"oriderid\":\"P3\"}", t.listener);
		PayFlow.awaitToast("已取消支付");
		SnailPay.toPay(t.game, 196, "{\"appid\":\"wx1\",\"partnerid\":\"1\",\"prepayid\":\"2\",\"noncestr\":\"3\","
				+ "\"timestamp\":\"4\",\"sign\":\"5\"}", t.listener);
		PayFlow.awaitToast("您尚未安装微信，请安装后再试");
		// The 32-character tokenId gets past parameter checking to the app-installed check, while
		// "short" is refused as invalid.
		SnailPay.toPay(t.game, 224, "{\"tokenId\":\"0123456789abcdef0123456789abcdef\"}", t.listener);
		PayFlow.awaitToast("很抱歉，当前手机未安装QQ或版本不支持。");
		SnailPay.toPay(t.game, 224, "{\"tokenId\":\"short\"}", t.listener);
		PayFlow.awaitToast("参数不合法，请重新下单");
		SnailPay.toPay(t.game, 171, "x", t.listener);
		PayFlow.awaitToast("支付渠道已下架,请选择其它充值方式进行支付.");
		// An empty tn value in the order string is refused with the parameter-error toast.
		SnailPay.toPay(t.game, 446, "a=1&tn=&b=2", t.listener);
		PayFlow.awaitToast("请求参数错误，请重试");
		// There are eight codes, one per toPay call, in call order. Only P2, paid through Alipay,
		// gives 1. Each cancellation, missing app, bad parameter or withdrawn channel gives 2.
		assertEquals(Arrays.asList(2, 1, 2, 2, 2, 2, 2, 2), t.results);
	}

	@Test
	public void unionPayStartsItsPlugInAndItsResultIsRelayedBySendUpmpPayResult() {
		// The tn value is parsed out of the &-separated string and passed to the UnionPay activity
		// as the extra "tn".
		SnailPay.toPay(t.game, 446, "orderNo=P1&tn=20101&money=10", t.listener);
		Intent started = shadowOf(t.game).getNextStartedActivityForResult().intent;
		assertEquals("20101", started.getStringExtra("tn"));
		// The plug-in activity is created so that its result intent can be relayed the way a game
		// does from onActivityResult.
		Activity plugIn = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		SnailPay.sendUpmpPayResult(shadowOf(plugIn).getResultIntent(), t.listener);
		SnailPay.sendUpmpPayResult(new Intent(), t.listener);
		SnailPay.sendUpmpPayResult(new Intent().putExtra("pay_result", "success"), t.listener);
		// The three relays produce only two codes, and the last one, 1, comes from pay_result
		// "success".
		assertEquals(Arrays.asList(2, 1), t.results);
	}

	@Test
	@Config(qualifiers = "land") // the order screen opens in landscape (ImportParams.orientation 0)
	public void confirmAndPayTakesOnlyTheAppChannelsAndOpensTheOrder() {
		// Channel 171 is refused for confirm-and-pay with the not-opened toast and code 2. The
		// amount "ten" cannot be read, which gives -1, as the next assertion shows.
		SnailPay.gameToPayByConfirm(t.game, "player1", "元宝", "P77", "10", "{\"source\":\"s\"}", 171, t.listener);
		assertEquals("支付渠道未开通!", ShadowToast.getTextOfLatestToast());
		SnailPay.gameToPayByConfirm(t.game, "player1", "元宝", "P77", "ten", "{\"source\":\"s\"}", 200, t.listener);
		assertEquals(Arrays.asList(2, -1), t.results);

		// A valid amount with channel 200 starts GamePayment directly on the order screen for
		// order P77.
		SnailPay.gameToPayByConfirm(t.game, "player1", "元宝", "P77", "10", "{\"source\":\"s\"}", 200, t.listener);
		GamePayment pay = (GamePayment) PayFlow.next(t.game, GamePayment.class);
		PayFlow.screen(pay, OrderFragment.class);
		assertEquals("订单号为: P77", PayFlow.text(pay, R.id.snailpay_order_text_order_id));
		PayTask.answerPaid(false);
		PayFlow.click(pay, R.id.snailpay_pay_button);
		// The Alipay task receives the "source" value of the extra JSON as its order info.
		assertEquals("s", PayTask.lastOrderInfo);
		pay.onBackPressed();
		// After the cancelled payment and the back press, one more code, 2, has been heard.
		assertEquals(Arrays.asList(2, -1, 2), t.results);
	}

	@Test
	public void directPayChannelsAreThoseMarkedOne() {
		final String[] ids = new String[1];
		// The ids arrive on the listener after a server answer, so the test polls for them.
		SnailPay.getOnUserPayPlatId(t.game, new GetUserPayPlatIdListener() {
			@Override
			public void onSuccess(String value) {
				ids[0] = value;
			}
		});
		PayFlow.await(new Callable<Boolean>() {
			public Boolean call() {
				return ids[0] != null;
			}
		});
		// an empty mark is not "1" (229 is marked "")
		assertEquals("200|446", ids[0]);
	}
}
