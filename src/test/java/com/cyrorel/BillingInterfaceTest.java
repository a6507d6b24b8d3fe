/*
 * Drives every BillingInterface call in a fixed order against the local security routes and checks
 * one field of each JSON answer. It then runs all the calls again with the routes down, to check
 * the shape of a failure. The order of CALLS matters: rows that call SecurityRoutes.lastCode read
 * codes that earlier send rows caused, and the phone and mail changes build on earlier steps. Each
 * answer arrives through a callback on the main thread, and call() waits for it by running the
 * looper.
 */
package com.cyrorel;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SecurityRoutes;
import standin.StandInServer;

/** Each of the 16 calls, in the order a player's user centre makes them, against the stand-in security centre. */
@RunWith(RobolectricTestRunner.class)
public class BillingInterfaceTest {

	/**
	 * Fixed identities are reused across rows so that each step acts on the account the earlier
	 * ones changed; OLD is the number that NEW replaces.
	 */
	private static final String AID = "70001", ACCOUNT = "player70001", OLD = "13800000001", NEW = "13800000002";
	private static final String MAIL = "p1@mail.example", MAIL2 = "p2@mail.example";

	/**
	 * The lambdas in CALLS are evaluated only when run, so each lastCode lookup sees the code that
	 * the row before it caused.
	 */
	private interface Call {
		void run(Context c, BillingInterface.Callback cb);
	}

	/** the call, then the field of its answer and the value that field must have */
	private static final Object[][] CALLS = {
		{ (Call) (c, cb) -> BillingInterface.queryUserInfo(c, cb, AID), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.epsQuery(c, cb, ACCOUNT), "eps", "1" },
		{ (Call) (c, cb) -> BillingInterface.epsAuth(c, cb, ACCOUNT, "张三", "11010519491231002X"), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.bindMobileChangeSendOld(c, cb, OLD), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.bindMobileChangeCheckCode(c, cb, OLD, SecurityRoutes.lastCode(OLD)), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.bindMobileChangeSendNew(c, cb, NEW), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.bindMobileChange(c, cb, AID, NEW, SecurityRoutes.lastCode(NEW)), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.mobileUpdatePass(c, cb, ACCOUNT, NEW, SecurityRoutes.lastCode(NEW), "pw1", "pw1"), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.bindEmailSend(c, cb, "sso-1", "uuid-1", AID, "36", MAIL, ACCOUNT), "sessionId", "sso-1" },
		{ (Call) (c, cb) -> BillingInterface.bindEmail(c, cb, "sso-1", "uuid-1", AID, "36", MAIL, ACCOUNT, SecurityRoutes.lastCode(MAIL)), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.forgetPwdQueryEmail(c, cb, ACCOUNT), "email", MAIL },
		{ (Call) (c, cb) -> BillingInterface.bindEmailChangeSendOld(c, cb, ACCOUNT), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.bindEmailChangeCheckCode(c, cb, ACCOUNT, SecurityRoutes.lastCode(MAIL)), "code", "1" },
		{ (Call) (c, cb) -> BillingInterface.bindEmailChangeSendNew(c, cb, ACCOUNT, MAIL2), "msgcode", "1" },
		{ (Call) (c, cb) -> BillingInterface.bindEmailChange(c, cb, ACCOUNT, MAIL2, SecurityRoutes.lastCode(MAIL2)), "code", "1" },
		{ (Call) (c, cb) -> BillingInterface.useCard(c, cb, AID, "C-70001", "card-pwd", "1", "exchange", ""), "msgcode", "1" },
	};

	/**
	 * Written by the callback and read after waiting. Slot 0 stays null until an answer arrives,
	 * which is what call() waits on.
	 */
	private final Object[] answer = new Object[3];

	@Before
	public void standIn() throws Exception {
		StandInServer.start();
		SecurityRoutes.install();
		// Registers the user that every row acts on.
		SecurityRoutes.addUser(AID, ACCOUNT);
	}

	@After
	public void up() {
		// Clears the down flag that the failure test sets, so it cannot carry into a later test.
		SecurityRoutes.setDown(false);
	}

	/** (ok, body, error) of one call, heard on the main thread */
	private Object[] call(Call call) throws Exception {
		// Cleared so that the previous call's answer is not taken as this one's.
		answer[0] = null;
		call.run(RuntimeEnvironment.getApplication(), (ok, data, error) -> {
			// The callback must run on the main looper's thread.
			assertTrue(Thread.currentThread() == RuntimeEnvironment.getApplication().getMainLooper().getThread());
			answer[0] = ok;
			answer[1] = data;
			answer[2] = error;
		});
		// Polls through BillingTests.until, idling the looper each round, until the callback has
		// filled the slot.
		until(() -> answer[0] != null);
		return answer;
	}

	@Test
	public void everyCallHandsBackTheBodyOfItsAnswer() throws Exception {
		for (Object[] row : CALLS) {
			Object[] result = call((Call) row[0]);
			assertEquals(true, result[0]);
			assertNull(result[2]);
			// The whole body is used as the failure message. optString gives "" for a missing
			// field, so a row fails whenever its field is absent; for example, the bindEmailSend
			// row passes only when sessionId is "sso-1".
			assertEquals(String.valueOf(result[1]), row[2], new JSONObject((String) result[1]).optString((String) row[1]));
		}
		// the user centre reads the real-name check that epsAuth submitted
		String info = (String) call((Call) CALLS[0][0])[1];
		// queryUserInfo runs again after the loop, so its answer reflects every row above and not
		// just its own.
		assertEquals("2", new JSONObject(info).getJSONObject("info").getString("antiAddiction"));
	}

	@Test
	public void everyCallReportsAFailedRequest() throws Exception {
		// With the routes down, every row must fail the same way: ok is false, there is no body,
		// and there is an error object.
		SecurityRoutes.setDown(true);
		for (Object[] row : CALLS) {
			Object[] result = call((Call) row[0]);
			assertFalse((Boolean) result[0]);
			assertNull(result[1]);
			assertNotNull(result[2]);
		}
	}
}
