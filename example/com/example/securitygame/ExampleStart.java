/*
 * Robolectric test that installs every route of the local server, fakes the device memory, builds
 * ExampleGame and then pumps the main looper in a polling loop, acting as both system and player
 * until the game's chain ends. Each queued activity intent is turned into a built activity; a
 * screen that finishes, or lingers for more than a second, hands control back to the game. After
 * the chain it waits for the statistics events, drives the voice listener by hand, prints what
 * reached Unity, and quits through the exit dialog.
 */
package com.example.securitygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.snail.statistics.SnailStatistics;
import com.taldelor.api.voichannel.ChannelInfo;
import com.tortetro.mobilesdk.aas.ui.BuyDialog;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountRoutes;
import standin.BillingRoutes;
import standin.GameStoreRoutes;
import standin.GiftRoutes;
import standin.NoticeRoutes;
import standin.PayRoutes;
import standin.PlatformRoutes;
import standin.PurchaseRoutes;
import standin.SecurityRoutes;
import standin.StandInServer;
import standin.StatisticsRoutes;

/**
 * The start: runs the example game under Robolectric against the stand-in server
 * (mvn -B -q test -Dtest=ExampleStart). It plays the system's part: it shows each screen that the
 * SDK starts. And the player's: one-key login on the launch screen, 确认支付 on the buy dialog, back
 * on every other screen, OK on the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

	@Test
	public void start() throws Exception {
		// The server and all routes are in place before buildActivity, because setup() runs
		// onCreate and with it platform init.
		StandInServer.start();
		PlatformRoutes.install();
		AccountRoutes.install();
		GameStoreRoutes.install();
		BillingRoutes.install();
		PayRoutes.install();
		StatisticsRoutes.install();
		SecurityRoutes.install();
		PurchaseRoutes.install();
		GiftRoutes.install();
		NoticeRoutes.install();
		// the device: its memory figures, which the booster shows
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4096 MB total and 1024 MB free: shifting left by 20 turns megabytes into bytes.
		memory.totalMem = 4096L << 20;
		memory.availMem = 1024L << 20;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		// setup() takes the game through create, start and resume, so init has already been called
		// by the next line.
		ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
		Activity current = game;
		long shown = 0;
		// The loop runs for at most two minutes; it stops early only when the last marker line is
		// in heard, control is back on the game and no activity start is still queued.
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end
				&& (!ExampleGame.heard.contains("Yandex sign-in page opened") || current != game
						|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);) {
			Thread.sleep(25);
			// Each pass sleeps 25 ms so background work can post its results, then idles the main
			// looper to run them.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// While the buy dialog is showing, its button is clicked on every pass; the button is
			// found by resource name through DeviceInfo2.
			if (dialog != null && dialog.isShowing() && dialog instanceof BuyDialog) {
				System.out.println("[player] keeps the vouchers ticked and taps 确认支付 on the buy dialog");
				dialog.findViewById(DeviceInfo2.getResId(dialog.getContext(), "buy_buy", "id")).performClick();
			}
			// getNextStartedActivity takes the intent off the queue, unlike
			// peekNextStartedActivity in the loop condition, so each started screen is built only
			// once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// The named class is built with the intent itself, so its extras (such as
				// BillingActivity's page and args) reach onCreate.
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				shown = System.currentTimeMillis();
				System.out.println("[system] shows " + current.getClass().getSimpleName());
				if (current instanceof SnailMainActivity) {
					System.out.println("[player] agrees to the terms and taps one-key login");
					// The terms box is ticked before the login button is pressed.
					click(current, "terms_checkbox");
					click(current, "onekey_login_btn");
				}
			} else if (current != game && current.isFinishing()) {
				current = game;
			} else if (current != game && !(current instanceof SnailMainActivity)
					&& System.currentTimeMillis() - shown > 1000) {
				System.out.println("[player] presses back on " + current.getClass().getSimpleName());
				current.onBackPressed();
				current = game;
			}
		}
		// the statistics server's view: the events that arrived once the region was known
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& StatisticsRoutes.arrived().size() < 2;) {
			// Waits up to 30 s more, until two statistics events have arrived.
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("[server] statistics: region " + SnailStatistics.mAddressId + ", "
				+ StatisticsRoutes.arrived().size() + " events arrived");
		// the voice engine's part: it reports to the listener that the game gave it
		game.voice.onJoinChannel(true);
		// The channel detail is reported after the join; each report ends up as one entry in
		// UnityPlayer.sent, printed below as object.method(argument).
		game.voice.onGetChannelDetail(new ChannelInfo("t1", "大厅"));
		for (String[] message : UnityPlayer.sent) {
			System.out.println("[unity] " + message[0] + "." + message[1] + "(" + message[2] + ")");
		}
		// quit calls logout and then exitGame; idling lets the exit dialog show before it is
		// fetched.
		game.quit();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("[player] answers OK to the exit dialog");
		// After the positive button is clicked and the looper idles, isFinishing shows whether the
		// game closed.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("[system] the game has " + (game.isFinishing() ? "finished" : "not finished"));
	}

	/**
	 * Looks up the view id by resource name through DeviceInfo2, then clicks that view.
	 */
	private static void click(Activity screen, String id) {
		screen.findViewById(DeviceInfo2.getResId(screen, id, "id")).performClick();
	}
}
