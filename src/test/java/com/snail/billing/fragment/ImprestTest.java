/*
 * Walks the recharge flow from imprestForGame through the platform list, a denomination, the order
 * screen and the success screen, against the local billing routes. platform() opens the list for a
 * destination and picks an entry by position. order() goes on to the order screen for the first
 * denomination. The tests then pay through PayTask, through a web page that the server must mark
 * paid, or with a mobile card that needs an area lookup and a captcha. Order numbers are read back
 * from the order response that DataCache keeps.
 */
package com.snail.billing.fragment;

import static com.snail.billing.BillingTests.until;
import static com.snail.billing.BillingTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.ResUtil;
import com.snail.billing.Billing;
import com.snail.billing.BillingService;
import com.snail.billing.BillingTests;
import com.snail.billing.DataCache;
import com.snail.billing.json.JsonOrder;

import com.alipay.android.app.pay.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.BillingRoutes;
import standin.StandInServer;

/** imprestForGame: StateImprestFragment, PayOneFragment, PayMobileCardFragment, OrderFragment (an app and a web channel), PaymentOkFragment. */
@RunWith(RobolectricTestRunner.class)
public class ImprestTest {

	@Test
	public void denominationGivesAnOrderThatAlipayPays() throws Exception {
		final Billing billing = order(0);
		// Position 0 is Alipay, and its first denomination is 10 yuan.
		assertEquals("支付宝", text(billing, "cyrorel_title_text"));
		assertEquals("应付金额: 10 元", text(billing, "cyrorel_order_text_money"));

		// Alipay's stand-in gets the order and answers cancelled: its message, the player stays
		view(billing, "cyrorel_order_button_pay").performClick();
		// PayTask receives the partner, the order number and the fee as quoted key=value pairs,
		// and the first press answers cancelled.
		assertEquals("partner=\"stand-in\"&out_trade_no=\"" + orderNo() + "\"&total_fee=\"10\"", PayTask.lastOrderInfo);
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		// The pay button is still on screen, so the player can try again.
		assertNotNull(view(billing, "cyrorel_order_button_pay"));
		// From now on PayTask answers paid, so the second press reaches the success screen.
		PayTask.answerPaid(true);
		view(billing, "cyrorel_order_button_pay").performClick();
		until(() -> view(billing, "cyrorel_payment_ok_text_message") != null);
		assertEquals("已经成功充值10元", text(billing, "cyrorel_payment_ok_text_message"));
	}

	@Test
	public void aWebChannelOpensTheOrdersPayPageUntilTheServerSaysPaid() throws Exception {
		// Position 2 is the web channel.
		final Billing billing = order(2);
		view(billing, "cyrorel_order_button_pay").performClick();
		// The pay press opens a browser intent, and the page it points to shows the order and the
		// amount.
		until(() -> shadowOf(billing).peekNextStartedActivity() != null);
		Intent page = shadowOf(billing).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("<html><body>订单 " + orderNo() + " 应付金额: 10 元</body></html>",
				new String(StandInServer.readAll(new URL(page.getDataString()).openStream()), StandardCharsets.UTF_8));

		// Once the server has the order as paid, pressing pay again leads to the success screen.
		BillingRoutes.markPaid(orderNo());
		view(billing, "cyrorel_order_button_pay").performClick();
		until(() -> view(billing, "cyrorel_payment_ok_text_message") != null);
		assertEquals("已经成功充值10元", text(billing, "cyrorel_payment_ok_text_message"));
	}

	@Test
	public void mobileCardAsksTheAreaFirstAndPaysOnceTheCardIsGood() throws Exception {
		// Destination "2" leads to the mobile card screen, whose layout and captcha become visible
		// once loaded.
		final Billing billing = platform("2", 1);
		until(() -> view(billing, "cyrorel_pay_mobile_card_layout").getVisibility() == View.VISIBLE
				&& view(billing, "cyrorel_pay_mobile_card_image_captcha").getVisibility() == View.VISIBLE);
		clickCard(billing, "cyrorel_pay_mobile_card_list_view");
		// Submitting with no card number is refused with an alert.
		assertEquals("请输入卡号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) view(billing, "cyrorel_pay_mobile_card_input_card")).setText("C7");
		((EditText) view(billing, "cyrorel_pay_mobile_card_input_password")).setText("P7");
		((EditText) view(billing, "cyrorel_pay_mobile_card_input_captcha")).setText(BillingRoutes.lastCaptcha());
		clickCard(billing, "cyrorel_pay_mobile_card_list_view");
		// Card C7 is not paid on the server yet, so the payment is refused with a toast.
		until(() -> "卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The area id was looked up first from server "s1", which gives "as1".
		assertEquals("a" + "s1", DataCache.getInstance().paymentParams.areaId);
		// the progress dialog kept up for the area lookup closes with the payment
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Once C7 is marked paid, the same submission succeeds for 30 yuan.
		BillingRoutes.markPaid("C7");
		clickCard(billing, "cyrorel_pay_mobile_card_list_view");
		until(() -> view(billing, "cyrorel_payment_ok_text_message") != null);
		assertEquals("已经成功充值30元", text(billing, "cyrorel_payment_ok_text_message"));
		view(billing, "cyrorel_payment_ok_button").performClick();
		// The success screen's button closes the Billing activity.
		assertTrue(billing.isFinishing());
	}

	/** The recharge screen for a destination, then the platform at a position of its list. */
	private static Billing platform(String destination, int position) throws Exception {
		Activity game = BillingTests.game();
		BillingService.imprestForGame(game, "player7", "g1", destination, "s1", null);
		final Billing billing = BillingTests.open(game);
		final ListView platforms = (ListView) view(billing, "cyrorel_imprest_list_view");
		// Waits until the list's three platforms have loaded.
		until(() -> platforms.getAdapter() != null && platforms.getAdapter().getCount() == 3);
		// Builds the row view for the chosen position to check that its icon has been set.
		ImageView icon = (ImageView) platforms.getAdapter().getView(position, null, platforms).findViewById(ResUtil.getViewId("cyrorel_imprest_item_icon"));
		assertNotNull(icon.getDrawable());
		// Clicks the row through the list, then idles so that the next screen is shown.
		platforms.performItemClick(null, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return billing;
	}

	/** The order screen of the first denomination of the platform at a position, paid into the game directly. */
	private static Billing order(int position) throws Exception {
		// Destination "1" pays into the game directly.
		final Billing billing = platform("1", position);
		until(() -> view(billing, "cyrorel_pay_one_layout").getVisibility() == View.VISIBLE);
		// these platforms need no captcha
		assertEquals(View.GONE, view(billing, "cyrorel_pay_one_image_captcha").getVisibility());
		clickCard(billing, "cyrorel_pay_one_list_view");
		until(() -> view(billing, "cyrorel_order_button_pay") != null);
		return billing;
	}

	private static String orderNo() {
		// The order number is parsed from the order response stored in DataCache.
		return new JsonOrder(DataCache.getInstance().paymentParams.orderResponse).getOrderNo();
	}

	private static void clickCard(Billing billing, String listId) {
		ListView cards = (ListView) view(billing, listId);
		// Builds the first row's view from the adapter and clicks its button, which picks the
		// first card or denomination.
		cards.getAdapter().getView(0, null, cards).findViewById(ResUtil.getViewId("cyrorel_cards_item_button")).performClick();
	}

	private static String text(Activity activity, String id) {
		// The current text of a TextView found by its resource id name.
		return ((TextView) view(activity, id)).getText().toString();
	}
}
