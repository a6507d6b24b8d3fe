/*
 * Calls the plug-in the way a game does around a login, through GameTests and StandInServer's
 * routes. It covers the one-key login's callback, the float view following the game's lifecycle,
 * logout and switch account in the plug-in and in the user centre, and the statistics uploads.
 * floatView finds the SDK's float view among the views the shadow window manager holds, and
 * FloatViewTest uses it too. upload picks one recorded upload by a key it carries.
 */
package com.tortetro.sdk;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.views.FloatView;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Map;

import standin.AccountRoutes;
import standin.GameStoreRoutes;

/** The plug-in as a game calls it around a login: login, float view, logout, statistics uploads. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void dropCrashReporter() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void oneKeyLoginReportsTheRoleSessionAndTheFloatViewFollowsTheGame() throws Exception {
		GameTests game = new GameTests().init().login();
		LoginDispatcher session = LoginDispatcher.getInstance();
		String uin = session.getRaUserId(), token = session.getRosToken();
		assertFalse(uin.isEmpty() || token.isEmpty());
		// The complete string is built from the session's values: "#cjg_gmid" + token + "," + uin.
		// So with token T and uin U the line reads "login 2 U T #cjg_gmidT,U".
		assertEquals("login 2 " + uin + " " + token + " #cjg_gmid" + token + "," + uin, game.last("login"));

		FloatView floatView = floatView(game.activity);
		assertEquals(View.VISIBLE, floatView.getVisibility());
		// The plug-in's onPause and onResume hide and show the float view with the game.
		game.plugin.onPause();
		assertEquals(View.GONE, floatView.getVisibility());
		game.plugin.onResume();
		assertEquals(View.VISIBLE, floatView.getVisibility());
		game.plugin.onDestroy();
		// After onDestroy the view is detached, so floatView would no longer find it.
		assertFalse(floatView.isAttachedToWindow());
	}

	@Test
	public void backOnTheLaunchScreenCancelsTheLogin() throws Exception {
		GameTests game = new GameTests().init();
		game.plugin.login(new Object[] { game.activity });
		GameTests.next(game.activity).onBackPressed();
		until(() -> game.last("login") != null);
		// Pressing back on the launch screen ends the login with result 0.
		assertTrue(game.last("login").startsWith("login 0 "));
	}

	@Test
	public void logoutAndSwitchAccountEndTheSessionAndTheUserCentresLogoutReachesTheGame() throws Exception {
		GameTests game = new GameTests().init().login();
		LoginDispatcher session = LoginDispatcher.getInstance();
		// Read before logout, which empties the session's values.
		String aid = session.getUdid(), sid = session.getSessionId();
		game.plugin.logout(new Object[] { game.activity });
		assertTrue(session.getSessionId().isEmpty() && session.getRosToken().isEmpty());
		// The server-side end of the session is checked by waiting, since it is seen only after a
		// wait.
		until(() -> !AccountRoutes.isSession(aid, sid));
		// A fresh login is needed before switchAccount, since logout has already cleared the
		// session.
		game.login();
		game.plugin.switchAccount();
		assertTrue(session.getSessionId().isEmpty() && session.getRaUserId().isEmpty());

		// the player: float view → account → the user centre's logout button → OK
		game.login();
		FloatView floatView = floatView(game.activity);
		// A down and an up at (5, 5) make a tap, which opens the float view's menu.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		}
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(1862270978).performClick();
		SnailMainActivity userCentre = GameTests.next(game.activity);
		GameTests.view(userCentre, "snail_user_center_logout").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> game.last("switch") != null);
		assertEquals("switch 100 ", game.last("switch"));
		// Confirming the user centre's logout both closes that screen and empties the session.
		assertTrue(userCentre.isFinishing() && session.getSessionId().isEmpty());
	}

	@Test
	public void statisticsReachTheServerSignedAndABadServerIdIsHandledAsEachCallDoes() throws Exception {
		GameTests game = new GameTests().init().login();
		Activity activity = game.activity;
		// Uploads recorded during login are dropped, so only these six calls count.
		GameStoreRoutes.tasks().clear();
		// submitLogin uploads nothing of its own. Its role name shows up as sRoleName in the level
		// upload below.
		game.plugin.submitLogin(new Object[] { null, "勇者" });
		game.plugin.roleLevelUp(new Object[] { activity, 12, "一区", "3" });
		game.plugin.roleSubmitTask(new Object[] { activity, 7, "新手任务", "", "一区" });
		game.plugin.costSubmit(new Object[] { activity, 600, "3", "一区" });
		game.plugin.refreshRank(new Object[] { activity, 5, "3", "一区" });
		game.plugin.friendNum(new Object[] { activity, 9, "x", "一区" });
		// Six calls make four uploads: level, task, cost and rank. friendNum's server id "x" is
		// not a number, so it only logs.
		until(() -> GameStoreRoutes.tasks().size() == 4);
		Map<String, String> level = upload("iGameLevel"), task = upload("iTaskID");
		assertEquals("12/勇者/3/" + LoginDispatcher.getInstance().getUdid(),
				level.get("iGameLevel") + "/" + level.get("sRoleName") + "/" + level.get("iServerId") + "/" + level.get("nUserId"));
		// The task call was given "" as its server id, and the upload carries 0.
		assertEquals("7/新手任务/0", task.get("iTaskID") + "/" + task.get("sTaskName") + "/" + task.get("iServerId"));
		assertEquals("600/5", upload("iCost").get("iCost") + "/" + upload("iRank").get("iRank"));
		assertEquals(null, upload("iFriends"));

		// roleLevelUp and refreshRank take no bad server id; friendNum (above) only logged it
		assertThrows(NumberFormatException.class, () -> game.plugin.roleLevelUp(new Object[] { activity, 12, "一区", "s3" }));
		assertThrows(NumberFormatException.class, () -> game.plugin.refreshRank(new Object[] { activity, 5, "", "一区" }));
	}

	/** the upload that carried the key */
	static Map<String, String> upload(String key) {
		// Returns the first recorded upload carrying the key, or null if none does.
		for (Map<String, String> task : GameStoreRoutes.tasks()) {
			if (task.containsKey(key)) {
				return task;
			}
		}
		return null;
	}

	/** the float view that the SDK added to the game's window */
	public static FloatView floatView(Activity activity) {
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			// Only an attached FloatView counts, so a destroyed view that the shadow still lists
			// is skipped.
			if (view instanceof FloatView && view.isAttachedToWindow()) {
				return (FloatView) view;
			}
		}
		throw new AssertionError("no float view");
	}
}
