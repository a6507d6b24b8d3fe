/*
 * Holds shared setup and helpers for the pay tests. The constructor starts StandInServer with
 * PayRoutes, clears the DataCache singleton and the static finish listener, and builds a plain
 * game Activity, so each test class gets fresh state by holding a PayFlow field. gameCharge starts
 * the charge and follows the started intent into a GamePayment activity. The helpers screen,
 * await, awaitToast and alert then drive Robolectric's main looper by hand until the expected
 * fragment, toast or dialog appears.
 */
package com.snail.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.snail.pay.fragment.PayBaseFragmentActivity;
import com.snail.pay.fragment.game.GamePayment;
import com.snail.pay.listener.PaymentListener;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.util.AlertUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PayRoutes;
import standin.StandInServer;

/** What the pay tests share: a fresh charge against the stand-in server, as a game starts it. */
public class PayFlow {

	/** the codes the game's listener heard */
	public final List<Integer> results = new ArrayList<Integer>();

	/**
	 * Records every result code in call order. Tests compare the whole list, so an extra or
	 * missing callback fails them.
	 */
	public final PaymentListener.OnFinishListener listener = new PaymentListener.OnFinishListener() {
		@Override
		public void finishPayProcess(int resultCode) {
			results.add(resultCode);
		}
	};

	public final Activity game;

	public PayFlow() throws Exception {
		StandInServer.start();
		PayRoutes.install();
		// The captcha is off by default; a test turns it on with askCaptcha(true) before the order
		// that should need one.
		PayRoutes.askCaptcha(false);
		DataCache cache = DataCache.getInstance();
		// DataCache is a singleton shared across tests. The order, platform list and params an
		// earlier charge left behind are therefore reset before this one.
		cache.importParams = null;
		cache.paymentParams = new com.snail.pay.entry.PaymentParams();
		cache.order = null;
		cache.platforms = null;
		// The finish listener is set statically, so one registered by a previous test's SnailPay
		// call is cleared here.
		PaymentListener.setOnFinishListener(null);
		// a progress dialog of an earlier test belongs to a window that is gone
		ReflectionHelpers.setStaticField(AlertUtil.class, "progressDialog", null);
		// A bare Activity that plays the game. Its shadow records the activities SnailPay starts,
		// which next reads.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Every test charge uses game id 2001 and orientation 1. SnailPayTest changes the orientation
	 * to 0 for its landscape obox case.
	 */
	public static ChargeParams params(String account) {
		ChargeParams params = new ChargeParams();
		params.setAccount(account);
		params.setGameId("2001");
		params.setOrientation(1);
		return params;
	}

	/** SnailPay.gameCharge as a game calls it; the pay screen it starts. */
	public GamePayment gameCharge(ChargeParams params) {
		// Passes 222 and 9 as accessId and accessType. SnailPayTest shows that a 0 in either one
		// is refused with a toast.
		SnailPay.gameCharge(game, 222, 9, params, listener);
		return (GamePayment) next(game, GamePayment.class);
	}

	/** the activity that `from` started, created and shown */
	public static Activity next(final Activity from, Class<? extends Activity> type) {
		// Polls instead of peeking once, so an activity started from a later looper task is still
		// found.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the queue, so a second call to next waits
		// for a newer start.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper (and its clock) until the condition holds, for a few seconds at most. */
	public static void await(Callable<Boolean> condition) {
		try {
			// Runs at most 150 rounds. Each round advances the looper clock by 50 ms and sleeps 20
			// ms so that background threads can post their answers. That totals about 3 s of real
			// time and 7.5 s of looper time.
			for (int i = 0; i < 150 && !condition.call(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
			// The condition is checked once more after the loop so the last round counts. An
			// exception thrown by the condition also becomes an AssertionError.
			assertTrue("timed out", condition.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the screen of that type on top of the pay activity. */
	@SuppressWarnings("unchecked")
	public static <F extends Fragment> F screen(final PayBaseFragmentActivity activity, final Class<F> type) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(top(activity));
			}
		});
		// Lets work posted by the new fragment run for 300 ms of looper time before the test
		// touches its views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return (F) top(activity);
	}

	public static Fragment top(PayBaseFragmentActivity activity) {
		// Pay screens are fragments placed in android.R.id.custom, and the one found there is the
		// screen now shown.
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.custom);
	}

	public static void awaitToast(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static String alert() {
		// Idles first so a dialog posted by the last click is already shown. Returns null only
		// when no alert dialog has been shown at all.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		// Idles after the click so the handlers it posted have run before the next assertion.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
