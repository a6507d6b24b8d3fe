/*
 * Drives startUserCenter for an account with twelve questions. The list shows a first page of ten
 * rows, and scrolling to its end fetches the remaining two with a single /work/query request. A
 * row tap opens that question's detail, and back returns to the list. A long press followed by the
 * dialog's positive button deletes a row. WorkDataManager's list 0 is shared state that both the
 * paged fragment fills and the assertions read, so the waits poll it rather than the view.
 */
package com.snail.billing.fragment;

import static com.snail.billing.BillingTests.until;
import static com.snail.billing.BillingTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.billing.Billing;
import com.snail.billing.BillingService;
import com.snail.billing.BillingTests;
import com.snail.billing.data.WorkDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BillingRoutes;

/** startUserCenter: the account's questions, paged, opened and deleted (UserCenterFragment, WorkMainOneFragment). */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

	@Test
	public void questionsLoadPageByPageOpenAndDelete() throws Exception {
		// Question 1 gets state "6" and all others "1"; the detail screen checked below shows the
		// first one as handled (已处理).
		for (int i = 1; i <= 12; i++) {
			BillingRoutes.addQuestion("player5", "问题" + i, i == 1 ? "6" : "1");
		}
		Activity game = BillingTests.game();
		BillingService.startUserCenter(game, "player5", "g1", "s1", null, null);
		final Billing billing = BillingTests.open(game);
		until(() -> view(billing, "cyrorel_work_main_list_view") != null);
		assertEquals("共 12 条提问", text(billing, "cyrorel_user_center_text_count"));
		ListView list = (ListView) view(billing, "cyrorel_work_main_list_view");
		assertEquals(10, list.getAdapter().getCount());

		// the last row shows twice before the next page arrives: one request only
		int queries = BillingRoutes.hits("/work/query");
		// The paged list fragment is the first child fragment of the first fragment on the Billing
		// screen.
		WorkMainOneFragment works = (WorkMainOneFragment) billing.getSupportFragmentManager().getFragments().get(0)
				.getChildFragmentManager().getFragments().get(0);
		// With firstVisible 0, visibleCount 10 and totalCount 10, the last row is on screen, which
		// triggers the next-page load. The repeated call is a second scroll event arriving before
		// that answer, and it must not start another request.
		works.onScroll(list, 0, 10, 10);
		works.onScroll(list, 0, 10, 10);
		until(() -> WorkDataManager.getInstance().getList(0).size() == 12);
		assertEquals(queries + 1, BillingRoutes.hits("/work/query"));
		assertEquals(12, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		until(() -> view(billing, "cyrorel_work_more_text_content") != null);
		assertEquals("问题1", text(billing, "cyrorel_work_more_text_content"));
		assertEquals("已处理", text(billing, "cyrorel_work_more_text_state"));
		billing.onBackPressed();
		until(() -> view(billing, "cyrorel_work_main_list_view") != null);

		// The list is fetched again after returning from the detail screen, so the long press goes
		// to the list view shown now.
		list = (ListView) view(billing, "cyrorel_work_main_list_view");
		// A long press on position 1 (问题2) returns true, and its confirm dialog is answered yes.
		// The count then drops to 11, and 问题3 moves up to index 1 of the shared list.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "共 11 条提问".equals(text(billing, "cyrorel_user_center_text_count")));
		assertEquals("问题3", WorkDataManager.getInstance().getList(0).get(1).getContent());
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}
}
