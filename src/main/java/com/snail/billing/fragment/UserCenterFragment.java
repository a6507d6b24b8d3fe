/*
 * Shows the importParams account with the number of its questions, and loads the first page of
 * them. onActivityCreated clears the TYPE_ALL list in WorkDataManager and sends a WorkQuerySession
 * at offset 0, but only while no list fragment sits in layoutWork. onHttpCallback stores a
 * successful page, updates the count and adds WorkMainOneFragment with this fragment as its
 * OnRefresh callback. The count and the child list both read the same shared WorkDataManager entry
 * for TYPE_ALL.
 */
package com.snail.billing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.util.ResUtil;
import com.snail.billing.DataCache;
import com.snail.billing.data.WorkDataManager;
import com.snail.billing.json.JsonWorkQuery;
import com.snail.billing.session.WorkQuerySession;

/**
 * The user centre of importParams.account: its questions (work orders). It loads the first page and
 * then shows WorkMainOneFragment, which pages, opens and deletes them.
 */
public class UserCenterFragment extends BillingFragment implements WorkMainOneFragment.OnRefresh {

	/** The questions of every state, in one list. */
	private static final int TYPE_ALL = 0;

	private TextView textCount;

	private View layoutWork;

	private WorkQuerySession workQuerySession;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, container, "cyrorel_user_center_activity", "用户中心");
		((TextView) view.findViewById(ResUtil.getViewId("cyrorel_user_center_text_account"))).setText("账号: " + DataCache.getInstance().importParams.account);
		textCount = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_user_center_text_count"));
		layoutWork = view.findViewById(ResUtil.getViewId("cyrorel_user_center_layout_work"));
		// Shows the count of whatever WorkDataManager already holds, before any page of this visit
		// has loaded.
		onRefresh();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// the list fragment stays in the child manager when this screen comes back from a question
		if (getChildFragmentManager().findFragmentById(layoutWork.getId()) == null) {
			// Emptying the list before asking for offset 0 keeps the first page from being added
			// on top of questions kept from an earlier visit.
			WorkDataManager.getInstance().clear(TYPE_ALL);
			workQuerySession = new WorkQuerySession(TYPE_ALL, 0);
			request(workQuerySession);
		}
	}

	@Override
	public void onHttpCallback(HttpSession... httpSessions) {
		for (HttpSession httpSession : httpSessions) {
			// Only the query session is handled; other sessions that reach this callback are
			// ignored.
			if (httpSession.equals(workQuerySession)) {
				JsonWorkQuery jsonWorkQuery = new JsonWorkQuery((String) workQuerySession.getResponseData());
				// Only code "1" stores the page; any other code, including the empty code of an
				// unreadable body, ends in the toast.
				if (jsonWorkQuery.getCode().equals("1")) {
					WorkDataManager.getInstance().add(TYPE_ALL, jsonWorkQuery);
					// The count is updated after the page is stored, so it shows the new total.
					onRefresh();
					WorkMainOneFragment fragment = new WorkMainOneFragment();
					fragment.setType(TYPE_ALL);
					fragment.setOnRefresh(this);
					// Once this child is added, findFragmentById finds it when the screen comes
					// back, so the list is not loaded again.
					getChildFragmentManager().beginTransaction().add(layoutWork.getId(), fragment).commit();
				} else {
					Toast.makeText(getActivity(), jsonWorkQuery.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/** Shows the number of questions after a load or a delete. */
	@Override
	public void onRefresh() {
		textCount.setText(String.format("共 %d 条提问", WorkDataManager.getInstance().getCount(TYPE_ALL)));
	}
}
