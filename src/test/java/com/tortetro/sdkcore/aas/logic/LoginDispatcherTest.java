/*
 * Drives LoginDispatcher and SdkServerUtil directly, as the login screens do, against
 * StandInServer's account and platform routes. setUp clears the LoginDispatcher and
 * ProxyRecordCache singletons so each test gets a fresh dispatcher. It then sets the config's
 * context, app id and key, and installs a listener that records each event as a text line. await
 * waits for one such line and removes it, so each expected event is used once and a repeat has to
 * be heard again. The SMS paths use the shadow SmsManager: the sent text is told to AccountRoutes
 * as coming from a mobile, then the sent-intent is broadcast with a chosen result code.
 */
package com.tortetro.sdkcore.aas.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;

import com.snail.snailproxysdk.ProxyRecordCache;
import com.tortetro.sdkcore.aas.model.AasTableCache;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.open.BindCallbackListener;
import com.tortetro.sdkcore.open.RoleIdentityListener;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdkcore.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AccountRoutes;
import standin.PlatformRoutes;
import standin.StandInServer;

/**
 * The account server and platform logins as the login screens start them: password, random and
 * ordinary register, one-key by SMS, password reset, and the app check at init.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDispatcherTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/** what the login listener heard: "forwardTo", "end code" or "end flag code" */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private LoginDispatcher logic;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		AccountRoutes.install();
		PlatformRoutes.install();
		// External storage is put in the mounted state for any code here that checks it before
		// use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameConfig.getInstance().setContext(app);
		GameConfig.getInstance().setAppId(2001);
		GameConfig.getInstance().setAppKey(PlatformRoutes.APP_KEY);
		// The static singletons are cleared so getInstance builds new ones without an earlier
		// test's session or records.
		LoginDispatcher.instance = null;
		ProxyRecordCache.instance = null;
		logic = LoginDispatcher.getInstance();
		logic.setLoginListener(new LoginCallbackListener() {
			public void end(int code) {
				heard.add("end " + code);
			}

			public void end(int flag, int code) {
				heard.add("end " + flag + " " + code);
			}

			public void forwardTo() {
				heard.add("forwardTo");
			}
		});
	}

	@Test
	public void passwordLoginGoesOnToThePlatformAndTheRoles() throws Exception {
		// The password goes to the account server as an upper-case MD5 hex string, the same form
		// the account is stored with.
		String hash = Md5Utils.encrypt("secret1").toUpperCase();
		String aid = AccountRoutes.addAccount("player1", hash);
		// The platform is given two roles for this account, which the login loads into the role
		// table (length 2 below).
		PlatformRoutes.setRoles(aid, 2);

		// The third argument true asks to remember, as isRememberFlag shows.
		logic.generalLogin("player1", hash, true);
		await("forwardTo");
		assertEquals(aid, logic.getUdid());
		assertTrue(AccountRoutes.isSession(aid, logic.getSessionId()));
		assertEquals(2, AasTableCache.getInstance().getTable().length);
		assertEquals(hash, logic.getCachedValue("player1"));
		assertEquals("player1", logic.getLoginAccount());
		assertTrue(logic.isRememberFlag());
		// The default true means this passes only if the password login actually stored false
		// under "o_k".
		assertFalse(PrefsStore.read(app, "o_k", true));

		// A one-element array lets the anonymous callback hand its result to the until lambda. A
		// failure code is kept as text, so the wait still ends and the assert shows it.
		final String[][] role = new String[1][];
		String roleId = AasTableCache.getInstance().getTable()[1].get("nRoleUserId");
		SdkServerUtil.getRoleIdentity(roleId, new RoleIdentityListener() {
			public void result(int code, String[] info) {
				role[0] = code == 0 ? info : new String[] { "code " + code };
			}
		});
		until(() -> role[0] != null);
		assertEquals(roleId, role[0][0]);
		// no roles any more: the role list answer has none, and the login goes on
		PlatformRoutes.setRoles(aid, 0);
		// With zero roles, the role list answer has none and the listener still gets forwardTo.
		SdkServerUtil.getRoleData(app, logic.loginListener);
		await("forwardTo");
		// the platform's login, roles and identity carry the session over TLS
		for (String call : new String[] { "login", "user/role", "user/role/identity" }) {
			// StandInServer's cleartext holds URLs that came over plain HTTP, so none of the three
			// platform calls may appear in it.
			assertFalse(call, StandInServer.cleartext.contains("api.app1.example/store/platform/sdk/" + call));
		}

		// the account server refuses a wrong password and an unknown account
		logic.generalLogin("player1", Md5Utils.encrypt("wrong").toUpperCase(), false);
		// The same account with a wrong hash ends with flag 0 and code -14. An unknown account
		// ends with -11.
		await("end 0 -14");
		logic.generalLogin("nobody", hash, false);
		await("end 0 -11");
	}

	@Test
	public void registeredAccountsLogIn() throws Exception {
		SdkServerUtil.randomRegister(app, logic.loginListener);
		await("forwardTo");
		String passport = logic.getLoginAccount();
		assertTrue(passport.startsWith("snail"));
		assertEquals(passport, logic.getCachedRecords().get(0).title);
		// After a random register, the dispatcher's udid and its RA user id are the same.
		assertEquals(logic.getUdid(), logic.getRaUserId());
		// the device id sent is none of the stand-ins that the system gives every app for the serial and the MAC
		String device = PrefsStore.read(app, "u_d_s", "");
		assertFalse(device, device.equals(Build.UNKNOWN) || device.equals("02:00:00:00:00:00"));

		logic.generalRegister("newplayer", "pass1234");
		await("forwardTo");
		assertEquals(AccountRoutes.aidOf("newplayer"), logic.getAid());
		logic.generalRegister("newplayer", "pass1234");
		// Registering the same name a second time ends with flag 1 and code -18.
		await("end 1 -18");
	}

	@Test
	public void smsLoginRegistersAnUnknownMobileThenLogsItIn() throws Exception {
		sendSms("13800138000");
		await("forwardTo");
		String aid = AccountRoutes.aidOf("13800138000");
		assertNotNull(aid);
		assertEquals(aid, logic.getUdid());
		assertEquals("13800138000", logic.getPhoneNumber());
		// The default false means this passes only if the SMS login actually stored true under
		// "o_k".
		assertTrue(logic.isFastLogin() && PrefsStore.read(app, "o_k", false));

		// the same mobile again: the poll gives its aid, which logs in
		sendSms("13800138000");
		await("forwardTo");
		assertEquals(aid, logic.getUdid());
		// and the next start logs in with the stored phone, aid and uuid
		logic.imsiLogin(logic.getPhoneNumber(), logic.getFastLoginAid(), logic.getUUID());
		await("forwardTo");
	}

	@Test
	public void smsLoginEndsWhenTheSmsFailsOrTheServerNeverSeesIt() throws Exception {
		logic.loginByImsi("460001234567890");
		// If the system reports the SMS as cancelled, the login ends at once with -4.
		sentBroadcast(Activity.RESULT_CANCELED);
		await("end -4");

		logic.loginByImsi("460001234567890");
		sentBroadcast(Activity.RESULT_OK);
		// Sent, but the server was never told of it, so the poll gives up with -15.
		await("end -15");
		// the poll has stopped: nothing more is heard
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.toString(), heard.isEmpty());
	}

	@Test
	public void passwordIsResetWithTheSmsCode() throws Exception {
		AccountRoutes.addAccount("player2", Md5Utils.encrypt("old12345").toUpperCase());
		final List<Integer> results = new CopyOnWriteArrayList<Integer>();
		// results::add serves as the listener, so each answer is appended in order.
		logic.startPasswordReset("player2", results::add);
		until(() -> results.size() == 1);
		logic.resetPassword("player2", "wrong", "new12345", results::add);
		until(() -> results.size() == 2);
		logic.resetPassword("player2", AccountRoutes.lastCode("player2"), "new12345", results::add);
		until(() -> results.size() == 3);
		logic.sendResetPwdCode("nobody", results::add);
		until(() -> results.size() == 4);
		// In order: start the reset 0, wrong code -1, right code 0, unknown account -1.
		assertEquals("[0, -1, 0, -1]", results.toString());

		logic.generalLogin("player2", Md5Utils.encrypt("new12345").toUpperCase(), false);
		await("forwardTo");
	}

	@Test
	public void userCentreCallsGoWithTheSignedInSession() throws Exception {
		String hash = Md5Utils.encrypt("secret3").toUpperCase();
		AccountRoutes.addAccount("player3", hash);
		logic.generalLogin("player3", hash, false);
		await("forwardTo");

		// Goes with the session of the login above. A wrong old hash ends with -14.
		logic.changePassword(Md5Utils.encrypt("wrong").toUpperCase(), hash);
		await("end -14");
		logic.changePassword(hash, Md5Utils.encrypt("secret4").toUpperCase());
		await("forwardTo");

		final List<String> bind = new CopyOnWriteArrayList<String>();
		BindCallbackListener listener = new BindCallbackListener() {
			public void onResult(int code) {
				bind.add("" + code);
			}

			public void onResult(int code, String number) {
				bind.add(code + " " + number);
			}
		};
		logic.fetchBindMobileNum(listener);
		until(() -> bind.size() == 1);
		logic.getMobileCode("13900139000", listener);
		until(() -> bind.size() == 2);
		logic.bindMobile("13900139000", AccountRoutes.lastCode("13900139000"), listener);
		until(() -> bind.size() == 3);
		logic.fetchBindMobileNum(listener);
		until(() -> bind.size() == 4);
		// The first fetch answers code 3 with an empty number, so its line is "3 " with a space.
		// Getting the code and binding then give 4 and 4, and the last fetch gives 2 with the
		// bound number.
		assertEquals("[3 , 4, 4, 2 13900139000]", bind.toString());

		final int[] balance = { -99 };
		// -99 marks "no answer yet"; the callback overwrites it with the real code.
		logic.queryBalance(null, (code, snailCoin, renminbi) -> balance[0] = code);
		until(() -> balance[0] != -99);
		assertEquals(0, balance[0]);
	}

	@Test
	public void appCheckAtInitSetsTheInitState() throws Exception {
		GameConfig.getInstance().setAppKey("unknown-key");
		SdkServerUtil.verifyAppInfo(app);
		// With a key the server does not know, INIT_STATE is -1.
		assertEquals(-1, SdkServerUtil.INIT_STATE);

		GameConfig.getInstance().setAppKey(PlatformRoutes.APP_KEY);
		logic.saveUdid("70001");
		logic.saveSessionId("expired");
		// With the right key and a stored udid and an expired session id, INIT_STATE is 1, and the
		// dispatcher no longer has complete login info.
		SdkServerUtil.verifyAppInfo(app);
		assertEquals(1, SdkServerUtil.INIT_STATE);
		assertFalse(logic.hasCompleteLoginInfo());
	}

	/** The one-key login up to the server seeing the SMS from that mobile and the SMS being sent. */
	private void sendSms(String mobile) throws Exception {
		logic.loginByImsi("460001234567890");
		until(() -> sms() != null);
		// The one-key login sends its SMS to the dispatcher's SMS_GATEWAY.
		assertEquals(LoginDispatcher.SMS_GATEWAY, sms().getDestinationAddress());
		AccountRoutes.smsArrived(sms().getText(), mobile, "1");
		sentBroadcast(Activity.RESULT_OK);
	}

	private ShadowSmsManager.TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The system's answer to the sent SMS, as the sent-intent's broadcast. */
	private void sentBroadcast(int resultCode) throws Exception {
		until(() -> sms() != null);
		Intent sent = shadowOf(sms().getSentIntent()).getSavedIntent();
		// Cleared so that the next wait on sms() sees only a message sent after this one.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// The ordered broadcast starts with resultCode, so the dispatcher's receiver reads it as
		// the system's send result.
		app.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
	}

	private void await(String event) throws Exception {
		// remove is true only when the event is present and takes out one copy, so the wait ends
		// on the first match.
		until(() -> heard.remove(event));
	}

	/** Runs the main looper (its clock 100 ms a turn) until the condition holds. */
	private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// At most 300 turns: 30 seconds of looper time and at least 6 seconds of real sleep, then
		// the test fails.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}
}
