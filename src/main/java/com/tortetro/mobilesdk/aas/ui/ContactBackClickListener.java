/*
 * Back-button handler for the contact screen; a click is passed to the fragment's activity as an
 * ordinary back press.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class ContactBackClickListener implements View.OnClickListener {

	private SnailSecContactFragment fragment;
	ContactBackClickListener(SnailSecContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.mainActivity.onBackPressed();
	}
}
