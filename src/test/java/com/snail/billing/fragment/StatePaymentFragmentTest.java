/*
 * Checks the paymentForGame flow from the game's call to the paid state. The game activity starts
 * billing for order G8-1, and BillingTests.open returns the Billing screen whose order-id and
 * amount labels are read. A pay tap before BillingRoutes.markPaid only produces the not-yet-paid
 * toast. After the order is marked paid, a second tap reaches the payment-ok message. The test
 * therefore depends on markPaid coming between the two taps.
 */
package com.snail.billing.fragment;

import static com.snail.billing.BillingTests.until;
import static com.snail.billing.BillingTests.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.snail.billing.Billing;
import com.snail.billing.BillingService;
import com.snail.billing.BillingTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BillingRoutes;

/** paymentForGame: the given order, unpaid until its payer pays it. */
@RunWith(RobolectricTestRunner.class)
public class StatePaymentFragmentTest {

	@Test
	public void theGivenOrderSucceedsOncePaid() throws Exception {
		Activity game = BillingTests.game();
		BillingService.paymentForGame(game, "G8-1", "player8", "g1", "金币", "6.00", "", "", null);
		final Billing billing = BillingTests.open(game);
		assertEquals("订单号为: G8-1", text(billing, "cyrorel_order_text_order_id"));
		assertEquals("应付金额: 6.00 元", text(billing, "cyrorel_order_text_money"));

		view(billing, "cyrorel_order_button_pay").performClick();
		// The state check answers asynchronously, so the toast is polled for. Calling markPaid
		// before this wait would let the first tap succeed.
		until(() -> "订单尚未支付".equals(ShadowToast.getTextOfLatestToast()));
		BillingRoutes.markPaid("G8-1");
		view(billing, "cyrorel_order_button_pay").performClick();
		until(() -> view(billing, "cyrorel_payment_ok_text_message") != null);
		assertEquals("已支付成功", text(billing, "cyrorel_payment_ok_text_message"));
	}

	/**
	 * Looks the view up by its string resource name and reads its label. The cast fails if that id
	 * names something other than a TextView.
	 */
	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}
}
