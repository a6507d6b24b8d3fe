/*
 * Runs YanexWebViewPage inside BillingActivity against the local server. open() prepares the
 * payment params and checks that the page loads the sign-in URL. signIn() reads that page's
 * redirect and feeds it to the WebView client, as if the player had signed in. One test has the
 * store answer unpaid and expects the activity to close with nothing reported. The other answers
 * paid and makes the save route fail, then follows the dialog through the support mail and a
 * successful second save to the consumed token.
 */
package com.cyrorel.yandex;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.view.MyTwoDialog;
import com.cyrorel.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.SecurityRoutes;
import standin.StandInServer;

/** A game's Yandex payment: sign-in page, the play page's purchase in the store stand-in, save and consume on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YanexWebViewPageTest {

	private final List<String> results = new ArrayList<String>();
	/**
	 * nanoTime gives each test its own order id, so consumedToken cannot find an earlier test's
	 * purchase.
	 */
	private final String order = "G-" + System.nanoTime();
	private BillingActivity activity;

	/** Opens the page with the stand-in's sign-in URL, as a game does, and checks that it loads it. */
	private void open() throws Exception {
		StandInServer.start();
		SecurityRoutes.install();
		Application app = RuntimeEnvironment.getApplication();
		MyEngine.getEngine().setApplicationContext(app);
		ImportParams params = new ImportParams();
		params.productId = "gold_100";
		params.order = order;
		// Each billing callback is recorded as "code action args[0]", for example "1
		// action.payment" followed by the order.
		params.billingCallback = (code, action, args) -> results.add(code + " " + action + " " + args[0]);
		DataCache.getInstance().importParams = params;
		Bundle args = new Bundle();
		args.putString(YanexWebViewPage.URL, SecurityRoutes.SIGN_IN);
		BillingActivity.startPage(YanexWebViewPage.class, args);
		// Builds the activity from the Intent that startPage fired, so the page receives its URL
		// argument the way a normal launch would.
		activity = Robolectric.buildActivity(BillingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(SecurityRoutes.SIGN_IN, shadowOf(webView()).getLastLoadedUrl());
	}

	private WebView webView() {
		return (WebView) activity.findViewById(ResUtil.getViewId("cyrorel_webview"));
	}

	/** The player signs in: the sign-in page leads the WebView to the URL with the token. Gives the token. */
	private String signIn() throws Exception {
		// The test fetches the sign-in page over HTTP itself rather than through the WebView.
		String page = new String(StandInServer.readAll(new URL(SecurityRoutes.SIGN_IN).openStream()), StandardCharsets.UTF_8);
		// The redirect target is the url= value, up to the next double quote.
		Matcher redirect = Pattern.compile("url=([^\"]+)").matcher(page);
		assertTrue(redirect.find());
		// Hands the redirect to the page's WebViewClient as if the WebView were navigating there;
		// this is what leads on to the purchase.
		shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), redirect.group(1));
		// The token is the access_token query value, up to the next &.
		Matcher token = Pattern.compile("access_token=([^&]+)").matcher(redirect.group(1));
		assertTrue(token.find());
		return token.group(1);
	}

	@Test
	public void theStoreAnswersUnpaidSoNothingIsSaved() throws Exception {
		open();
		signIn();
		// The toast text doubles as the assertion message, so a failure shows which toast actually
		// appeared.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("****   Error: Error purchasing"));
		assertTrue(activity.isFinishing());
		assertTrue(results.isEmpty());
		// Nothing was consumed under this order.
		assertNull(SecurityRoutes.consumedToken(order));
	}

	@Test
	public void aPaidPurchaseWhoseSaveFailedIsSavedAgainFromTheDialogThenConsumed() throws Exception {
		open();
		// The save route answers 503 with an empty body, so the first save after a paid purchase
		// fails.
		StandInServer.route("imprest.example/yandex/purchase/save", request -> new StandInServer.Reply(503, "text/plain", new byte[0]));
		// From here on the store reports the purchase as paid.
		OpenIabHelper.answerPaid(true);
		String token = signIn();
		// The failed save leads to a MyTwoDialog, and the test waits for it.
		until(() -> ShadowDialog.getLatestDialog() instanceof MyTwoDialog);
		MyTwoDialog dialog = (MyTwoDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(ResUtil.getString("cyrorel_payment_alert_message"),
				((TextView) dialog.findViewById(ResUtil.getViewId("cyrorel_two_dialog_message"))).getText().toString());
		// A failed save reports nothing to the game yet.
		assertTrue(results.isEmpty());
		// 联系客服: the mail app with the report of the purchase
		dialog.findViewById(ResUtil.getViewId("cyrorel_two_dialog_button_right")).performClick();
		// The right button started a SENDTO mail intent whose subject is the service title and
		// whose text names the order.
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(ResUtil.getString("cyrorel_payment_alert_service_title"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(order));

		// Installing the routes again replaces the 503 save route, so the retry can succeed.
		SecurityRoutes.install();
		// The left button saves the purchase again.
		dialog.findViewById(ResUtil.getViewId("cyrorel_two_dialog_button_left")).performClick();
		until(() -> results.size() == 1);
		assertEquals("1 action.payment " + order, results.get(0));
		// The token from sign-in is consumed under this order once the save succeeds.
		assertEquals(token, SecurityRoutes.consumedToken(order));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
