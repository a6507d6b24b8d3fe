/*
 * Runs purchases from the game's payProduct through BuyDialog, SmsVerifyDialog, the GamePayment
 * recharge, OboxPayActivity and the red-packet share dialogs. PurchaseRoutes, AccountRoutes and
 * GameStoreRoutes answer on the server side. play logs a player in and installs the purchase
 * routes; pay and shown wait for a dialog, and started waits for an activity with a given action.
 * The game's reports are read as "pay <code>" lines through game.last("pay"). reset undoes the
 * model, red-packet and handler changes so that the tests stay independent.
 */
package com.tortetro.mobilesdk.aas.ui;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;
import com.example.securitygame.R;
import com.snail.pay.PayFlow;
import com.snail.pay.entry.ImportParams;
import com.snail.pay.fragment.common.OrderFragment;
import com.snail.pay.fragment.common.PayOkFragment;
import com.snail.pay.fragment.game.GamePayment;
import com.snail.pay.util.DataCache;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.entry.SnailBuyInfo;
import com.tortetro.mobilesdk.share.ShareDialog;
import com.tortetro.mobilesdk.share.SharePreviewDialog;
import com.tortetro.obox.OboxPayActivity;
import com.tortetro.sdk.GameTests;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AccountRoutes;
import standin.GameStoreRoutes;
import standin.PurchaseRoutes;
import standin.StandInServer;

/** A game's payProduct and what the player does on the way: vouchers, recharge, SMS check, OBOX pay, copy order, red packet. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private GameTests game;
	/**
	 * The logged-in player's udid, used as the account id on the server routes.
	 */
	private String aid;

	@After
	public void reset() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "robolectric");
		GameStoreRoutes.setFunction("redpacket", "0", "");
		// The red-packet function and its info are cleared from the shared GameConfig, since only
		// the poster test turns them on.
		GameConfig.getInstance().funcConfigs.remove("redpacket");
		GameConfig.getInstance().setRedPacketInfo(null);
	}

	@Test
	public void pointsAndVouchersPayAsSelectedCancelIsHeardAndSnailUniPayRefusesWithAToast() throws Exception {
		play();
		SnailCommplatform platform = SnailCommplatform.getInstance();
		// A null buy info makes snailUniPay return -1000.
		assertEquals(-1000, platform.snailUniPay(null, game.activity, null));
		PurchaseRoutes.credit(aid, 50);
		PurchaseRoutes.giveVoucher(aid, "新手券", 20, null);
		PurchaseRoutes.giveCards(aid, "充值卡", 10, 30);
		// The price is 60 points, against a balance of 50 points, a voucher of 20 and cards of 10
		// and 30.
		BuyDialog buy = pay("S1", 60);
		assertEquals("您确定花费60兔兔币来购买此商品?", text(buy, "buy_tip"));
		ExpandableListView list = view(buy, "snail_ticket_list");
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		// There are three groups (points, voucher, cards) and two cards under group 2.
		assertEquals("3 2", rows.getGroupCount() + " " + rows.getChildrenCount(2));
		View points = rows.getGroupView(0, true, null, list);
		assertEquals("使用兔兔币(余额:50元)", label(points));
		// a recycled row shows its new group
		assertEquals("使用新手券(余额:20元)", label(rows.getGroupView(1, true, points, list)));
		assertEquals("充值卡30 充值卡", label(rows.getChildView(2, 1, false, null, list)));
		// the player leaves out the voucher and takes the second card
		list.performItemClick(rows.getGroupView(1, true, null, list), 1, 1);
		list.performItemClick(null, 4, 1);
		click(buy, "buy_buy");
		until(() -> game.last("pay") != null);
		assertEquals("pay 1000", game.last("pay"));
		assertEquals("兔兔币,充值卡10", PurchaseRoutes.paid("S1").get("cVoucherNames"));
		// The points balance falls from 50 to 20.
		assertEquals(20, PurchaseRoutes.points(aid));

		// Cancelling the dialog is heard as pay 1002.
		click(pay("S2", 10), "buy_cancel");
		assertEquals("pay 1002", game.last("pay"));

		// an expired session ends the purchase unheard (only 0, -2005 and -2002 are reported) and the login
		AccountRoutes.endSession(aid);
		payProduct("S3", 10);
		// The expired session logs the player out, which empties the udid.
		until(() -> LoginDispatcher.getInstance().getUdid().isEmpty());
		assertNull(game.last("pay"));
		// While logged out, snailUniPay returns -1001 for any buy info.
		assertEquals(-1001, platform.snailUniPay(new SnailBuyInfo(), game.activity, null));
		// Paying again while logged out shows the toast "支付失败", and the game hears pay 1001.
		payProduct("S3", 10);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("pay 1001", game.last("pay"));
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Once the APPKEY meta-data is changed and init runs again, snailUniPay returns -1.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
				.applicationInfo.metaData.putString("APPKEY", "not-the-key");
		game.init();
		assertEquals(-1, platform.snailUniPay(new SnailBuyInfo(), game.activity, null));
	}

	@Test
	public void aBalanceTooLowOpensTheRechargeForTheDifferenceWhoseEndTheGameHears() throws Exception {
		play();
		PurchaseRoutes.credit(aid, 5);
		click(pay("S4", 30), "buy_buy");
		GamePayment charge = (GamePayment) PayFlow.next(game.activity, GamePayment.class);
		ImportParams params = DataCache.getInstance().importParams;
		// The recharge asks for at least 25: the price of 30 less the balance of 5.
		assertEquals(25, params.leastCharge);
		// extraChecking carries the app id and an order id made of R followed by digits.
		assertTrue(params.extraChecking.matches("\\{\"nAppId\":\"2001\",\"cOrderId\":\"R\\d+\"}"));
		assertEquals(LoginDispatcher.getInstance().getLoginAccount(), params.account);
		// Backing out of the recharge ends the purchase, and the game hears pay 1001.
		charge.onBackPressed();
		until(() -> game.last("pay") != null);
		assertEquals("pay 1001", game.last("pay"));
	}

	@Test
	public void anSmsBoundVoucherIsPaidWithTheCodeSentToItsPhone() throws Exception {
		play();
		PurchaseRoutes.giveVoucher(aid, "短信券", 40, "13800001111");
		PurchaseRoutes.giveCards(aid, "充值卡", 10);
		click(pay("S5", 40), "buy_buy");
		SmsVerifyDialog sms = shown(SmsVerifyDialog.class);
		assertEquals("为了保护您的账号安全,在使用短信券时,请点击获取验证码按钮向您的手机(13800001111)发送验证码!",
				text(sms, "text_tip_sms"));
		Button send = view(sms, "btn_send_sms");
		assertEquals("获取验证码", send.getText().toString());
		send.performClick();
		// The send button is disabled as soon as it is tapped.
		assertFalse(send.isEnabled());
		until(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// One second after the success toast the label reads 119; 120 more seconds end the
		// countdown and enable the button again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119秒后再获取", send.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals("获取验证码 true", send.getText() + " " + send.isEnabled());

		// back to the buy dialog, then again; a wrong code is refused (21) and asked again
		click(sms, "btn_back");
		click(shown(BuyDialog.class), "buy_buy");
		// "1234567" is not the code that was sent, so it is refused and the SMS dialog shows
		// again.
		pay(shown(SmsVerifyDialog.class), "1234567");
		until(() -> "短信验证码填写错误！".equals(ShadowToast.getTextOfLatestToast()));
		String code = PurchaseRoutes.lastSmsCode("13800001111");
		// The right code with a space after its third character is still accepted.
		pay(shown(SmsVerifyDialog.class), code.substring(0, 3) + " " + code.substring(3));
		until(() -> game.last("pay") != null);
		assertEquals("pay 1000", game.last("pay"));
	}

	@Test
	public void aSecondTapAfterAFailedSmsRequestCountsDownOnce() throws Exception {
		play();
		PurchaseRoutes.giveVoucher(aid, "短信券", 40, "13800001111");
		click(pay("S9", 40), "buy_buy");
		Button send = view(shown(SmsVerifyDialog.class), "btn_send_sms");
		// The SMS route answers 503, so the first request fails and the button is enabled again.
		StandInServer.route("api.gamestore.example/store/platform/center/phone/sms", r -> new StandInServer.Reply(503, "text/plain", new byte[0]));
		send.performClick();
		until(() -> send.isEnabled());
		// Reinstalling the purchase routes brings the SMS route back for the second tap.
		PurchaseRoutes.install();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		send.performClick();
		until(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A single countdown reads 119 after 1.5 s; timers from both taps would have pushed it
		// lower.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("119秒后再获取", send.getText().toString());
	}

	@Test
	public void onAnOboxTheOrderGoesToTheOboxPayAppWhoseAnswerTheGameHandsOn() throws Exception {
		play();
		// With this model, payProduct starts OboxPayActivity for a result instead of showing the
		// buy dialog.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "OBOX-S1");
		payProduct("S6", 10);
		Intent request = oboxRequest();
		assertEquals(OboxPayActivity.class.getName(),
				game.activity.getPackageManager().resolveActivity(request, 0).activityInfo.name);
		// The request carries the order serial, the price and the payment type "2".
		assertEquals("S6 10 2", request.getStringExtra("com.tortetro.oboxpay.goodOrder") + " "
				+ request.getStringExtra("com.tortetro.oboxpay.money") + " " + request.getStringExtra("com.tortetro.oboxpay.paymentType"));
		oboxAnswers(request);
		// The pay app's first answer is heard as pay 1002; answerPaid(true) below makes the next
		// answer be heard as pay 1000.
		assertEquals("pay 1002", game.last("pay"));
		// A result for request code 7 adds nothing to heard.
		game.plugin.onActivityResult(new Object[] { 7, Activity.RESULT_OK, null });
		assertEquals(1, game.heard.size());

		OboxPayActivity.answerPaid(true);
		payProduct("S7", 10);
		oboxAnswers(oboxRequest());
		assertEquals("pay 1000", game.last("pay"));
	}

	@Test
	public void copyOrderToastsEachAnswerOfTheActivity() throws Exception {
		play();
		BuyDialog buy = pay("S8", 100);
		// Each activity answer is paired with its toast: -1 means out of range, 200 means no
		// discount, a down server means unreachable, and 50 means the order was copied.
		PurchaseRoutes.coolPlay(-1);
		copyOrder(buy, "当前订单不在活动范围内！");
		PurchaseRoutes.coolPlay(200);
		copyOrder(buy, "没有优惠！");
		PurchaseRoutes.coolPlayDown(true);
		copyOrder(buy, "无法连接服务器");
		PurchaseRoutes.coolPlayDown(false);
		PurchaseRoutes.coolPlay(50);
		copyOrder(buy, "您的订单已复制！");
		// After a successful copy the button is disabled, but performClick ignores that, so the
		// click still reaches the server and toasts its error 1008 once the session has ended.
		assertFalse(view(buy, "copy_order").isEnabled());
		AccountRoutes.endSession(aid);
		copyOrder(buy, "Server ErrorCode：1008");
	}

	@Test
	public void aPaidPurchaseShowsTheRedPacketPosterWhoseShareOpensTheShareSheet() throws Exception {
		// The redpacket function is switched on with activity id 88 before login, so the config
		// loads with it.
		GameStoreRoutes.setFunction("redpacket", "1", "88");
		play();
		// a poster cached earlier that no longer decodes is fetched anew
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// A three-byte 88.png sits in the cache; with invalid image data refused, it doesn't
		// decode, so the poster has to be fetched again.
		Files.write(new File(game.activity.getCacheDir(), "88.png").toPath(), new byte[] { 1, 2, 3 });
		PurchaseRoutes.credit(aid, 10);
		click(pay("S9", 10), "buy_buy");
		SharePreviewDialog poster = shown(SharePreviewDialog.class);
		assertEquals("pay 1000", game.last("pay"));
		assertEquals("我在游戏里发了红包，快来抢！", text(poster, "text_desc"));
		click(poster, "btn_share");
		ShareDialog sheet = shown(ShareDialog.class);
		assertTrue(GameConfig.getInstance().getRedPacketKey().contains("\"orderId\":\"S9\""));
		((GridView) view(sheet, "snail_share_gv")).performItemClick(null, 2, 2);
		Intent chooser = started(Intent.ACTION_CHOOSER).intent;
		// The shared link carries the activity id, the player's aid and the order serial.
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("/activity/redpacket/share.html?iActivityId=88&userId=" + aid + "&orderId=S9"));
	}

	@Test
	@Config(qualifiers = "land") // the order screen opens in landscape (ImportParams.orientation 0)
	public void aWebPagesPayIsConfirmedOnThePayScreenAndItsEndReported() throws Exception {
		// The game is neither initialised nor logged in for this pay.
		game = new GameTests();
		List<Integer> codes = new ArrayList<Integer>();
		SnailCommplatform platform = SnailCommplatform.getInstance();
		// codes receives -2005 and then 0: the first call ends at once, and the second opens
		// GamePayment, whose finished payment reports 0.
		platform.snailNetworkHallPay(game.activity, "player1", "元宝", "H1", "10", "{\"source\":\"h1\"}", 171, codes::add);
		platform.snailNetworkHallPay(game.activity, "player1", "元宝", "H1", "10", "{\"source\":\"h1\"}", 200, codes::add);
		GamePayment pay = (GamePayment) PayFlow.next(game.activity, GamePayment.class);
		PayFlow.screen(pay, OrderFragment.class);
		PayTask.answerPaid(true);
		PayFlow.click(pay, R.id.snailpay_pay_button);
		// PayTask received the source from the JSON extra as its order info.
		assertEquals("h1", PayTask.lastOrderInfo);
		PayFlow.screen(pay, PayOkFragment.class);
		PayFlow.click(pay, R.id.snailpay_ok_button);
		assertEquals(Arrays.asList(-2005, 0), codes);
	}

	/** a logged-in player in the game */
	private void play() throws Exception {
		game = new GameTests().init().login();
		PurchaseRoutes.install();
		// After login, the udid is the account id the routes know.
		aid = LoginDispatcher.getInstance().getUdid();
	}

	private void payProduct(String serial, int price) {
		// heard is cleared, so last("pay") returns only this purchase's report.
		game.heard.clear();
		game.plugin.payProduct(new Object[] { game.activity, serial, "7", 1, price, "元宝", "元宝礼包", "u1", "http://game.example/paid" });
	}

	/** the game's payProduct, until the buy dialog shows */
	private BuyDialog pay(String serial, int price) throws Exception {
		payProduct(serial, price);
		return shown(BuyDialog.class);
	}

	private static void pay(SmsVerifyDialog sms, String code) {
		((TextView) view(sms, "txt_code")).setText(code);
		click(sms, "btn_pay");
	}

	private Intent oboxRequest() throws Exception {
		IntentForResult request = started("com.tortetro.obox.OBOX_APP_PAY");
		// The request uses code 1000, the code that oboxAnswers passes back to the plugin.
		assertEquals(1000, request.requestCode);
		return request.intent;
	}

	/** the next screen that the game started with that action (others started before it are passed over) */
	private IntentForResult started(String action) throws Exception {
		IntentForResult[] next = new IntentForResult[1];
		// Each turn takes the next started intent; intents with other actions are consumed and
		// dropped.
		until(() -> (next[0] = shadowOf(game.activity).getNextStartedActivityForResult()) != null
				&& action.equals(next[0].intent.getAction()));
		return next[0];
	}

	/** the OBOX pay app answers; the game hands the answer to the plug-in */
	private void oboxAnswers(Intent request) {
		Activity app = Robolectric.buildActivity(OboxPayActivity.class, request).setup().get();
		// The built activity's result code and result intent are passed on as the plugin's
		// onActivityResult arguments.
		game.plugin.onActivityResult(new Object[] { 1000, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent() });
	}

	private static void copyOrder(BuyDialog buy, String toast) throws Exception {
		// Toasts are reset so that the previous answer's toast can't satisfy the wait.
		ShadowToast.reset();
		click(buy, "copy_order");
		until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** the text of a voucher or card row */
	private static String label(View row) {
		return ((CheckBox) row.findViewById(DeviceInfo2.getResId(row.getContext(), "coupon_checkbox", "id"))).getText().toString();
	}

	static <D extends Dialog> D shown(Class<D> type) throws Exception {
		// Waits until the latest dialog is of the type and is showing, not merely created.
		until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V view(Dialog dialog, String id) {
		return (V) dialog.findViewById(DeviceInfo2.getResId(dialog.getContext(), id, "id"));
	}

	static String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	static void click(Dialog dialog, String id) {
		// Unlike the activity click helpers, this doesn't idle the looper; callers wait with until
		// or shown.
		view(dialog, id).performClick();
	}
}
