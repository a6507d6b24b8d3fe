/*
 * Runs the SMS recommend flow from the user centre against a ContentProvider that serves six fixed
 * contacts. The test writes three PrefsStore entries, opens the user centre from a bare activity,
 * then the recommend page, then the contact picker. It picks five contacts, unpicks the first,
 * confirms, removes one from the friend grid, and sends. Each SMS is answered by replaying its
 * sent PendingIntent as an ordered broadcast with a result code; a failure stops the remaining
 * sends. Back must then clear ContactCache's selection and leave no receiver for the SMS-sent
 * action.
 */
package com.tortetro.mobilesdk.aas.ui;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetro.mobilesdk.contact.ContactBean;
import com.tortetro.mobilesdk.contact.ContactCache;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.AccountRoutes;
import standin.StandInServer;

/** Recommending the game by SMS from the user centre: pick contacts, drop one, send one SMS each, leave. */
@RunWith(RobolectricTestRunner.class)
public class SnailRecommendFragmentTest {

	/**
	 * Resources are looked up against the test application, which is also the context set on
	 * GameConfig.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pickedContactsGetTheTextOneByOneUntilASendFails() throws Exception {
		StandInServer.start();
		AccountRoutes.install();
		// Registering the provider under ContactsContract.AUTHORITY routes the picker's contact
		// query to Contacts.query.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		GameConfig.getInstance().setContext(app);
		// These three entries are written before the user centre is started, so they are present
		// on its first read.
		for (String key : new String[] { "u_d", "s_i", "a_c" }) {
			PrefsStore.save(app, key, "player");
		}
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SnailMainActivity.startUserCenterFragment(game);
		SnailMainActivity screen = Robolectric
				.buildActivity(SnailMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The scroll view turns visible only once the user centre has loaded, so clicks wait for
		// it.
		until(() -> view(screen, "usercenter_scrollview").getVisibility() == View.VISIBLE);
		view(screen, "snail_user_center_recommend").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String text = ((TextView) view(screen, "text_recommend")).getText().toString();
		// The text shown must equal the string resource, and this same text is later compared with
		// every SMS body.
		assertEquals(app.getString(DeviceInfo2.getResId(app, "freestore_recommend_text", "string")), text);

		view(screen, "img_secfri").performClick();
		until(() -> view(screen, "list_contact") != null);
		ListView list = (ListView) view(screen, "list_contact");
		// populateItems makes the ListView create its child views, so getChildAt and
		// performItemClick have rows to act on.
		shadowOf(list).populateItems();
		String letters = "";
		// Rows 0 to 4 are picked in order, and their first letters come back as A, B, Z, empty and
		// L. This shows the provider's order is kept and the blank sixth name is never picked.
		for (int i = 0; i < 5; i++) {
			letters += ((ContactBean) list.getAdapter().getItem(i)).getFirstLetter() + ",";
			list.performItemClick(list.getChildAt(i), i, i);
		}
		assertEquals("A,B,Z,,L,", letters);
		// Contacts.last is the cursor the provider returned; it must be closed once the list is
		// shown.
		assertTrue("the query's cursor is closed", Contacts.last.isClosed());
		// Clicking row 0 again unpicks it, leaving four selected, and its check mark is hidden.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(id("img_selected")).getVisibility());
		view(screen, "btn_confirm").performClick();
		shadowOf(Looper.getMainLooper()).idle();

		GridView grid = (GridView) view(screen, "gridview_friend");
		// The grid holds the four picked contacts. Removing item 0 takes out the contact with
		// number ending 1, so sending starts at 13800000002.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(3, grid.getAdapter().getCount());
		view(screen, "btn_send_sms").performClick();
		// Sends go one at a time in grid order. A RESULT_OK answer moves on to the next contact,
		// and the toast names the contact just sent to.
		assertEquals("13800000002 " + text, answerLastSms(Activity.RESULT_OK));
		assertEquals("张三 短信已发送成功", ShadowToast.getTextOfLatestToast());
		// A generic-failure answer ends the run: the toast reports the failure, and no SMS is sent
		// to the last remaining contact.
		assertEquals("13800000003 " + text, answerLastSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE));
		assertEquals("周五 短信发送失败", ShadowToast.getTextOfLatestToast());
		assertNull("李四 is dropped", sms().getLastSentTextMessageParams());

		// Going back must clear the selected contacts and leave no receiver registered for the
		// SMS-sent action.
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ContactCache.getInstance().getSelectedList());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.snail.mobile.SEND_REG_SMS")).isEmpty());
	}

	/** the number and text of the last SMS, after the radio answered it with the code */
	static String answerLastSms(int resultCode) {
		// Reads and then clears the last SMS, so the next call sees only the one sent after it.
		// This relies on the screen sending one SMS at a time, each after the previous answer.
		ShadowSmsManager.TextSmsParams params = sms().getLastSentTextMessageParams();
		sms().clearLastSentTextMessageParams();
		Intent sent = shadowOf(params.getSentIntent()).getSavedIntent();
		// The saved intent is delivered as an ordered broadcast starting with the given result
		// code, so the screen's receiver sees it as the radio's outcome.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		return params.getDestinationAddress() + " " + params.getText();
	}

	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	private int id(String name) {
		return DeviceInfo2.getResId(app, name, "id");
	}

	private View view(Activity activity, String name) {
		return activity.findViewById(id(name));
	}

	/** the phone's contacts as the contacts provider gives them, in their sort order; the last one's name is blank */
	public static class Contacts extends ContentProvider {
		/**
		 * The order here is the order the picker shows. Phone numbers are 1380000000 followed by
		 * the index, so index 2 gets 13800000002.
		 */
		private static final String[] NAMES = { "Amy", "Bob", "张三", "周五", "李四", "  " };
		/**
		 * The cursor from the most recent query, kept so the test can check it was closed.
		 */
		static Cursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Columns follow whatever projection the caller passes, and each row fills them by
			// position: id, name, number, name again, index, 0 and a key. The rows are therefore
			// only right for the caller's column order.
			MatrixCursor cursor = new MatrixCursor(projection);
			last = cursor;
			for (int i = 0; i < NAMES.length; i++) {
				cursor.addRow(new Object[] { i, NAMES[i], "1380000000" + i, NAMES[i], i, 0, "key" + i });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
