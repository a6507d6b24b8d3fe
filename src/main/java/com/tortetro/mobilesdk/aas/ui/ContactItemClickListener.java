/*
 * Toggles a contact's selection when its list row is tapped. It flips the flag on the fragment's
 * contact at that position and updates that row's check icon in place.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tortetro.mobilesdk.contact.ContactBean;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {

	private SnailSecContactFragment fragment;
	ContactItemClickListener(SnailSecContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SnailSecContactFragment.ViewHolder holder = (SnailSecContactFragment.ViewHolder) view.getTag();
		// Rows without a ViewHolder tag are ignored, since there is no icon reference to update.
		if (holder == null) {
			return;
		}
		ContactBean contact = fragment.contacts.get(position);
		// The bean's flag is what counts; getView reads the same flag when the row is rebound.
		contact.setSelected(!contact.getSelected());
		holder.selectedIcon.setVisibility(contact.getSelected() ? View.VISIBLE
				: View.GONE);
	}

}
