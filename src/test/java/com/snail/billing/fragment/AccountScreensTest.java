/*
 * Goes through the login and register screens. Fields are filled and submitted through their view
 * ids. Empty fields raise an alert at once, while server refusals come back as toasts. A success
 * calls the game's callback, stores the account at the head of the billing account list and
 * finishes the screen. Each test records logins as "account/pwd" in its own list.
 */
package com.snail.billing.fragment;

import static com.snail.billing.BillingTests.until;
import static com.snail.billing.BillingTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.snail.billing.Billing;
import com.snail.billing.BillingService;
import com.snail.billing.BillingTests;
import com.snail.billing.LoginCallback;
import com.snail.billing.util.AccountJson;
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

/** commonLogin and commonRegister: LoginFragment and RegisterFragment. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private final List<String> logins = new ArrayList<String>();

	private final LoginCallback callback = (account, pwd) -> logins.add(account + "/" + pwd);

	@Test
	public void loginRefusesEmptyFieldsAndBadPasswordsThenStoresTheAccount() throws Exception {
		// The account that the login route checks against, added on the server side.
		BillingRoutes.addAccount("player3", "pw3");
		Activity game = BillingTests.game();
		BillingService.commonLogin(game, "g1", null, callback);
		Billing billing = BillingTests.open(game);
		assertEquals("账号登录", ((TextView) view(billing, "cyrorel_title_text")).getText().toString());

		// An empty account or password is refused locally with an alert, before any request.
		submit(billing, "", "pw3");
		assertEquals("请输入账号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		submit(billing, "player3", "");
		assertEquals("请输入密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A wrong password reaches the server, whose refusal shows as a toast, so the test waits
		// for it.
		submit(billing, "player3", "wrong");
		until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		submit(billing, "player3", "pw3");
		until(() -> logins.size() == 1);
		assertEquals("player3/pw3", logins.get(0));
		// The new account heads the stored list.
		assertStoredFirst("player3", "pw3");
		assertTrue(billing.isFinishing());
	}

	@Test
	public void registerCreatesTheAccountAndStoresIt() throws Exception {
		Activity game = BillingTests.game();
		BillingService.commonRegister(game, "g1", null, callback);
		Billing billing = BillingTests.open(game);
		submit(billing, "player4", "pw4");
		until(() -> logins.size() == 1);
		assertStoredFirst("player4", "pw4");

		// the account now exists on the server
		BillingService.commonRegister(game, "g1", null, callback);
		// A fresh Billing activity opens for the second register, and the same name is now refused
		// with a toast.
		billing = BillingTests.open(game);
		submit(billing, "player4", "pw4");
		until(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void submit(Billing billing, String account, String password) {
		((EditText) view(billing, "cyrorel_login_input_account")).setText(account);
		((EditText) view(billing, "cyrorel_login_input_password")).setText(password);
		// Login and register share these view ids for their inputs and the submit button.
		view(billing, "cyrorel_login_button_submit").performClick();
	}

	private static void assertStoredFirst(String account, String password) {
		// Index 0 of the stored list is the most recently stored account.
		AccountJson stored = new AccountJsonArray(AccountManager.getAccount()).getList().get(0);
		assertEquals(account, stored.getAccount());
		assertEquals(password, stored.getPwd());
	}
}
