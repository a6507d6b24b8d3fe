/*
 * Shared helpers for the billing tests. game() starts the server and the billing routes and resets
 * production mode. open() builds the Billing activity from the intent the game fired. until()
 * polls a condition while draining the main looper.
 */
package com.snail.billing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.android.util.ResUtil;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import standin.BillingRoutes;
import standin.StandInServer;

/** What the billing tests share: the stand-in, a game activity, the Billing screen it starts, waiting. */
public final class BillingTests {

	/** Starts the stand-in and gives the game's activity, in production mode. */
	public static Activity game() throws Exception {
		StandInServer.start();
		BillingRoutes.install();
		// The sandbox flag is static, so it is reset here in case an earlier test left it on.
		BillingService.setSandBox(false);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The Billing activity that the game's last BillingService call started. */
	public static Billing open(Activity game) {
		Billing billing = Robolectric.buildActivity(Billing.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Idles once more so that work the activity posted during setup has run.
		shadowOf(Looper.getMainLooper()).idle();
		return billing;
	}

	public static View view(Activity activity, String id) {
		return activity.findViewById(ResUtil.getViewId(id));
	}

	/** Runs the main looper until the condition holds (the stand-in answers on other threads). */
	public static void until(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 25 ms, about five seconds. The looper is idled each round so that
		// callbacks posted from server threads get to run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("condition not met in time");
	}
}
