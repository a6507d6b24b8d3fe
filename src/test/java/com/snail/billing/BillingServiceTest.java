/*
 * Exercises BillingService entry points against the local billing routes. One-key login registers
 * once and then reuses the stored account. A failed registration shows a timeout toast and stores
 * nothing. createOrderNo picks its host by the sandbox mode in force at the call. Bad parameters
 * are refused with an alert before any request is made. Every test starts from
 * BillingTests.game(), which resets production mode.
 */
package com.snail.billing;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.snail.billing.util.AccountJsonArray;
import com.snail.billing.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.BillingRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {

	@Test
	public void oneKeyLoginRegistersOnceThenHandsBackTheStoredAccount() throws Exception {
		Activity game = BillingTests.game();
		final List<String> logins = new ArrayList<String>();
		LoginCallback callback = (account, pwd) -> logins.add(account + "/" + pwd);
		BillingService.oneKeyLogin(game, "g1", null, callback);
		until(() -> logins.size() == 1);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Exactly one account is stored after the first login.
		assertEquals(1, new AccountJsonArray(AccountManager.getAccount()).length());

		// There is no until() here: the second login answers without waiting for the server, so
		// its callback has already run.
		BillingService.oneKeyLogin(game, "g1", null, callback);
		assertEquals(logins.get(0), logins.get(1));
	}

	@Test
	public void aFailedRequestShowsTheTimeOutMessageAndCallsNothing() throws Exception {
		Activity game = BillingTests.game();
		// The register route answers 503, so the one-key registration fails.
		StandInServer.route("passport.example/passport/random-register", request -> new StandInServer.Reply(503, "text/plain", new byte[0]));
		final List<String> logins = new ArrayList<String>();
		BillingService.oneKeyLogin(game, "g1", null, (account, pwd) -> logins.add(account));
		until(() -> "网络连接超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// Neither the callback nor the account store saw the failed registration.
		assertTrue(logins.isEmpty());
		assertEquals(0, new AccountJsonArray(AccountManager.getAccount()).length());
	}

	@Test
	public void createOrderNoGoesToTheHostsOfTheModeSetBefore() throws Exception {
		Activity game = BillingTests.game();
		final List<String> orders = new ArrayList<String>();
		// The mode is read at each call: the first order goes to the sandbox host, and the second,
		// after switching back, goes to production.
		BillingService.setSandBox(true);
		BillingService.createOrderNo(game, "7", "g1", "s1", "1001", null, orders::add);
		until(() -> orders.size() == 1);
		BillingService.setSandBox(false);
		// CPlatformSupport's partner
		BillingService.createOrderNo(game, "8", "g1", "s1", null, null, orders::add);
		until(() -> orders.size() == 2);

		// Order numbers begin with the first argument padded to three digits, so "7" gives "007-";
		// BillingRoutes.hostOf reports which host issued the number.
		assertTrue(orders.get(0).startsWith("007-"));
		assertEquals("payment.sandbox.example", BillingRoutes.hostOf(orders.get(0)));
		assertTrue(orders.get(1).startsWith("008-"));
		assertEquals("imprest.example", BillingRoutes.hostOf(orders.get(1)));
	}

	@Test
	public void missingOrBadParamsAreRefusedWithAnAlert() throws Exception {
		Activity game = BillingTests.game();
		// Each call fails validation and shows its alert synchronously, so alert() can read it at
		// once.
		BillingService.oneKeyLogin(game, "", null, null);
		assertEquals("gameId param is null", alert());
		BillingService.createOrderNo(game, "8", "g1", "", null, null, null);
		assertEquals("serverId param is null", alert());
		// Destination "3" is refused; the recharge tests use "1" and "2".
		BillingService.imprestForGame(game, "acc", "g1", "3", "s1", null);
		assertEquals("imprestDestination param is error", alert());
		// A zero price and a non-numeric price both fail the same check.
		for (String price : new String[] { "0.00", "six" }) {
			BillingService.paymentForGame(game, "o1", "acc", "g1", "金币", price, "", "", null);
			assertEquals("price param is error", alert());
		}
	}

	/**
	 * The message of the newest AlertDialog; earlier alerts are ignored.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
