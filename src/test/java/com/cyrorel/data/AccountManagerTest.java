/*
 * Checks that the cyrorel AccountManager facade, once initialised, lists the accounts that the
 * billing SDK's own AccountManager stored, newest first, and takes the newest one as the current
 * account.
 */
package com.cyrorel.data;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.snail.billing.BillingService;
import com.snail.billing.BillingTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The accounts that the billing SDK stored are the ones this facade lists. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

	@Test
	public void listsTheAccountsThatBillingStoredNewestFirst() throws Exception {
		Activity game = BillingTests.game();
		final List<String> logins = new ArrayList<String>();
		// The one-key login stores the first account; its "account/pwd" pair is kept so it can be
		// compared later.
		BillingService.oneKeyLogin(game, "g1", null, (account, pwd) -> logins.add(account + "/" + pwd));
		until(() -> logins.size() == 1);
		// as billing's login screen stores a signed-in account
		com.snail.billing.util.AccountManager.putAccount("p2", "pw2", "0");

		// Initialised only after both accounts have been stored.
		AccountManager.initAccountManager(game);
		List<String> listed = new ArrayList<String>();
		for (Account account : AccountManager.getAccountList().getAll()) {
			listed.add(account.getAccount() + "/" + account.getPwd());
		}
		// p2 was stored last, so it leads, followed by the one-key account.
		assertEquals("p2/pw2," + logins.get(0), String.join(",", listed));
		// The current account is the newest one stored.
		assertEquals("p2", AccountManager.getCurrentAccount().getAccount());
	}
}
