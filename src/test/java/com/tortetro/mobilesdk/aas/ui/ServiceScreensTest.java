/*
 * Drives the float view's contact, notices and trade buttons, and the gift page, through
 * Robolectric. Each test except the gift page starts from a Player and presses one button. It then
 * takes the SnailMainActivity or WebUploadActivity that was started and acts on its views by
 * resource name through Player's static helpers. Results are read from two places: the intents,
 * toasts, dialogs and WebView calls that Robolectric's shadows record, and the state held by
 * AccountRoutes, NoticeRoutes and PlatformRoutes. Some state is static and outlives a test (the
 * default uncaught-exception handler, the killed-process record and DeviceInfo2's cached Toast),
 * so the @Before and @After methods reset it. Replies such as toasts and page reloads arrive after
 * a click returns, so the tests wait with until and untilToast instead of asserting at once.
 */
package com.tortetro.mobilesdk.aas.ui;

import static com.snail.billing.BillingTests.until;
import static com.tortetro.mobilesdk.aas.ui.Player.click;
import static com.tortetro.mobilesdk.aas.ui.Player.text;
import static com.tortetro.mobilesdk.aas.ui.Player.type;
import static com.tortetro.mobilesdk.aas.ui.Player.untilToast;
import static com.tortetro.mobilesdk.aas.ui.Player.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tortetro.mobilesdk.views.FloatViewTest;
import com.tortetro.sdk.GameTests;
import com.tortetro.sdk.LoginTest;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import standin.AccountRoutes;
import standin.NoticeRoutes;
import standin.PlatformRoutes;

/** The float view's contact, notice and trade buttons, and the gift page, each to its end. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

	/**
	 * Resets process-wide state a test may leave behind: the default uncaught-exception handler,
	 * and Robolectric's record of killed processes, which the trade test checks with wasKilled.
	 */
	@After
	public void dropCrashReporter() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		ShadowProcess.clearKilledProcesses();
	}

	/** DeviceInfo2 keeps one Toast, made from the application of the test that showed it first */
	@Before
	@After
	public void dropToast() {
		// The field is cleared both before and after each test, so no test reuses a Toast bound to
		// an earlier test's application.
		ReflectionHelpers.setStaticField(DeviceInfo2.class, "toast", null);
	}

	@Test
	public void customerServiceTakesFeedbackAndCallsTheServicePhone() throws Exception {
		Player player = new Player();
		player.press(Player.CONTACT);
		// GameTests.next returns the activity that the press started from the game activity; the
		// contact screen is a SnailMainActivity.
		SnailMainActivity screen = GameTests.next(player.game.activity);
		assertEquals("4000000000", text(screen, "snail_userc_contact_callbtn"));
		click(screen, "snail_userc_contact_callbtn");
		// The call button starts an ACTION_CALL intent whose data is a tel: URI of the number
		// shown. Action and data are joined into one string, so a mismatch shows both parts.
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getData());
		type(screen, "snail_userc_contact_editTxt1", "QQ 10001");
		type(screen, "snail_userc_contact_editTxt2", "充值未到账");
		click(screen, "snail_userc_contact_submit");
		// Waiting for the success toast ensures the feedback request has returned before the
		// screen state and the recorded form fields are checked.
		untilToast("您的问题已反馈成功");
		assertTrue(screen.isFinishing() && text(screen, "snail_userc_contact_editTxt2").isEmpty());
		// PlatformRoutes.feedback holds the last submitted form: sContext carries the second field
		// and sContact the first, so they are swapped relative to typing order.
		assertEquals("充值未到账 / QQ 10001", PlatformRoutes.feedback.get("sContext") + " / " + PlatformRoutes.feedback.get("sContact"));

		// the server no longer knows the session
		player.press(Player.CONTACT);
		SnailMainActivity again = GameTests.next(player.game.activity);
		// The session is ended on the server side after the screen has opened, so the same submit
		// now fails, and the toast carries the failure code from the reply.
		AccountRoutes.endSession(player.session.getAid());
		type(again, "snail_userc_contact_editTxt1", "QQ 10001");
		type(again, "snail_userc_contact_editTxt2", "充值未到账");
		click(again, "snail_userc_contact_submit");
		untilToast("反馈失败.失败码:1008");
	}

	@Test
	public void noticesExpandAsReadOpenTheirLinksAndBackShowsTheUnreadCountOnTheFloatView() throws Exception {
		Player player = new Player();
		PackageInfo store = new PackageInfo();
		store.packageName = "com.tortetro.cjg";
		// A package named com.tortetro.cjg is installed before the notice link is clicked, and the
		// link is expected to start the jump action checked below.
		shadowOf(player.game.activity.getPackageManager()).installPackage(store);
		player.press(Player.NOTICES);
		SnailMainActivity screen = GameTests.next(player.game.activity);
		// The list is shown only once the notices have loaded, so its adapter is read after
		// waiting for it.
		until(() -> Player.shown(screen, "snail_expand_list"));
		ExpandableListView list = (ExpandableListView) view(screen, "snail_expand_list");
		ExpandableListAdapter notices = list.getExpandableListAdapter();
		// Two notices are expected for this session; one of them is read below, leaving one
		// unread.
		assertEquals(2, notices.getGroupCount());
		list.expandGroup(0);
		// the list draws the expanded row: it is read now
		TextView title = notices.getGroupView(0, true, null, list).findViewById(DeviceInfo2.getResId(screen, "title", "id"));
		assertEquals("停服维护公告", title.getText().toString());
		until(() -> NoticeRoutes.unread(player.session.getAid()) == 1);

		TextView content = notices.getChildView(0, 0, true, null, list).findViewById(DeviceInfo2.getResId(screen, "notice_text", "id"));
		// Only the clickable spans that are not URLSpans are clicked. A URLSpan would open its URL
		// as a plain view intent, while the other spans run the screen's own link handling.
		for (ClickableSpan link : ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)) {
			if (!(link instanceof URLSpan)) {
				link.onClick(content);
			}
		}
		Intent jump = shadowOf(screen).getNextStartedActivity();
		// The jump intent carries the notice address in its jumpurl extra, not in its data.
		assertEquals("com.tortetro.mobilesdk.jump http://app.gameportal.example/notice/501",
				jump.getAction() + " " + jump.getStringExtra("jumpurl"));

		click(screen, "back_btn");
		until(screen::isFinishing);
		// After back, GameConfig keeps the one remaining unread notice, and the float view's art
		// switches to the unread image.
		assertEquals(1, GameConfig.getConfig().getUnreadCount());
		assertEquals("float_image_unread", FloatViewTest.art(LoginTest.floatView(player.game.activity)));
	}

	@Test
	public void theGiftPageLoadsItsUrlKeepsWebLinksAndHandsOnApks() throws Exception {
		// The gift page is opened from a bare Activity, with no Player and no login.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SnailMainActivity.startGiftWebFragment(game, "http://app.gameportal.example/gift/7");
		SnailMainActivity screen = GameTests.next(game);
		WebView page = (WebView) view(screen, "protocol_web");
		assertEquals("http://app.gameportal.example/gift/7", shadowOf(page).getLastLoadedUrl());
		// The test fires the chrome client's title callback itself; the screen copies the page
		// title into its own title view.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "七日礼包");
		assertEquals("七日礼包", text(screen, "snail_protocol_title"));
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A link to an ordinary page is loaded in the same WebView, so the last loaded URL moves
		// to gift/8.
		client.shouldOverrideUrlLoading(page, "http://app.gameportal.example/gift/8");
		assertEquals("http://app.gameportal.example/gift/8", shadowOf(page).getLastLoadedUrl());
		// A link ending in .apk is handed to another app as an ACTION_VIEW intent.
		client.shouldOverrideUrlLoading(page, "http://dl.gamestore.example/game.apk");
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void theTradePageLogsInBindsAPhoneUploadsAnImagePaysAndLogsOutOnceATradeIsMade() throws Exception {
		Player player = new Player();
		player.press(Player.TRADE);
		// The trade button only records a started intent. The activity is built from that intent
		// so its onCreate sees the same extras.
		WebUploadActivity page = Robolectric
				.buildActivity(WebUploadActivity.class, shadowOf(player.game.activity).getNextStartedActivity()).setup().get();
		ShadowWebView web = shadowOf(page.webView);
		// The game value 2001 in the query is the same app id that getLoginInfo reports as nAppId.
		assertEquals("https://api.gamesdk.example/cms/web/trade/search.html?game=2001", web.getLastLoadedUrl());
		// The WebView keeps its default user agent with a fixed suffix appended.
		assertTrue(page.webView.getSettings().getUserAgentString().endsWith(" FreeStoreGame"));
		// a link to another site opens in the browser, not beside the bridge
		web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "http://ads.example/win");
		assertEquals("http://ads.example/win", shadowOf(page).getNextStartedActivity().getDataString());
		assertEquals("https://api.gamesdk.example/cms/web/trade/search.html?game=2001", web.getLastLoadedUrl());
		// The page reaches native code through the interface registered as AndroidInterface; the
		// test calls its methods directly instead of from script.
		WebUploadActivity.AndroidInterface bridge = (WebUploadActivity.AndroidInterface) web.getJavascriptInterface("AndroidInterface");
		// getLoginInfo returns a query string of app id, account id and session id, in that order.
		assertEquals("nAppId=2001&nUserId=" + player.session.getAid() + "&cIdentity=" + player.session.getSessionId(),
				bridge.getLoginInfo());

		// login: the launch screen's one-key login, then the page again
		bridge.login();
		SnailMainActivity launch = GameTests.next(page);
		click(launch, "terms_checkbox");
		click(launch, "onekey_login_btn");
		// After login the page reloads exactly once. The cookie check then shows that the session
		// id was written for the page's URL.
		until(() -> web.getReloadInvocations() == 1);
		assertTrue(CookieManager.getInstance().getCookie(web.getLastLoadedUrl()).contains("cIdentity=" + player.session.getSessionId()));
		// bind a phone: the bind screen, and the page again once it is bound
		bridge.bindPhoneNum();
		// Idling the main looper runs any work the bridge call queued before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent bind = shadowOf(page).getNextStartedActivityForResult().intent;
		// The bind screen is a SnailMainActivity that hosts the fragment named in FRA_CLASS.
		// Returning RESULT_OK from it makes the page reload a second time.
		assertEquals(BindMobileFragment.class.getName(), bind.getStringExtra("FRA_CLASS"));
		shadowOf(page).receiveResult(bind, Activity.RESULT_OK, null);
		assertEquals(2, web.getReloadInvocations());

		// an image: chosen, shrunk into the cache, shown to the page from there, uploaded
		File picked = new File(page.getFilesDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// The picked file is a real 64x48 PNG, so decoding and shrinking have pixels to work
			// on. The bridge is given its sizing arguments (32, 24, 50) before the chooser opens.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		bridge.initBitmapAttribute(32, 24, 50);
		bridge.openImageChooser();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		// The chooser wraps a GET_CONTENT intent in EXTRA_INTENT, and its result hands back the
		// file's URI.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		until(() -> js(web).startsWith("javascript:OnImageChooser(0,'http://localhost/"));
		// The URL is the text between the first pair of single quotes in the script.
		String shown = js(web).split("'")[1];
		WebViewClient client = web.getWebViewClient();
		assertEquals("image/png", client.shouldInterceptRequest(page.webView, shown).getMimeType());
		// Unlike the cached copy, the picked file itself is not served under localhost:
		// shouldInterceptRequest returns null for its path.
		assertNull(client.shouldInterceptRequest(page.webView, "http://localhost" + picked.getPath()));
		bridge.uploadImage(0, "https://api.gamesdk.example/cms/web/trade/upload");
		until(() -> js(web).startsWith("javascript:OnUploadSuccess(0,'{"));
		// The upload reply contains an apostrophe, which must arrive as \' so it does not end the
		// single-quoted script argument.
		assertTrue(js(web).contains("it\\'s uploaded"));
		// Earlier toasts are cleared so the failure toast is the one found. Slot 1 was never
		// filled by the chooser, and its upload ends in OnUploadFailed(1).
		ShadowToast.reset();
		bridge.uploadImage(1, "https://api.gamesdk.example/cms/web/trade/upload");
		untilToast("上传失败！");
		assertEquals("javascript:OnUploadFailed(1)", js(web));

		// the page's calls come on the bridge's thread: pay (a channel not opened), then the trade
		Thread payer = new Thread(() -> bridge.snailNetworkHallPay("p", "月卡", "T1", "30", "trade", 1));
		// Calling from another thread and joining it mirrors the page's bridge thread. The result
		// reaches the page later, so it is waited for with until.
		payer.start();
		payer.join();
		until(() -> "javascript:OnSnailNetworkHallPay(-2005)".equals(js(web)));
		// The activity manager is given one running task whose base is WebUploadActivity before
		// createTradeSuccess runs.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(page, WebUploadActivity.class);
		shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The ids are copied out first, because the logout may clear the session's fields and the
		// check afterwards needs the old values.
		String aid = player.session.getAid(), session = player.session.getSessionId();
		Thread trader = new Thread(bridge::createTradeSuccess);
		trader.start();
		trader.join();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("交易创建成功", shadowOf(done).getMessage().toString());
		// Confirming the dialog ends the server session and finishes the page. The process kill
		// happens within one second of looper time, hence idleFor before wasKilled.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !AccountRoutes.isSession(aid, session));
		assertTrue(page.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** the last script that the page was given */
	private static String js(ShadowWebView web) {
		// String.valueOf turns a null, meaning nothing has been evaluated yet, into the text
		// "null", so the startsWith checks inside until never throw.
		return String.valueOf(web.getLastEvaluatedJavascript());
	}
}
