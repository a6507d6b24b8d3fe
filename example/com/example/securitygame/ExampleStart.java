package com.example.securitygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BillingRoutes;
import standin.PayRoutes;
import standin.StandInServer;

/**
 * The start: runs the example game under Robolectric against the stand-in server
 * (mvn -B -q test -Dtest=ExampleStart). It plays the system's part: it shows each screen that the
 * SDK starts, and the player leaves each one with the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		BillingRoutes.install();
		PayRoutes.install();
		Activity current = Robolectric.buildActivity(ExampleGame.class).setup().get();
		Activity game = current;
		long shown = 0;
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& ExampleGame.heard.size() < 4;) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				shown = System.currentTimeMillis();
				System.out.println("[system] shows " + current.getClass().getSimpleName());
			} else if (current != game && System.currentTimeMillis() - shown > 1000) {
				System.out.println("[player] presses back on " + current.getClass().getSimpleName());
				current.onBackPressed();
				current = game;
			}
		}
	}
}
