/*
 * Calls CPlatformSupport the way a game does, without a login, through the GameTests harness and
 * StandInServer's routes. It checks the init result and the loaded config, the order numbers that
 * createOrderNo reports in and out of debug mode, the exit dialog, and the crash reporting that
 * init sets up. Results arrive asynchronously, so each check waits with BillingTests.until. After
 * each test the default uncaught-exception handler is cleared, so one test's reporter is not in
 * place during the next.
 */
package com.tortetro.sdk;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.tortetro.mobilesdk.update.UpdateService;
import com.tortetro.sdkcore.entry.GameConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.BillingRoutes;
import standin.GameStoreRoutes;

/** The plug-in as a game calls it, without a login: init, order numbers, exit, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class CPlatformSupportTest {

	@After
	public void dropCrashReporter() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void initChecksTheManifestsAppAndLoadsTheFunctionConfig() throws Exception {
		GameTests game = new GameTests().init();
		// With the manifest's key, init answers 0. With another key (below), it answers 1.
		assertEquals("init 0", game.last("init"));
		GameConfig config = GameConfig.getInstance();
		assertEquals(2001, config.getAppId());
		// The function config loads after the init callback, so the test waits for it before
		// reading the pay switch.
		until(() -> config.funcConfigs != null && config.isPayEnabled());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, config.getScreenOrientation());
		// Init also starts UpdateService, seen as the next service the activity started.
		assertEquals(UpdateService.class.getName(),
				shadowOf(game.activity).getNextStartedService().getComponent().getClassName());

		// the manifest's key is the one the server knows: another one is refused
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The manifest metadata is changed in place in the package manager's package info, so the
		// next init reads the new APPKEY.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
				.applicationInfo.metaData.putString("APPKEY", "not-the-key");
		game.init();
		assertEquals("init 1", game.last("init"));
	}

	@Test
	public void createOrderNoReportsTheBillingOrderAndDebugModeUsesTheSandbox() throws Exception {
		GameTests game = new GameTests().init();
		game.plugin.createOrderNo(new Object[] { game.activity, "2001", "1", "1001", "g1" });
		until(() -> game.last("order") != null);
		// The callback line is "order " + JSON. Six characters, "order " with its space, are cut
		// to leave the order text.
		String order = game.last("order").substring(6);
		assertTrue(order.startsWith("008-"));
		assertEquals("imprest.example", BillingRoutes.hostOf(order));

		// The debugMode extra switches billing to the sandbox host. The GameTests constructor sets
		// the sandbox back off for the next test.
		game.plugin.onNewIntent(new Object[] { new Intent().putExtra("debugMode", true) });
		// Cleared, so last("order") stays null until this second order arrives instead of
		// returning the first.
		game.heard.clear();
		game.plugin.createOrderNo(new Object[] { game.activity, "2001", "1", "1001", "g1" });
		until(() -> game.last("order") != null);
		assertEquals("payment.sandbox.example", BillingRoutes.hostOf(game.last("order").substring(6)));
	}

	@Test
	public void exitGameAsksThenFinishesTheGame() throws Exception {
		// No init here: the exit dialog is shown on a game that never called init.
		GameTests game = new GameTests();
		game.plugin.exitGame(new Object[] { game.activity });
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出游戏", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> game.activity.isFinishing());
	}

	@Test
	public void aCrashIsReportedThenHandedToThePreviousHandler() throws Exception {
		List<Throwable> handed = new CopyOnWriteArrayList<Throwable>();
		// Installed before init, so the crash reporter that init sets up finds this handler as the
		// previous one to hand crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
		new GameTests().init();
		// Reports from earlier inits in the same process are dropped, so get(0) below is this
		// crash.
		GameStoreRoutes.crashReports().clear();

		// The % and & in the message check that it reaches the report's text unchanged.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("loaded 100% & saved");
		});
		crashing.start();
		// Joining waits for the handlers to run on the dying thread. Both asserts below read their
		// results right after, so the report must already be recorded by then.
		crashing.join();
		assertEquals("loaded 100% & saved", handed.get(0).getMessage());
		JSONObject report = GameStoreRoutes.crashReports().get(0);
		assertEquals(2001, report.getInt("AppId"));
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), report.getString("AppPackage"));
		assertTrue(report.getString("CrashDetails").contains("IllegalStateException: loaded 100% & saved"));
	}
}
