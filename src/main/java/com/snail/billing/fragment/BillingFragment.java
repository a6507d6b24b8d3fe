/*
 * Base for the billing fragments, which must live in a MyFragmentActivity because its HttpApp and
 * startFragment are reached by cast. Subclasses override onClick and onHttpCallback, which are
 * empty here.
 */
package com.snail.billing.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.net.HttpSession;
import com.android.net.OnHttpCallbackListener;
import com.android.net.impl.HttpApp;
import com.android.os.MyFragmentActivity;
import com.android.util.ResUtil;

/**
 * What the billing screens share: a layout under the title bar (cyrorel_title), whose back button
 * leaves the screen, and requests on the activity's HttpApp that this screen hears.
 */
public abstract class BillingFragment extends Fragment implements View.OnClickListener, OnHttpCallbackListener {

	protected View inflate(LayoutInflater inflater, ViewGroup container, String layout, String title) {
		View view = inflater.inflate(ResUtil.getLayoutId(layout), container, false);
		((TextView) view.findViewById(ResUtil.getViewId("cyrorel_title_text"))).setText(title);
		view.findViewById(ResUtil.getViewId("cyrorel_title_button_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back goes through the activity's back handling rather than popping here, so the
				// activity decides what leaving means.
				getActivity().onBackPressed();
			}
		});
		return view;
	}

	protected void request(HttpSession session) {
		HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
		// The HttpApp is shared, so this fragment becomes its callback listener until another
		// fragment's request takes over; subclasses compare sessions to pick out their own answer.
		httpApp.setOnHttpCallbackListener(this);
		httpApp.request(session);
	}

	protected void startFragment(Fragment fragment) {
		((MyFragmentActivity) getActivity()).startFragment(fragment);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onHttpCallback(HttpSession... httpSessions) {
	}
}
