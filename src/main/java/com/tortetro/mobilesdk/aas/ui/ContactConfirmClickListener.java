/*
 * Confirm-button handler for the contact picker: it first has the shared cache build its selected
 * list from the flagged contacts, then tells the activity the choice is confirmed.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

import com.tortetro.mobilesdk.contact.ContactCache;

final class ContactConfirmClickListener implements View.OnClickListener {

	private SnailSecContactFragment fragment;
			
	ContactConfirmClickListener(SnailSecContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		ContactCache.getInstance().buildSelectedList();
		fragment.mainActivity.onSecContactConfirmed();
	}
}
