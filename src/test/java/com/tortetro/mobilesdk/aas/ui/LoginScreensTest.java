/*
 * Drives each account screen of SnailMainActivity end to end under Robolectric. AccountRoutes and
 * PlatformRoutes answer the SDK's requests, and each test checks the line the game heard when the
 * login ended. Tests enter through launch or storeLogin, which clear game.heard and call the
 * plugin's login. click, type and text act on views found by resource name. until advances the
 * main looper 100 ms a turn until a condition holds, so delayed steps and server replies get their
 * turn. setUp and tearDown reset the shared singletons, the telephony cache, Build.MODEL and the
 * exception handler, so no test sees another's state.
 */
package com.tortetro.mobilesdk.aas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.billing.BillingTests;
import com.snail.snailproxysdk.ProxyRecordCache;
import com.tortetro.mobilesdk.giftpacks.util.GiftPackUtils;
import com.tortetro.sdk.GameTests;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.AccountRoutes;
import standin.PlatformRoutes;
import standin.StandInServer;

/**
 * The account screens after CPlatformSupport.login, as the player uses them, each to the game's
 * onLoginFinished: one-key by SIM, password with the saved accounts, terms and register, store
 * account, password reset, roles and the activation page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	/**
	 * The Robolectric application, whose preferences, permissions, services and popups the tests
	 * change and read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Rebuilt in every setUp; its log is read through last("login").
	 */
	private GameTests game;

	@Before
	public void setUp() throws Exception {
		// a fresh game process: no login logic or saved accounts of an earlier test
		ReflectionHelpers.setStaticField(LoginDispatcher.class, "instance", null);
		ProxyRecordCache.instance = null;
		// init runs after the resets, so the new game builds its login logic and account cache
		// afresh instead of reusing the earlier ones.
		game = new GameTests().init();
	}

	@After
	public void tearDown() {
		// Cleared so the next test's DeviceInfo2 looks up the TelephonyManager again instead of
		// keeping this test's SIM.
		ReflectionHelpers.setStaticField(DeviceInfo2.class, "telephonyManager", null);
		// Some tests set a TV-box model; it goes back to Robolectric's default value here.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "robolectric");
		// Drops any default handler installed during the test, so it can't catch the next test's
		// exceptions.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void oneKeyLoginBySimRegistersANewMobileThenLogsInByTheStoredValuesOrTheKnownAid() throws Exception {
		simCard();
		click(launch(), "onekey_login_btn");
		sms("13700137000", Activity.RESULT_OK);
		String login = loggedIn(), aid = AccountRoutes.aidOf("13700137000");
		// The game hears "login 2 ", then the aid the server gave the mobile; the rest of the line
		// varies, so only the prefix is checked.
		assertTrue(login, login.startsWith("login 2 " + aid + " "));

		// the next login: the stored mobile, aid and uuid, no SMS
		click(launch(), "onekey_login_btn");
		assertTrue(loggedIn().startsWith("login 2 " + aid + " "));
		// sms cleared the record of the first message, so any new send would show here; null
		// proves the stored values were used.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// the game installed anew: a new SMS from the same mobile finds its aid
		app.getSharedPreferences("snail_sdkcore", Context.MODE_PRIVATE).edit().clear().commit();
		// With the stored mobile, aid and uuid gone from the preferences, one-key login must send
		// an SMS again.
		click(launch(), "onekey_login_btn");
		sms("13700137000", Activity.RESULT_OK);
		assertTrue(loggedIn().startsWith("login 2 " + aid + " "));
	}

	@Test
	public void oneKeyLoginStaysAfterAFailedSendThenATimeoutOpensThePasswordLogin() throws Exception {
		simCard();
		SnailMainActivity screen = launch();
		click(screen, "onekey_login_btn");
		// A null mobile means the server never sees the SMS, and RESULT_CANCELED reports the send
		// as failed. The screen stays on SnailLaunchFragment and shows a toast.
		sms(null, Activity.RESULT_CANCELED);
		until(() -> "短信发送失败，请使用账号登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(screen) instanceof SnailLaunchFragment);

		// sent, but the server never sees it: after 20 s the second failure opens the password login
		click(screen, "onekey_login_btn");
		// The second tap sends again, but sms isn't called, so the server never records it and no
		// send result comes back.
		until(() -> sentSms() != null);
		// Twenty-one seconds of looper time passes the 20 s wait, so the timeout toast is the
		// latest one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals("短信登录超时，请使用账号登录", ShadowToast.getTextOfLatestToast());
		until(() -> shown(screen) instanceof SnailLoginFragment);
		// Neither failure reached the game: no login line was heard.
		assertNull(game.last("login"));
	}

	@Test
	public void passwordLoginImportsTheBillingAccountsAndLogsInWithTheCachedPassword() throws Exception {
		// The server holds the account with the uppercase MD5 of its password, the form md5
		// produces.
		String aid = AccountRoutes.addAccount("billy01", md5("pass5678"));
		com.cyrorel.data.AccountManager.initAccountManager(app);
		// Accounts saved by the billing AccountManager are what the login screen imports; each is
		// saved with its plain password.
		com.snail.billing.util.AccountManager.putAccount("billy02", "other999", "1");
		com.snail.billing.util.AccountManager.putAccount("billy01", "pass5678", "1");
		SnailMainActivity screen = launch();
		click(screen, "common_login_btn");
		click(screen, "login_button");
		assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, "account_input", "billy01");
		// Typing a saved account fills the password field with the first 8 characters of the
		// password's MD5, not with the password itself.
		assertEquals(md5("pass5678").substring(0, 8), text(screen, "password_input"));
		// A typed wrong password replaces the filled one and is refused by the server.
		type(screen, "password_input", "wrong123");
		click(screen, "login_button");
		until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// the drop-down lists the imported accounts: delete one, pick the other
		assertEquals(View.VISIBLE, GameTests.view(screen, "show_more_account").getVisibility());
		click(screen, "show_more_account");
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Both imported accounts are listed, with billy02 in row 0.
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("billy02", ((TextView) child(row, "snail_account_list_text")).getText().toString());
		// Deleting row 0 leaves only billy01, so the pick at position 0 below selects it.
		child(row, "snail_account_list_delete").performClick();
		assertEquals(1, list.getCount());
		// The field is emptied so that the pick, not leftover text, is what fills it.
		type(screen, "account_input", "");
		list.performItemClick(null, 0, 0);
		assertEquals("billy01", text(screen, "account_input"));
		// The picked account logs in even though wrong123 was typed earlier, so the pick set the
		// cached password again.
		click(screen, "login_button");
		assertTrue(loggedIn().startsWith("login 2 " + aid + " "));
	}

	@Test
	public void termsPageLoadsThenRegisterChecksItsFieldsAndTheNewAccountLogsIn() throws Exception {
		SnailMainActivity screen = launch();
		click(screen, "terms_text");
		WebView terms = (WebView) GameTests.view(screen, "protocol_web");
		// The WebView loads PlatformRoutes.TERMS_PAGE, and fetching it directly shows that the
		// route serves the agreement text.
		assertEquals(PlatformRoutes.TERMS_PAGE, shadowOf(terms).getLastLoadedUrl());
		assertTrue(http(PlatformRoutes.TERMS_PAGE, null).contains("用户协议"));
		click(screen, "back_btn");
		click(screen, "common_login_btn");
		click(screen, "register_button");

		// Each row holds the account, the password, the repeat and the toast that refuses them: an
		// empty account, an account under 6 characters, a mismatched repeat, and a password with
		// no digit.
		String[][] refused = { { "", "abc12345", "abc12345", "账号不能为空！" },
				{ "abc", "abc12345", "abc12345", "账号长度不能少于6位" },
				{ "player9", "abc12345", "abc12346", "两次输入的密码不一致" },
				{ "player9", "abcdefgh", "abcdefgh", "密码长度为8-16位，必须包含数字和字母" } };
		for (String[] form : refused) {
			register(screen, form[0], form[1], form[2]);
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// A valid form registers player9, and the game hears the aid the server assigned to it.
		register(screen, "player9", "abc12345", "abc12345");
		assertTrue(loggedIn().startsWith("login 2 " + AccountRoutes.aidOf("player9") + " "));
	}

	@Test
	public void storeAccountLogsInByItsUuidOrItsPasswordAndRefusesMissingData() throws Exception {
		String aid = AccountRoutes.addAccount("storeuser1", md5("store123"));
		String other = AccountRoutes.addAccount("storeuser2", md5("store456"));
		Bundle bundle = new Bundle();
		bundle.putString("alias", "商店玩家");
		// With o_k true, a_i set and no ca_u, the tap is refused with the toast checked below.
		bundle.putBoolean("o_k", true);
		bundle.putString("a_i", aid);
		SnailMainActivity screen = storeLogin(bundle);
		assertEquals("免商店账号:商店玩家", text(screen, "text_storeaccount"));
		click(screen, "btn_storelogin");
		assertEquals("数据有误，请使用其他登录方式！", ShadowToast.getTextOfLatestToast());

		// ca_u takes the uuid that storeSignIn issues for aid on the server, which completes the
		// stored-login path.
		bundle.putString("ca_u", AccountRoutes.storeSignIn(aid));
		click(storeLogin(bundle), "btn_storelogin");
		assertTrue(loggedIn().startsWith("login 2 " + aid + " "));

		// the password form: the stored flag follows the bundle, so the uuid of the login above stays unused
		bundle.putBoolean("o_k", false);
		// p_n and n_n_u give the account name and the uppercase MD5 of its password.
		bundle.putString("p_n", "storeuser2");
		bundle.putString("n_n_u", md5("store456"));
		click(storeLogin(bundle), "btn_storelogin");
		assertTrue(loggedIn().startsWith("login 2 " + other + " "));
	}

	@Test
	public void passwordIsResetWithTheCodeThenTheNewPasswordLogsIn() throws Exception {
		String aid = AccountRoutes.addAccount("resetme1", md5("old12345"));
		SnailMainActivity screen = launch();
		click(screen, "common_login_btn");
		click(screen, "forgetpwd_button");
		click(screen, "snail_resetpwd_getcode");
		// Asking for a code with an empty account is refused by a toast.
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		type(screen, "snail_resetpwd_account", "resetme1");
		click(screen, "snail_resetpwd_getcode");
		// A sent request hides the button and shows a 130-second timer; two seconds of looper time
		// later it reads 128.
		assertEquals(View.GONE, GameTests.view(screen, "snail_resetpwd_getcode").getVisibility());
		assertEquals("130秒后再获取", text(screen, "snail_resetpwd_getcode_timer"));
		// Waits until the server has recorded a code, so the ticks checked below come after the
		// reply.
		until(() -> AccountRoutes.lastCode("resetme1") != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("128秒后再获取", text(screen, "snail_resetpwd_getcode_timer"));

		// The code the server stored for the account is typed in, then the new password twice.
		type(screen, "snail_resetpwd_checkcode", AccountRoutes.lastCode("resetme1"));
		type(screen, "snail_resetpwd_pwd", "new12345");
		type(screen, "snail_resetpwd_pwdagain", "new12345");
		click(screen, "snail_resetpwd_ok");
		until(() -> shown(screen) instanceof SnailLoginFragment);
		// After the reset the screen returns to SnailLoginFragment, where the new password logs
		// the account in.
		assertEquals("密码已经重置，请用新密码登录！", ShadowToast.getTextOfLatestToast());
		type(screen, "account_input", "resetme1");
		type(screen, "password_input", "new12345");
		click(screen, "login_button");
		assertTrue(loggedIn().startsWith("login 2 " + aid + " "));
	}

	@Test
	public void oneRoleLogsStraightInAndOfSeveralTheChosenPlayableOne() throws Exception {
		String one = AccountRoutes.addAccount("oneroler", md5("role1234"));
		String many = AccountRoutes.addAccount("manyroler", md5("role1234"));
		// setRoles gives an account n roles and returns their ids. With a single role, the game
		// hears that role's id in place of the aid.
		String role = PlatformRoutes.setRoles(one, 1)[0];
		String[] roles = PlatformRoutes.setRoles(many, 3);
		// Status "1" is refused as frozen and "2" as sold; roles[0] keeps its default status and
		// may log in.
		PlatformRoutes.setRoleStatus(roles[1], "1");
		PlatformRoutes.setRoleStatus(roles[2], "2");
		passwordLogin("oneroler", "role1234");
		assertTrue(loggedIn().startsWith("login 2 " + role + " "));

		SnailMainActivity screen = passwordLogin("manyroler", "role1234");
		until(() -> shown(screen) instanceof SnailChooseRoleFragment);
		LinearLayout tiles = (LinearLayout) GameTests.view(screen, "snail_horizontal_listview");
		assertEquals(3, tiles.getChildCount());
		String[] refusals = { "请选择一个角色进行登录！", "您的账号已冻结！", "您的账号已卖出！" };
		// At i=0 no tile is chosen yet; at i=1 and i=2 the frozen and the sold roles are chosen.
		// Each attempt's toast is checked against refusals[i].
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				tiles.getChildAt(i).performClick();
			}
			click(screen, "login_btn");
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
		}
		tiles.getChildAt(0).performClick();
		click(screen, "login_btn");
		assertTrue(loggedIn().startsWith("login 2 " + roles[0] + " "));

		// on a TV box the tiles take the row's height, once the row is laid out
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "OBOX-S1");
		SnailMainActivity box = passwordLogin("manyroler", "role1234");
		until(() -> shown(box) instanceof SnailChooseRoleFragment);
		LinearLayout row = (LinearLayout) GameTests.view(box, "snail_horizontal_listview");
		// Each tile's height is the row's height less 30 dp, as converted by GiftPackUtils.dpToPx.
		assertEquals(row.getHeight() - GiftPackUtils.dpToPx(30, app), row.getChildAt(0).getHeight());
	}

	@Test
	public void activationPageAnswersThePageAndClosingItFinishesTheLogin() throws Exception {
		String aid = AccountRoutes.addAccount("activeme", md5("act12345"));
		// The server marks the account as needing activation before it logs in.
		PlatformRoutes.requireActivation(aid);
		// funcConfigs is filled from a server reply, so the test waits for the "active" entry
		// before switching it on.
		until(() -> GameConfig.getInstance().funcConfigs.containsKey("active"));
		GameConfig.getInstance().funcConfigs.get("active").status = 1;
		// The finally block puts status back to 0, because GameConfig's instance is shared with
		// later tests.
		try {
			passwordLogin("activeme", "act12345");
			until(() -> ShadowDialog.getLatestDialog() instanceof SnailActivationDialog);
			SnailActivationDialog dialog = (SnailActivationDialog) ShadowDialog.getLatestDialog();
			WebView web = (WebView) dialog.findViewById(DeviceInfo2.getResId(app, "webview", "id"));
			assertEquals(PlatformRoutes.ACTIVATION_PAGE, shadowOf(web).getLastLoadedUrl());
			// The page's cookie carries the account's aid as nUserId.
			assertTrue(CookieManager.getInstance().getCookie(PlatformRoutes.ACTIVATION_PAGE).contains("nUserId=" + aid));

			// what the page's script does: send the login info, then close the page
			SnailActivationDialog.FreeStoreInterface page = (SnailActivationDialog.FreeStoreInterface) shadowOf(web)
					.getJavascriptInterface("FreeStoreInterface");
			assertTrue(http(PlatformRoutes.ACTIVATION_PAGE, null).contains("FreeStoreInterface.getLoginInfo()"));
			// Posting what getLoginInfo returns to the page's done route does what the page's
			// script would do; the server answers with code 0.
			assertTrue(http(PlatformRoutes.ACTIVATION_PAGE + "/done", page.getLoginInfo()).contains("\"code\":0"));
			// The login stays unreported while the page is open.
			assertNull(game.last("login"));
			// Closing the page through its interface is what lets the game hear the login.
			page.finish();
			assertTrue(loggedIn().startsWith("login 2 " + aid + " "));

			// activated: the next login goes straight in, with no page to close
			passwordLogin("activeme", "act12345");
			assertTrue(loggedIn().startsWith("login 2 " + aid + " "));
		} finally {
			GameConfig.getInstance().funcConfigs.get("active").status = 0;
		}
	}

	/** the game asks to log in: the launch screen with the terms accepted */
	private SnailMainActivity launch() throws Exception {
		// heard is cleared, so last("login") returns only this attempt's line.
		game.heard.clear();
		game.plugin.login(new Object[] { game.activity });
		SnailMainActivity screen = GameTests.next(game.activity);
		click(screen, "terms_checkbox");
		return screen;
	}

	/** the game asks to log in, and the store app's account screen stands for the launch screen */
	private SnailMainActivity storeLogin(Bundle bundle) throws Exception {
		game.heard.clear();
		game.plugin.login(new Object[] { game.activity });
		// The launch screen that login started is taken off the started-activity queue, so
		// GameTests.next returns the store screen started next.
		shadowOf(game.activity).getNextStartedActivity();
		SnailMainActivity.startStoreLoginFragment(game.activity, bundle);
		return GameTests.next(game.activity);
	}

	private SnailMainActivity passwordLogin(String account, String password) throws Exception {
		SnailMainActivity screen = launch();
		click(screen, "common_login_btn");
		type(screen, "account_input", account);
		type(screen, "password_input", password);
		click(screen, "login_button");
		return screen;
	}

	private static void register(Activity screen, String account, String password, String again) {
		type(screen, "account_input", account);
		type(screen, "password_input", password);
		type(screen, "repassword_input", again);
		click(screen, "register_button");
	}

	/** the SIM that the one-key login reads its IMSI from */
	private void simCard() {
		// READ_PHONE_STATE lets the IMSI be read, the subscriber id set here stands for the SIM,
		// and DeviceInfo2's cached manager is cleared so it reads this one.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		ReflectionHelpers.setStaticField(DeviceInfo2.class, "telephonyManager", null);
	}

	/** the registration SMS to the gateway: the server sees it from the mobile (null: never), then the system reports its sending */
	private void sms(String mobile, int sent) throws Exception {
		until(() -> sentSms() != null);
		ShadowSmsManager.TextSmsParams sms = sentSms();
		// The message must go to this gateway number, or the server would not match it.
		assertEquals("10690222", sms.getDestinationAddress());
		if (mobile != null) {
			// The server records the SMS text as coming from the mobile, which is what registers
			// it or finds its aid.
			AccountRoutes.smsArrived(sms.getText(), mobile, "1");
		}
		// Cleared so that a later send can be told apart from this one.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// The sent PendingIntent's intent is replayed as an ordered broadcast with the given
		// result code, as the system reports a send; RESULT_OK means sent and RESULT_CANCELED
		// means failed.
		app.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, sent, null, null);
	}

	private static ShadowSmsManager.TextSmsParams sentSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** what the game heard when the login ended */
	private String loggedIn() throws Exception {
		until(() -> game.last("login") != null);
		return game.last("login");
	}

	private static Fragment shown(SnailMainActivity screen) {
		// The fragment in the layout_show container is the page the screen currently shows.
		return screen.getSupportFragmentManager().findFragmentById(DeviceInfo2.getResId(screen, "layout_show", "id"));
	}

	private static void click(Activity screen, String id) {
		GameTests.view(screen, id).performClick();
		// Idling runs the main-looper work the click posted before the next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity screen, String id, String text) {
		((EditText) GameTests.view(screen, id)).setText(text);
	}

	private static String text(Activity screen, String id) {
		return ((TextView) GameTests.view(screen, id)).getText().toString();
	}

	private static View child(View parent, String id) {
		return parent.findViewById(DeviceInfo2.getResId(parent.getContext(), id, "id"));
	}

	private static String md5(String password) {
		// Passwords are kept as uppercase MD5 hex, so accounts are added and store forms filled in
		// this form.
		return Md5Utils.encrypt(password).toUpperCase();
	}

	/** a page of the stand-in; with a form body, posted */
	private static String http(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// With a form body, doOutput makes the connection send a POST; otherwise it sends a GET.
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(StandInServer.readAll(in), "UTF-8");
		}
	}

	/** runs the main looper, its clock 100 ms a turn (the screens' delayed steps), until the condition holds */
	private static void until(Callable<Boolean> condition) throws Exception {
		// BillingTests.until repeats the lambda until it returns true; each turn first idles 100
		// ms, so posted delays elapse.
		BillingTests.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}
}
