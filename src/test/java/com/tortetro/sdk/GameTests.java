/*
 * Test harness for the plug-in tests. It stands in for a game that uses the plug-in. The
 * constructor starts StandInServer, installs its routes, puts billing out of sandbox mode, empties
 * the role table and builds a plain Activity. init and login call the plug-in and return only once
 * the matching callback is heard, so they chain as new GameTests().init().login(). Each listener
 * method writes its callback as a text line into heard, which last searches newest first.
 */
package com.tortetro.sdk;

import static com.snail.billing.BillingTests.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.snail.billing.BillingService;
import com.tortetro.joinutil.SnailAnySDKListener;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.sdkcore.aas.model.AasTableCache;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AccountRoutes;
import standin.BillingRoutes;
import standin.GameStoreRoutes;
import standin.PlatformRoutes;
import standin.StandInServer;

/** The game of the plug-in tests: its activity, the callbacks it heard, the stand-in, waiting. */
public final class GameTests implements SnailAnySDKListener {

	/**
	 * Written by the SDK's callbacks while the test thread polls it through last.
	 */
	public final List<String> heard = new CopyOnWriteArrayList<String>();
	public final Activity activity;
	/**
	 * getInstance returns one shared plug-in, so its state carries over from test to test.
	 */
	public final CPlatformSupport plugin = CPlatformSupport.getInstance();

	public GameTests() throws Exception {
		StandInServer.start();
		PlatformRoutes.install();
		AccountRoutes.install();
		GameStoreRoutes.install();
		BillingRoutes.install();
		BillingService.setSandBox(false);
		// a fresh game process: no role table left by an earlier test's login
		AasTableCache.getInstance().clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** init as a game does (landscape, no debug mode), until the SDK answers */
	public GameTests init() throws Exception {
		// Cleared first, so the until below waits for this init's answer and not an earlier one.
		heard.clear();
		plugin.init(new Object[] { activity, 2001, "key", 0, false, this });
		until(() -> last("init") != null);
		return this;
	}

	/** login, then the one-key login on the launch screen, until the game hears the result */
	public GameTests login() throws Exception {
		heard.clear();
		plugin.login(new Object[] { activity });
		// The login call starts the launch screen as an activity, which next builds from that
		// intent.
		SnailMainActivity launch = next(activity);
		// The terms box is ticked before the one-key login button is clicked.
		view(launch, "terms_checkbox").performClick();
		view(launch, "onekey_login_btn").performClick();
		until(() -> last("login") != null);
		return this;
	}

	/** the SDK screen that the activity started last */
	public static SnailMainActivity next(Activity from) {
		SnailMainActivity screen = Robolectric
				.buildActivity(SnailMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		// The looper is run so the screen's posted setup has happened before the screen's views
		// are used.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	public static View view(Activity activity, String id) {
		// Ids are looked up by name at run time with DeviceInfo2.getResId, and that id is passed
		// to findViewById.
		return activity.findViewById(DeviceInfo2.getResId(activity, id, "id"));
	}

	/** the last callback heard whose text starts with the prefix */
	public String last(String prefix) {
		// Searches from the end, so a repeated callback gives its latest line. With no match it
		// returns null, which the until loops wait on.
		for (int i = heard.size() - 1; i >= 0; i--) {
			if (heard.get(i).startsWith(prefix)) {
				return heard.get(i);
			}
		}
		return null;
	}

	@Override
	public void onInitFinished(int ret) {
		heard.add("init " + ret);
	}

	@Override
	public void onLoginFinished(int ret, String uin, String session, String complete) {
		heard.add("login " + ret + " " + uin + " " + session + " " + complete);
	}

	@Override
	public void onPaymentCreateNoOrderCallback(String jsonString) {
		heard.add("order " + jsonString);
	}

	@Override
	public void onPayCallback(int ret, String msg) {
		// Only the code is recorded; the message is dropped.
		heard.add("pay " + ret);
	}

	@Override
	public void onSwitchAccountFinished(int ret, String msg) {
		// With an empty message, the line ends in a space after the code, as in "switch 100 ".
		heard.add("switch " + ret + " " + msg);
	}
}
