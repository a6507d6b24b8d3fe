/*
 * Walks through GamePayment's screens the way a player does. The open helper charges player1,
 * waits for the channel grid, taps the channel with the given platform id and waits for that
 * channel's fragment. From there each test picks a card or types an amount, fills the form and
 * presses pay. It then checks the next fragment, the order parameters PayRoutes recorded, toasts
 * and alerts, and finally the codes in t.results. Some tests replace a StandInServer route and
 * call PayRoutes.install() at the end to restore it. Build.MODEL changes are undone in a finally
 * block.
 */
package com.snail.pay.fragment.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;
import com.example.securitygame.R;
import com.snail.pay.PayFlow;
import com.snail.pay.fragment.base.PlatformBaseFragment;
import com.snail.pay.fragment.common.ChooseBankFragment;
import com.snail.pay.fragment.common.OrderFragment;
import com.snail.pay.fragment.common.PayFaildFragment;
import com.snail.pay.fragment.common.PayOkFragment;
import com.snail.pay.fragment.common.PayPhoneFragment;
import com.snail.pay.fragment.common.PayPhoneInfoFragment;
import com.snail.pay.fragment.common.PayUnFragment;
import com.snail.pay.fragment.common.PayWebViewFragment;
import com.snail.pay.fragment.obox.PayCardFragment;
import com.snail.pay.util.DataCache;
import com.snail.pay.v.CardGridView;
import com.snail.sdk.core.util.ShareUtil;
import com.unionpay.uppay.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PayRoutes;
import standin.StandInServer;

/** The player's way through the pay screens, from the channel grid to the result, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GamePaymentTest {

	/**
	 * Each test instance gets its own PayFlow, which resets DataCache, the listener and the server
	 * routes.
	 */
	private final PayFlow t = new PayFlow();

	/**
	 * Holds the pay activity of the most recent open. All helpers below look views up in it, so a
	 * second open within one test moves them to the new activity.
	 */
	private GamePayment pay;

	public GamePaymentTest() throws Exception {
	}

	/** gameCharge, then a tap on the channel in the grid (an obox's own grid on an obox) */
	private <F extends Fragment> F open(int platformId, Class<F> screen) {
		pay = t.gameCharge(PayFlow.params("player1"));
		PayFlow.screen(pay, PlatformBaseFragment.class);
		GridView grid = (GridView) pay.findViewById(R.id.snailpay_grid_view);
		PayFlow.await(() -> grid.getAdapter() != null);
		// Finds the grid position by platform id in the cached list, because the grid follows the
		// server's order. An id missing from the list taps nothing, and the screen wait below then
		// times out.
		for (int i = 0; i < DataCache.getInstance().platforms.size(); i++) {
			if (DataCache.getInstance().platforms.get(i).getPlatformId() == platformId) {
				grid.performItemClick(null, i, i);
			}
		}
		return PayFlow.screen(pay, screen);
	}

	private CardGridView cards() {
		CardGridView grid = (CardGridView) pay.findViewById(R.id.snailpay_grid_view);
		// Waits until the card grid has rows and a current card, which happens only after the card
		// list answer arrives.
		PayFlow.await(() -> grid.getChildCount() > 0 && grid.getCard() != null);
		return grid;
	}

	/**
	 * Sets the text directly, with no focus or key events.
	 */
	private void type(int id, String text) {
		((TextView) pay.findViewById(id)).setText(text);
	}

	@Test
	public void aDenominationPaysThroughAlipayOnTheOrderScreen() {
		open(200, PayOneFragment.class);
		// Taps the second denomination; the order screen below shows 10 元宝 and 10.00 元 for it.
		cards().getChildAt(1).performClick();
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, OrderFragment.class);
		assertEquals("充值金额: 10 元宝", PayFlow.text(pay, R.id.snailpay_text_money));
		assertEquals("应付金额: 10.00 元", PayFlow.text(pay, R.id.snailpay_text_price));
		// PayRoutes keeps the parameters of the last order request, so the channel actually sent
		// to the server can be checked.
		assertEquals("200", PayRoutes.lastOrder().get("platformId"));

		// On the first press, Alipay reports a cancellation and the order screen stays. The second
		// press, with answerPaid(true), reaches the success screen.
		PayTask.answerPaid(false);
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.awaitToast("用户取消");
		PayTask.answerPaid(true);
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, PayOkFragment.class);
		assertEquals("已经成功充值10元宝", PayFlow.text(pay, R.id.snailpay_text_message));
		PayFlow.click(pay, R.id.snailpay_ok_button);
		// The listener heard exactly one code, 1, so the earlier cancellation on this screen added
		// none.
		assertEquals(Collections.singletonList(1), t.results);
		// After a successful payment, the channel is stored under the account's key. SnailPayTest
		// shows that a later charge reads this key to skip the grid.
		assertEquals(200, ShareUtil.read(pay, "snailpay_platform_id_player1", -1));
	}

	@Test
	public void aFreeAmountKeepsTheChannelLimitAndAnswersTheCaptchaThenUnionPaysCancelIsHeard() {
		open(446, PayOneFragment.class);
		cards();
		EditText amount = (EditText) pay.findViewById(R.id.snailpay_one_edit_amount);
		// The hint carries the channel's per-payment limit of 5000, and 6000 is refused with an
		// alert that names that limit.
		assertTrue(amount.getHint().toString().contains("5000"));
		amount.requestFocus();
		amount.setText("6000");
		PayFlow.click(pay, R.id.snailpay_pay_button);
		assertEquals("超过单笔金额上限，单笔最大金额上限为：5000", PayFlow.alert());

		// From here on the server asks for a captcha, so the next pay press shows the captcha
		// dialog before the order screen.
		PayRoutes.askCaptcha(true);
		amount.setText("50");
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.snailpay_input_captcha) != null);
		Dialog captcha = ShadowDialog.getLatestDialog();
		((EditText) captcha.findViewById(R.id.snailpay_input_captcha)).setText(PayRoutes.lastCaptchaCode());
		captcha.findViewById(R.id.snailpay_pay_button).performClick();
		PayFlow.screen(pay, OrderFragment.class);
		Map<String, String> order = PayRoutes.lastOrder();
		assertEquals("50", order.get("amount"));
		assertEquals("免商店  50 元", order.get("productName"));

		PayFlow.click(pay, R.id.snailpay_pay_button);
		ShadowActivity.IntentForResult plugIn = shadowOf(pay).getNextStartedActivityForResult();
		Activity unionPay = Robolectric.buildActivity(PayActivity.class, plugIn.intent).setup().get();
		// receiveResult hands the plug-in's result to the pay activity as onActivityResult would.
		// Here that result is an unfinished payment, which produces the 银联支付未完成 toast.
		shadowOf(pay).receiveResult(plugIn.intent, Activity.RESULT_OK, shadowOf(unionPay).getResultIntent());
		PayFlow.awaitToast("银联支付未完成");
		pay.onBackPressed();
		pay.onBackPressed();
		pay.onBackPressed();
		// After backing out of the screens, exactly one code, 2, has been heard for the unfinished
		// UnionPay payment.
		assertEquals(Collections.singletonList(2), t.results);
	}

	@Test
	public void quickPayChoosesABankAndPaysOnTheBanksWebPage() throws Exception {
		open(229, PayOneFragment.class);
		cards();
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, ChooseBankFragment.class);
		ListView banks = (ListView) pay.findViewById(R.id.snailpay_list_view);
		PayFlow.await(() -> banks.getAdapter() != null);
		// Builds row 1's view directly from the adapter, so its bank icon resource can be checked
		// without laying out the list.
		ImageView bank = (ImageView) banks.getAdapter().getView(1, null, banks).findViewById(R.id.snailpay_text_item_image);
		assertEquals(R.drawable.snailpay_icon_bank, shadowOf(bank.getDrawable()).getCreatedFromResId());
		banks.performItemClick(null, 1, 1);
		PayFlow.screen(pay, OrderFragment.class);
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, PayWebViewFragment.class);
		WebView web = (WebView) pay.findViewById(R.id.snailpay_webview);
		// The order number exists only after the order request. It goes into the expected bank
		// page URL along with the bank code and the amount 100.00.
		String orderNo = DataCache.getInstance().order.getImprestOrder().getOrderNo();
		assertEquals("http://pay.example/pay/bank?orderNo=" + orderNo + "&bankcd=CMB_C&money=100.00",
				shadowOf(web).getLastLoadedUrl());

		// The order is marked paid before the page is fetched. The first href on that page is then
		// handed to the WebViewClient as if the player had followed it.
		PayRoutes.pay(orderNo);
		String page;
		// The page is read with URL.openStream because the shadow WebView only records the loaded
		// URL and fetches nothing.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(StandInServer.readAll(in), "UTF-8");
		}
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, link.find());
		// The client's handling of this link is what moves the flow to the success screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		PayFlow.screen(pay, PayOkFragment.class);
		PayFlow.click(pay, R.id.snailpay_ok_button);
		assertEquals(Collections.singletonList(1), t.results);
	}

	@Test
	public void phonePaySendsWhatThePlayerTypedAndPicked() {
		open(229, PayOneFragment.class);
		// Switches to the phone tab before the cards load, so pay leads to the phone form instead
		// of the bank list.
		PayFlow.click(pay, R.id.snailpay_tab_tabs_layout_phone);
		cards();
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, PayPhoneFragment.class);
		type(R.id.snailpay_input_phone, "13800000000");
		type(R.id.snailpay_input_backno, "6222000011112222");
		PayFlow.click(pay, R.id.snailpay_next_button);
		PayFlow.screen(pay, PayPhoneInfoFragment.class);
		type(R.id.snailpay_phone_pay_info_name, "张三");
		type(R.id.snailpay_phone_pay_info_idno, "320102199001011234");
		// Opens the area chooser. Picking row 2 and then row 1 of the dialog lists gives the area
		// text checked below.
		PayFlow.click(pay, R.id.snailpay_phone_pay_info_bankaddr);
		pick(2);
		pick(1);
		assertEquals("江苏,苏州", PayFlow.text(pay, R.id.snailpay_phone_pay_info_bankaddr));
		PayFlow.click(pay, R.id.snailpay_sure_button);
		PayFlow.screen(pay, PayFaildFragment.class);
		Map<String, String> order = PayRoutes.lastOrder();
		assertEquals("304", order.get("platformId"));
		assertEquals("13800000000", order.get("mobileno"));
		// All of the player's typed and picked fields reach the server inside one '|'-separated
		// transdata value, which ends with a separator.
		assertEquals("张三|320102199001011234|01|江苏,苏州|127.0.0.1|示例市示例路1号|", order.get("transdata"));
		// The fail screen keeps its detail block hidden for this phone order.
		assertEquals(View.GONE, pay.findViewById(R.id.snailpay_faild_info_layout).getVisibility());
	}

	@Test
	public void payWithoutADenominationAsksForOne() throws Exception {
		// Serves an empty card list, so neither the game-card screen nor the SMS screen has a
		// denomination selected when pay is pressed.
		StandInServer.route("imprest.api.example/pay/cards", r -> StandInServer.Reply.json(new JSONObject().put("code", "1")
				.put("cards", new JSONArray())));
		open(223, PayGameCardFragment.class);
		PayFlow.await(() -> ((GridView) pay.findViewById(R.id.snailpay_grid_view)).getAdapter() != null);
		type(R.id.snailpay_input_card, "0011");
		type(R.id.snailpay_input_password, "2233");
		PayFlow.click(pay, R.id.snailpay_pay_button);
		assertEquals("请选择面额卡", PayFlow.alert());

		// This is a second open within the same test, so pay now refers to the new activity.
		open(203, PaySmsFragment.class);
		PayFlow.await(() -> ((GridView) pay.findViewById(R.id.snailpay_grid_view)).getAdapter() != null);
		PayFlow.click(pay, R.id.snailpay_pay_button);
		assertEquals("请选择面额卡", PayFlow.alert());
	}

	@Test
	@Config(qualifiers = "land")
	public void anOboxPaysTheTappedValueOfACardTypeAndAChannelItCannotPayLeavesNoProgress() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "OBOX-S1");
		try {
			// the second card type has one value, priced in jiao
			StandInServer.route("imprest.api.example/pay/cards", r -> StandInServer.Reply.json(new JSONObject().put("code", "1")
					.put("cards", new JSONArray().put(new JSONObject().put("cardId", "g1").put("price", "10.00").put("money", 100)
							.put("currencyName", "点").put("cardType", 1)).put(new JSONObject().put("cardId", "g3")
							.put("price", "15.50").put("money", 155).put("currencyName", "点").put("cardType", 2)))));
			// Tapping the second card type narrows the values grid to that type's single card, g3.
			open(223, com.snail.pay.fragment.obox.PayGameCardFragment.class);
			((android.view.ViewGroup) pay.findViewById(R.id.snailpay_game_card_type_grid_view)).getChildAt(1).performClick();
			GridView values = (GridView) pay.findViewById(R.id.snailpay_grid_view);
			PayFlow.await(() -> values.getAdapter() != null && values.getChildCount() == 1);
			values.performItemClick(values.getChildAt(0), 0, 0);
			PayFlow.screen(pay, PayCardFragment.class);
			// A price of 15.50 shows as 15.5, with the money value 155 and its currency in
			// brackets.
			assertEquals("15.5元  (155 点)", PayFlow.text(pay, R.id.snailpay_text_money));

			// the obox has no card pay for 309: its message, and the check's progress goes
			open(309, com.snail.pay.fragment.obox.PayMobileCardFragment.class);
			GridView cards = (GridView) pay.findViewById(R.id.snailpay_grid_view);
			// Waits for the two mobile-card rows and then taps the first.
			PayFlow.await(() -> cards.getChildCount() == 2);
			cards.performItemClick(cards.getChildAt(0), 0, 0);
			PayFlow.screen(pay, PayCardFragment.class);
			type(R.id.snailpay_input_card, "1234567890");
			type(R.id.snailpay_input_password, "123456");
			PayFlow.click(pay, R.id.snailpay_pay_button);
			// The refusal alert arrives asynchronously, so it is awaited rather than read once.
			PayFlow.await(() -> "充值渠道未开通.".equals(PayFlow.alert()));
			// Any progress dialog opened by the check must be gone again by the time the refusal
			// shows.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
			}
		} finally {
			// The model is restored here because this class has no @After.
			ReflectionHelpers.setStaticField(Build.class, "MODEL", "robolectric");
		}
	}

	/**
	 * Taps a row in the list of the most recently shown dialog.
	 */
	private void pick(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.snailpay_list_view);
		list.performItemClick(null, position, position);
	}

	@Test
	public void aMobileCardOrderIsCheckedAndPaidOnlyWhenTheServerSaysSo() {
		open(181, PayMobileCardFragment.class);
		cards();
		type(R.id.snailpay_input_card, "1234567890");
		// A two-digit password fails the serial-and-password check with a toast.
		type(R.id.snailpay_input_password, "12");
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.awaitToast("序列号，密码简单验证失败");
		type(R.id.snailpay_input_password, "123456");
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, PayFaildFragment.class);
		// The order carries the id of the grid's current card.
		assertEquals("m30", PayRoutes.lastOrder().get("cardId"));

		// The ok button on the fail screen checks the order again. While the order is unpaid it
		// gives the pending toast, and after PayRoutes.pay it opens the success screen.
		PayFlow.click(pay, R.id.snailpay_ok_button);
		PayFlow.awaitToast("支付结果确认中，请稍后再试");
		PayRoutes.pay(PayRoutes.lastOrder().get("orderNo"));
		PayFlow.click(pay, R.id.snailpay_ok_button);
		PayFlow.screen(pay, PayOkFragment.class);
		PayFlow.click(pay, R.id.snailpay_ok_button);
		// Only the final OK reaches the listener, with code 1.
		assertEquals(Collections.singletonList(1), t.results);
	}

	@Test
	public void aGamePointCardSendsItsTypeAndFaceValue() throws Exception {
		open(223, PayGameCardFragment.class);
		cards();
		((android.view.ViewGroup) pay.findViewById(R.id.snailpay_game_card_type_grid_view)).getChildAt(1).performClick();
		PayFlow.await(() -> "g3".equals(((CardGridView) pay.findViewById(R.id.snailpay_grid_view)).getCard().getCardId()));
		type(R.id.snailpay_input_card, "0011");
		type(R.id.snailpay_input_password, "2233");
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, PayFaildFragment.class);
		Map<String, String> order = PayRoutes.lastOrder();
		// The order for g3 carries its card type as dcardType and its face value as dcardMoney.
		assertEquals("2", order.get("dcardType"));
		assertEquals("15", order.get("dcardMoney"));

		// an entry with no card types: its message, and no card request whose answer would find no type
		StandInServer.route("platform.api.example/pay/platforms", r -> StandInServer.Reply.json(new JSONObject().put("code", "1")
				.put("payStates", new JSONArray().put(new JSONObject().put("platformId", 223).put("name", "游戏点卡")))));
		// Reopens channel 223 with a platform list whose entry has no card types.
		open(223, PayGameCardFragment.class);
		assertEquals("未获取到子渠道", ShadowToast.getTextOfLatestToast());
		// a card answer, had one been asked, is in by now
		Thread.sleep(300);
		// Runs anything the card answer posted, so the visibility check sees its effect if there
		// was one.
		shadowOf(Looper.getMainLooper()).idle();
		// The card layout stays hidden for an entry that has no card types.
		assertEquals(View.GONE, pay.findViewById(R.id.snailpay_game_card_layout).getVisibility());
		// Restores the default routes that this test replaced.
		PayRoutes.install();
	}

	@Test
	public void theCardsShowThoughAGarbageCollectionComesBeforeTheMainThreadTakesTheirAnswer() throws Exception {
		// the answer leaves the stand-in only once the screen is up, and is taken after a collection
		CountDownLatch shown = new CountDownLatch(1);
		StandInServer.route("imprest.api.example/pay/cards", r -> {
			// The server thread blocks, for at most 10 s, until the screen is up, so the answer is
			// handled only after open has returned.
			shown.await(10, TimeUnit.SECONDS);
			return StandInServer.Reply.json(new JSONObject().put("code", "1").put("cards", new JSONArray().put(new JSONObject()
					.put("cardId", "g1").put("price", "10.00").put("money", 100).put("currencyName", "点").put("cardType", 1))));
		});
		open(223, PayGameCardFragment.class);
		shown.countDown();
		Thread.sleep(500);
		// A collection runs between the answer's arrival and its handling. The cards must still
		// appear, so whatever carries the answer to the main thread has to survive it.
		System.gc();
		assertEquals("g1", cards().getCard().getCardId());
		PayRoutes.install();
	}

	@Test
	public void aSnailCardIsUsedOnce() {
		open(100, PaySnailCardFragment.class);
		// A unique password per run via nanoTime, so the first use is never one the server has
		// already recorded.
		type(R.id.snailpay_input_password, "S-" + System.nanoTime());
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, PayFaildFragment.class);
		// Back returns to the card screen with the same password still typed, and the second press
		// is refused as already used.
		pay.onBackPressed();
		PayFlow.screen(pay, PaySnailCardFragment.class);
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.await(() -> "该一卡通已被使用".equals(PayFlow.alert()));
	}

	@Test
	public void anOperatorSmsOrderGoesToUnicom() {
		open(203, PaySmsFragment.class);
		// The SMS screen's navigation bar has three tabs.
		assertEquals(3, ((android.view.ViewGroup) pay.findViewById(R.id.snailpay_tab_layout_CustemNavTabView)).getChildCount());
		cards();
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, PayUnFragment.class);
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.screen(pay, OrderFragment.class);
		// The order for this SMS path goes to the server as channel 212.
		assertEquals("212", PayRoutes.lastOrder().get("platformId"));
		PayFlow.click(pay, R.id.snailpay_pay_button);
		PayFlow.awaitToast("已取消支付");
		// The Unicom Utils received the order number the server issued.
		assertEquals(PayRoutes.lastOrder().get("orderNo"), com.unicom.dcLoader.Utils.getInstances().lastOrderId);
	}
}
