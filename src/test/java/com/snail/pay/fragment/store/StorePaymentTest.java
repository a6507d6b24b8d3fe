/*
 * Drives the store payment centre under Robolectric, from SnailPay.storeCharge or
 * storeToPayByConfirm through to the reported result code. Each test opens activities with
 * PayFlow.next and acts on their views, on the web tabs' script interface and on orders recorded
 * by PayRoutes. The store listener appends to the same t.results list that PayFlow keeps for the
 * game listener, so one assertion covers both. centre() sets pay, so it must run before tab, web,
 * js or ended are used. The login listener and DataCache are static and outlive a test, so the
 * constructor clears the login listener every time.
 */
package com.snail.pay.fragment.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;
import com.example.securitygame.R;
import com.snail.pay.PayFlow;
import com.snail.pay.SnailConst;
import com.snail.pay.SnailPay;
import com.snail.pay.StoreParams;
import com.snail.pay.fragment.common.OrderFragment;
import com.snail.pay.fragment.common.PayFaildFragment;
import com.snail.pay.fragment.common.PayOkFragment;
import com.snail.pay.listener.PaymentCenterListener;
import com.snail.pay.util.DataCache;
import com.snail.pay.v.CardGridView;
import com.snail.sdk.core.SDKType;
import com.snail.sdk.core.util.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import standin.PayRoutes;
import standin.StandInServer;

/** The store's payment centre (SnailPay.storeCharge): its tabs, the channel grid, the web tabs' page interface, confirm-and-pay. */
@RunWith(RobolectricTestRunner.class)
public class StorePaymentTest {

	/**
	 * Base of the three page URLs that params() sets; the web test compares loaded URLs with PAGES
	 * plus a suffix, and also fetches the sms page with java.net.URL, so that address must answer
	 * with a page calling the interface.
	 */
	private static final String PAGES = "http://app.gamestore.example/pay/store/";

	/**
	 * Fixture giving the game activity (t.game), the shared results list and the game's own
	 * listener t.listener.
	 */
	private final PayFlow t = new PayFlow();

	/** the store's listener: what it hears goes with the game's into t.results */
	private final PaymentCenterListener.OnFinishListener listener = t.results::add;

	/**
	 * The centre last opened by centre(); a second centre() call replaces it, so ended() then
	 * checks only the newer one.
	 */
	private StorePayment pay;

	public StorePaymentTest() throws Exception {
		// A login listener left by an earlier test's hostLogsIn would log a player in without
		// being asked; tests that need a login register one again.
		PaymentCenterListener.setOnLoginListener(null);
	}

	/**
	 * Fills every field whose absence storeCharge refuses; account may be null so a test can drive
	 * the login, and page picks the tab the centre opens on, 2 being the tab with the channel
	 * grid.
	 */
	private static StoreParams params(String account, int page) {
		StoreParams params = new StoreParams();
		params.setAccount(account);
		params.setGameId("2001");
		params.setPage(page);
		params.setMobileSmsUrl(PAGES + "sms");
		params.setMobileDataWebUrl(PAGES + "data");
		params.setGameUrl(PAGES + "game");
		return params;
	}

	/** the host's login handler, as a store app registers it: the player logs in at once */
	private static void hostLogsIn(String name) {
		// The listener answers at once through setAccountName, passing the name and the JSON
		// {"account":name}, which getLoginInfo later returns unchanged.
		PaymentCenterListener.setOnLoginListener((activity, l) -> l.setAccountName(name, "{\"account\":\"" + name + "\"}"));
	}

	/** the centre closed, and the store heard this code alone */
	private void ended(int code) {
		// Comparing with a one-element list also catches a duplicate report, e.g. ended(2) fails
		// if the centre reported 2 twice.
		assertEquals(Collections.singletonList(code), t.results);
		assertTrue(pay.isFinishing());
	}

	private StorePayment centre(StoreParams params) {
		SnailPay.storeCharge(t.game, params, listener);
		// next finds the StorePayment activity started from the game and creates it, so the view
		// helpers below can reach its layout.
		return pay = (StorePayment) PayFlow.next(t.game, StorePayment.class);
	}

	private TextView tab(int position) {
		// The tab strip's first child holds the tab labels in order, so positions 0 to 3 are the
		// phone bill, data, coin and game tabs.
		return (TextView) ((ViewGroup) ((ViewGroup) pay.findViewById(R.id.snailpay_tab_tabs)).getChildAt(0)).getChildAt(position);
	}

	private WebView web(int page) {
		// Pager fragments are found by the "android:switcher:<pagerId>:<position>" tag that
		// FragmentPagerAdapter assigns, so this works only for pages the pager has already
		// created.
		return (WebView) pay.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.snailpay_tab_pager + ":" + page).getView()
				.findViewById(R.id.snailpay_webview);
	}

	/** Calls the page interface of a web tab as the page's script does (only its @JavascriptInterface methods). */
	private Object js(int page, String method, Object... args) {
		// The bridge is the object the page sees as AndroidInterface.
		Object bridge = shadowOf(web(page)).getJavascriptInterface("AndroidInterface");
		try {
			for (Method m : bridge.getClass().getMethods()) {
				// Matching goes by name and argument count, so the three- and seven-argument forms
				// of snailNetworkHallPay are told apart; the annotation check leaves out methods
				// page script could not reach.
				if (m.getName().equals(method) && m.getParameterCount() == args.length
						&& m.isAnnotationPresent(JavascriptInterface.class)) {
					// Lets the call go through even when the bridge's class is not public.
					m.setAccessible(true);
					Object value = m.invoke(bridge, args);
					// Runs the work the method posts to the main thread, so title changes and page
					// calls are visible to the next assertion.
					shadowOf(Looper.getMainLooper()).idle();
					return value;
				}
			}
		} catch (Exception e) {
			// Reflection failures, including an exception thrown by the bridge method itself,
			// become test failures.
			throw new AssertionError(e);
		}
		throw new AssertionError("no " + method);
	}

	private void awaitPageCall(int page, String call) {
		// Only the most recently loaded URL counts, so a matching call that a newer load has
		// replaced no longer satisfies the wait.
		PayFlow.await(() -> call.equals(shadowOf(web(page)).getLastLoadedUrl()));
	}

	@Test
	public void storeChargeRefusesMissingParamsElseOpensTheFourTabs() {
		// Null params are refused with a toast and start no activity.
		SnailPay.storeCharge(t.game, null, listener);
		assertEquals("ChargeParams is empty please set params", ShadowToast.getTextOfLatestToast());
		String[] toasts = { "MobileSmsUrl is empty please set mobileSmsUrl", "GameUrl is empty please set gameUrl",
				"MobileDataWebUrl is empty please set mobileDataWebUrl", "gameid is empty please set gameid!" };
		// Each pass blanks one field (the sms URL as an empty string, the others as null) and
		// keeps the rest valid, so the toast shows which check refused it; toasts[i] follows that
		// order.
		for (int i = 0; i < toasts.length; i++) {
			StoreParams params = params("player1", 0);
			params.setMobileSmsUrl(i == 0 ? "" : params.getMobileSmsUrl());
			params.setGameUrl(i == 1 ? null : params.getGameUrl());
			params.setMobileDataWebUrl(i == 2 ? null : params.getMobileDataWebUrl());
			params.setGameId(i == 3 ? null : params.getGameId());
			SnailPay.storeCharge(t.game, params, listener);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// None of the five refused calls started an activity.
		assertNull(shadowOf(t.game).peekNextStartedActivity());

		centre(params("player1", 0));
		assertEquals("充值中心", PayFlow.text(pay, R.id.snailpay_title_text));
		for (int i = 0; i < 4; i++) {
			assertEquals(new String[] { "充话费", "充流量", "充兔兔币", "充游戏" }[i], tab(i).getText().toString());
		}
		// Choosing a tab also sets the global SnailConst.curSDKType (STORE for the coin tab,
		// NETWORK for the data tab) and stores the page index in DataCache.
		tab(2).performClick();
		assertEquals(SDKType.STORE, SnailConst.curSDKType);
		assertEquals(2, ((ViewPager) pay.findViewById(R.id.snailpay_tab_pager)).getCurrentItem());
		tab(1).performClick();
		assertEquals(SDKType.NETWORK, SnailConst.curSDKType);
		assertEquals(1, DataCache.getInstance().importParams.currentPage);
		// each tab keeps the title its page gave
		js(1, "Log", "流量套餐");
		assertEquals("流量套餐", PayFlow.text(pay, R.id.snailpay_title_text));
		tab(3).performClick();
		assertEquals("充值中心", PayFlow.text(pay, R.id.snailpay_title_text));
		tab(1).performClick();
		assertEquals("流量套餐", PayFlow.text(pay, R.id.snailpay_title_text));

		// Backing out of the centre reports 2.
		pay.onBackPressed();
		ended(2);
	}

	@Test
	public void aChannelOfTheGridAsksTheHostToLogInFirstThenPaysInTheContainer() {
		// The centre opens with no account, so choosing a channel must first call the host's
		// login.
		hostLogsIn("player2");
		centre(params(null, 2));
		GridView grid = (GridView) pay.findViewById(R.id.snailpay_grid_view);
		PayFlow.await(() -> grid.getAdapter() != null);
		// no WeChat or QQ in this app; the store's access also lists phone pay
		assertEquals(10, grid.getAdapter().getCount());
		ImageView alipay = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.snailpay_image_icon);
		assertEquals(R.drawable.snailpay_icon_zfb, shadowOf(alipay.getDrawable()).getCreatedFromResId());
		// The cell is found by its platform id, 223, not by its position in the grid.
		for (int i = 0; i < 10; i++) {
			if (DataCache.getInstance().platforms.get(i).getPlatformId() == 223) {
				grid.performItemClick(null, i, i);
			}
		}
		// The host's login ran before the container opened, and its name was stored for the order.
		assertEquals("player2", DataCache.getInstance().importParams.account);

		PaymentContainerActivity box = (PaymentContainerActivity) PayFlow.next(pay, PaymentContainerActivity.class);
		PayFlow.screen(box, PayGameCardFragment.class);
		CardGridView cards = (CardGridView) box.findViewById(R.id.snailpay_grid_view);
		// Typing waits until both cards have loaded and one is selected.
		PayFlow.await(() -> cards.getChildCount() == 2 && cards.getCard() != null);
		((TextView) box.findViewById(R.id.snailpay_input_card)).setText("0011");
		((TextView) box.findViewById(R.id.snailpay_input_password)).setText("2233");
		PayFlow.click(box, R.id.snailpay_pay_button);
		// The first pay attempt lands on the failure screen; the order it recorded is then marked
		// paid with PayRoutes.pay, and the failure screen's OK leads to the success screen.
		PayFlow.screen(box, PayFaildFragment.class);
		assertEquals("player2", PayRoutes.lastOrder().get("account"));
		assertEquals("194", PayRoutes.lastOrder().get("accessid"));
		PayRoutes.pay(PayRoutes.lastOrder().get("orderNo"));
		PayFlow.click(box, R.id.snailpay_ok_button);
		PayFlow.screen(box, PayOkFragment.class);
		PayFlow.click(box, R.id.snailpay_ok_button);
		// The container's final OK closes the centre, and the store hears 1 once.
		ended(1);
	}

	@Test
	public void aRememberedChannelOnPageTwoOpensAtOnceAndOneWithoutAScreenIsRefused() {
		// The remembered channel is kept per account under the key snailpay_platform_id_ followed
		// by the account.
		ShareUtil.save(t.game, "snailpay_platform_id_player3", 200);
		// On page 0 the remembered id is ignored and the normal centre starts.
		SnailPay.storeCharge(t.game, params("player3", 0), listener);
		PayFlow.await(() -> shadowOf(t.game).peekNextStartedActivity() != null);
		assertEquals(StorePayment.class.getName(), shadowOf(t.game).getNextStartedActivity().getComponent().getClassName());
		// On page 2 with id 200 the centre is skipped, and the container opens straight on
		// PayOneFragment.
		SnailPay.storeCharge(t.game, params("player3", 2), listener);
		PaymentContainerActivity box = (PaymentContainerActivity) PayFlow.next(t.game, PaymentContainerActivity.class);
		PayFlow.screen(box, PayOneFragment.class);
		box.onBackPressed();

		// Id 304 has no screen: the container opens but only shows an alert, whose positive button
		// closes it.
		ShareUtil.save(t.game, "snailpay_platform_id_player3", 304);
		SnailPay.storeCharge(t.game, params("player3", 2), listener);
		box = (PaymentContainerActivity) PayFlow.next(t.game, PaymentContainerActivity.class);
		assertEquals("暂不支持该充值方式", PayFlow.alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(box.isFinishing());
		// Each closing reported 2; the centre started at page 0 was never created, so it reported
		// nothing.
		assertEquals(Arrays.asList(2, 2), t.results);
	}

	@Test
	public void theWebTabsLoadTheStorePagesWhichPayThroughTheInterface() throws Exception {
		centre(params("player1", 0));
		// Each web tab loads the URL taken from params; the coin tab, index 2, loads no page.
		assertEquals(PAGES + "sms", shadowOf(web(0)).getLastLoadedUrl());
		assertEquals(PAGES + "data", shadowOf(web(1)).getLastLoadedUrl());
		assertEquals(PAGES + "game", shadowOf(web(3)).getLastLoadedUrl());
		try (InputStream in = new URL(PAGES + "sms").openStream()) {
			assertTrue(new String(StandInServer.readAll(in), "UTF-8").contains("sdk.snailNetworkHallPay("));
		}

		// without product: the order goes to the channel, the page hears the result
		PayTask.answerPaid(false);
		// The three-argument form sends the order string straight to PayTask; answerPaid(false)
		// makes the page hear -2005, and answerPaid(true) makes it hear 0.
		js(0, "snailNetworkHallPay", "player1", "out_trade_no=\"W1\"", 200);
		awaitPageCall(0, "javascript:OnSnailNetworkHallPay(-2005)");
		PayTask.answerPaid(true);
		js(0, "snailNetworkHallPay", "player1", "out_trade_no=\"W2\"", 200);
		awaitPageCall(0, "javascript:OnSnailNetworkHallPay(0)");
		// with product: the order screen; leaving it is heard by the page
		js(0, "snailNetworkHallPay", "player1", "充话费 10 元", "W3", "10", "{\"source\":\"s\"}", 200);
		PaymentContainerActivity box = (PaymentContainerActivity) PayFlow.next(pay, PaymentContainerActivity.class);
		PayFlow.screen(box, OrderFragment.class);
		box.onBackPressed();
		awaitPageCall(0, "javascript:OnSnailNetworkHallPay(-2005)");

		// The answer goes back through evaluateJavascript, so the check reads the last evaluated
		// script rather than the last loaded URL.
		js(0, "getUsePlatformId");
		PayFlow.await(() -> "javascript:OnGetUsePlatformId(\"200|446\")".equals(shadowOf(web(0)).getLastEvaluatedJavascript()));
		// a navigation to the phone-bill page names the centre
		js(0, "Log", "话费");
		// Loading the phone-bill page on another tab resets the title to the default.
		shadowOf(web(1)).getWebViewClient().shouldOverrideUrlLoading(web(1), PAGES + "sms");
		PayFlow.await(() -> "充值中心".equals(PayFlow.text(pay, R.id.snailpay_title_text)));
		// a link to another site opens in the browser, away from the page interface
		shadowOf(web(1)).getWebViewClient().shouldOverrideUrlLoading(web(1), "http://news.example/");
		// A link to another site leaves the WebView's loaded URL unchanged and starts an activity
		// with that link as its data.
		assertEquals(PAGES + "sms", shadowOf(web(1)).getLastLoadedUrl());
		assertEquals("http://news.example/", shadowOf(pay).getNextStartedActivity().getDataString());
		// the page closes its window: the store hears 1, once
		shadowOf(web(3)).getWebChromeClient().onCloseWindow(web(3));
		ended(1);
	}

	@Test
	public void thePageLogsInAndChoosesWhatTheTitleBackDoes() {
		hostLogsIn("player9");
		centre(params(null, 0));
		// getLoginInfo gives null until a login has happened.
		assertNull(js(0, "getLoginInfo"));
		js(0, "login");
		assertEquals("{\"account\":\"player9\"}", js(0, "getLoginInfo"));
		assertEquals("player9", DataCache.getInstance().importParams.account);

		// Action 2 makes the title's back button call OnTitleViewClick on the page, action 1 makes
		// it call goBack on a WebView that can go back, and action 0 closes the centre with 2.
		js(0, "setTitleViewAction", 2);
		PayFlow.click(pay, R.id.snailpay_title_button_back);
		assertEquals("javascript:OnTitleViewClick()", shadowOf(web(0)).getLastLoadedUrl());
		js(0, "setTitleViewAction", 1);
		shadowOf(web(0)).setCanGoBack(true);
		PayFlow.click(pay, R.id.snailpay_title_button_back);
		assertEquals(1, shadowOf(web(0)).getGoBackInvocations());
		js(0, "setTitleViewAction", 0);
		PayFlow.click(pay, R.id.snailpay_title_button_back);
		ended(2);

		// the page's finish closes the centre and reports nothing more
		centre(params("player9", 0));
		// results already holds the earlier 2, so ended(2) passes only if finish closes the new
		// centre without reporting any code.
		js(3, "finish");
		ended(2);
	}

	@Test
	public void storeToPayByConfirmShowsTheOrderInTheContainer() {
		// The game's own listener is used, and the container opens directly on OrderFragment with
		// no centre.
		SnailPay.storeToPayByConfirm(t.game, "player1", "兔兔币 6 元", "S100", "6", "{\"source\":\"s100\"}", 200, t.listener);
		PaymentContainerActivity box = (PaymentContainerActivity) PayFlow.next(t.game, PaymentContainerActivity.class);
		PayFlow.screen(box, OrderFragment.class);
		assertEquals("订单号为: S100", PayFlow.text(box, R.id.snailpay_order_text_order_id));
		assertEquals("充值产品: 兔兔币 6 元", PayFlow.text(box, R.id.snailpay_text_product_name));
		PayTask.answerPaid(true);
		PayFlow.click(box, R.id.snailpay_pay_button);
		// PayTask receives the value of "source" from the JSON argument, not the whole string.
		assertEquals("s100", PayTask.lastOrderInfo);
		PayFlow.screen(box, PayOkFragment.class);
		PayFlow.click(box, R.id.snailpay_ok_button);
		assertEquals(Collections.singletonList(1), t.results);
	}
}
