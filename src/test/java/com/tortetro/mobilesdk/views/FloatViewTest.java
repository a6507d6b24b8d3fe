/*
 * Drives the SDK's float view with synthetic touch events after a full init and login through
 * GameTests. It then checks the view's window layout params, the names of the drawables it shows,
 * and the button ids of the menu popup it opens. drag, tap and touch build the MotionEvents. menu
 * taps the view and reads the latest popup, and art maps an image view back to its drawable's
 * resource name. After each test, reset puts back the process-wide statics the tests change:
 * FloatView.isShow, the shared config's result code and the default uncaught-exception handler.
 */
package com.tortetro.mobilesdk.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tortetro.mobilesdk.views.FloatView.ButtonIds;
import com.tortetro.sdk.GameTests;
import com.tortetro.sdk.LoginTest;
import com.tortetro.sdkcore.entry.GameConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The float view after login: dragged and docked, greyed, its menu, unread notices, hiding. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

	@After
	public void reset() {
		FloatView.isShow = true;
		GameConfig.getConfig().setResultCode(0);
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void itDocksGreysAndOpensTheMenuThatTheConfigAndStateAllowOnEitherSide() throws Exception {
		FloatView floatView = LoginTest.floatView(new GameTests().init().login().activity);
		// Read once and kept: the asserts after each drag rely on the float view moving by writing
		// into this same params object.
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) floatView.getLayoutParams();
		int width = floatView.getResources().getDisplayMetrics().widthPixels;

		// The finger goes down at (5, 5) and is moved to (width/2 - 100, 300), left of the
		// screen's centre, so the view slides to the left edge (x 0). Its y moves by the finger's
		// change, 300 - 5 = 295.
		drag(floatView, width / 2 - 100, 300);
		assertEquals(0, at.x);
		assertEquals(300 - 5, at.y);
		// Five seconds of looper time let the idle timer grey the docked image. The menu tap after
		// it switches the image to the pressed art.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("float_image_gray", art(floatView));
		// Docked left, the menu lists account first and hide last. With pay on, all seven buttons
		// are shown.
		assertEquals(Arrays.asList(ButtonIds.ID_ACCOUNT, ButtonIds.ID_PAY, ButtonIds.ID_CONTACT, ButtonIds.ID_TRADE,
				ButtonIds.ID_NOTIFICATION, ButtonIds.ID_GIFT, ButtonIds.ID_HIDE), menu(floatView));
		assertEquals("float_image_pressed", art(floatView));

		// docked right, with pay switched off and an unread notice: the menu in the other order
		GameConfig.getConfig().funcConfigs.get("pay").status = 0;
		GameConfig.getConfig().setResultCode(1);
		tap(floatView);
		// width/2 + 100 is right of centre, so the view docks against the right edge, at x =
		// screen width - view width.
		drag(floatView, width / 2 + 100, 200);
		assertEquals(width - floatView.getWidth(), at.x);
		// Docked right, the order is reversed, and pay is gone because its status is 0: six ids
		// instead of seven.
		assertEquals(Arrays.asList(ButtonIds.ID_HIDE, ButtonIds.ID_GIFT, ButtonIds.ID_NOTIFICATION, ButtonIds.ID_TRADE,
				ButtonIds.ID_CONTACT, ButtonIds.ID_ACCOUNT), menu(floatView));
		// The result code of 1 set above shows as the unread art on the notification button of the
		// menu just opened.
		assertEquals("float_notification_unread", art(popup().findViewById(ButtonIds.ID_NOTIFICATION)));
		GameConfig.getConfig().funcConfigs.get("pay").status = 1;
	}

	@Test
	public void hideAsksThenHidesEveryFloatView() throws Exception {
		GameTests game = new GameTests().init().login();
		// A second float view is built directly, to check that the confirmed hide reaches every
		// instance and not only the one tapped.
		FloatView floatView = LoginTest.floatView(game.activity), second = new FloatView(game.activity);
		menu(floatView);
		popup().findViewById(ButtonIds.ID_HIDE).performClick();
		// Hide only asks: until the dialog's positive button is clicked, the view stays visible.
		assertEquals(View.VISIBLE, floatView.getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is run before the check, so work posted by the confirm has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, floatView.getVisibility());
		assertEquals(View.GONE, second.getVisibility());
		// The second view was made by the test, so the test destroys it.
		second.destroy();
	}

	/** the drag of a finger to (x, y), let go; the slide to the edge, frame by frame */
	private static void drag(FloatView floatView, int x, int y) {
		touch(floatView, MotionEvent.ACTION_DOWN, 5, 5);
		touch(floatView, MotionEvent.ACTION_MOVE, x, y);
		touch(floatView, MotionEvent.ACTION_UP, x, y);
		// Each draw advances the slide to the edge by one frame while isAnim is set. The 100-frame
		// cap ends the loop even if the animation never clears the flag.
		for (int frame = 0; frame < 100 && floatView.isAnim; frame++) {
			floatView.draw(new Canvas());
		}
	}

	private static void tap(FloatView floatView) {
		touch(floatView, MotionEvent.ACTION_DOWN, 5, 5);
		touch(floatView, MotionEvent.ACTION_UP, 5, 5);
	}

	private static void touch(View view, int action, float x, float y) {
		// obtain(downTime 0, eventTime 0, action, x, y, metaState 0). Times are irrelevant here;
		// only the action and position drive the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** a tap opens the menu: the ids of its buttons, in order */
	private static List<Integer> menu(FloatView floatView) {
		tap(floatView);
		// Child 1 of the popup's content view is taken as the row of menu buttons. Their ids are
		// read in child order, which is the on-screen order the asserts compare.
		ViewGroup buttons = (ViewGroup) popup().getChildAt(1);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			ids.add(buttons.getChildAt(i).getId());
		}
		return ids;
	}

	private static ViewGroup popup() {
		// The application's latest popup window, so after each tap this is the menu that tap
		// opened.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** the name of the drawable that the image view shows */
	public static String art(View view) {
		// The shadow drawable remembers the resource id it was created from, and its entry name
		// gives strings such as "float_image_gray". The cast means this works only on an
		// ImageView.
		return view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
	}
}
