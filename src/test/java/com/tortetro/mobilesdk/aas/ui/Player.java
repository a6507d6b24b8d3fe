/*
 * Sets up one logged-in game for the UI tests of this package and installs the security and notice
 * routes. press opens the float view's menu with a touch and clicks a button in the newest popup.
 * userCentre builds on press and waits until the centre's scroll view is shown. The static helpers
 * find, read, type into and click views of any activity by resource name.
 */
package com.tortetro.mobilesdk.aas.ui;

import static com.snail.billing.BillingTests.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetro.mobilesdk.views.FloatView;
import com.tortetro.sdk.GameTests;
import com.tortetro.sdk.LoginTest;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.NoticeRoutes;
import standin.SecurityRoutes;

/** A game after its one-key login, and a player who taps through the float view and the SDK's screens. */
final class Player {

	/** the float view's menu buttons (FloatView.ButtonIds) */
	static final int ACCOUNT = 1862270978, CONTACT = 1862270980, TRADE = 1862270983, NOTICES = 1862270984;

	final GameTests game;
	/**
	 * Field initializers run before the constructor body, so this getInstance call happens before
	 * the game is set up and logged in.
	 */
	final LoginDispatcher session = LoginDispatcher.getInstance();

	Player() throws Exception {
		game = new GameTests().init().login();
		SecurityRoutes.install();
		NoticeRoutes.install();
	}

	/** taps the float view, then a button of its menu */
	void press(int button) {
		FloatView floatView = LoginTest.floatView(game.activity);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and then an up at (5, 5) make a tap that opens the float view's menu popup.
			floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		}
		// The button is searched for in the latest popup window the application's shadow recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** the user centre, once its balance came */
	SnailMainActivity userCentre() throws Exception {
		press(ACCOUNT);
		SnailMainActivity userCentre = GameTests.next(game.activity);
		// The user centre counts as ready only once its scroll view is shown, not when the
		// activity starts.
		until(() -> shown(userCentre, "usercenter_scrollview"));
		return userCentre;
	}

	/** taps a row or button (toasts shown before are forgotten); its fragment is shown */
	static void click(Activity screen, String id) {
		// Resetting first means a later toast check sees only what this click caused.
		ShadowToast.reset();
		view(screen, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View view(Activity screen, String id) {
		return GameTests.view(screen, id);
	}

	static boolean shown(Activity screen, String id) {
		View view = view(screen, id);
		// Returns false when the view is missing, or when it or one of its parents isn't visible.
		return view != null && view.isShown();
	}

	static String text(Activity screen, String id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	static void type(Activity screen, String id, String text) {
		((EditText) view(screen, id)).setText(text);
	}

	static void untilToast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
