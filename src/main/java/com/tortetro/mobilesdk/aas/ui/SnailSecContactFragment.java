/*
 * Secondary-contact picker: on activity creation it resets the shared cache's selected list, fills
 * a list view from the cache's contacts and wires the back, item-tap and confirm listeners. The
 * adapter shares its contact list with the tap listener through the package-visible contacts
 * field, and both use each bean's selected flag. Each row keeps a view holder as its view tag,
 * which the tap listener also reads to update the icon.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetro.mobilesdk.contact.ContactBean;
import com.tortetro.mobilesdk.contact.ContactCache;
import com.tortetro.sdkcore.util.Logger;

import java.util.ArrayList;
import java.util.Random;

public class SnailSecContactFragment extends SnailFragment {

	private static final String TAG = "SnailSecContactFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		int res = getLayoutId("snail_seccontact_fragment");
		View v = inflater.inflate(res, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	 /**
	  * Assigned in the adapter constructor, so it stays null until initViews creates the adapter.
	  */
	 ArrayList<ContactBean> contacts;
	 private ListView contactList;
	
	private void initViews() {
		ContactCache.getInstance().initSelectedList();
		findViewByName("back_btn").setOnClickListener(
				new ContactBackClickListener(this));
		contactList = (ListView) findViewByName("list_contact");
		contactList.setAdapter(new ContactAdapter());
		contactList.setOnItemClickListener(new ContactItemClickListener(this));
		findViewByName("btn_confirm").setOnClickListener(
				new ContactConfirmClickListener(this));
	}

	final class ContactAdapter extends BaseAdapter {
		
		public ContactAdapter() {
			colors = new int[]{Color.parseColor("#ff9600"),
					  Color.parseColor("#f26666"), Color.parseColor("#7067e2"),
					  Color.parseColor("#ff618f"), Color.parseColor("#fe784b"),
					  Color.parseColor("#4692f9"),};
			
			contacts = ContactCache.getInstance().getContacts();
			// clear the first letter of consecutive entries that repeat it
			String lastFirstLetter = "";
			// Only adjacent repeats are cleared: for letters A, A, B, A the second A is cleared
			// and the last one kept, so headers group only when the cache returns contacts ordered
			// by letter.
			for (ContactBean e : SnailSecContactFragment.this.contacts) {
				if (!TextUtils.isEmpty(lastFirstLetter)
						&& lastFirstLetter.equalsIgnoreCase(e.getFirstLetter())) {
					e.clearFirstLetter();
				} else {
					lastFirstLetter = e.getFirstLetter();
				}
			}
			// One rounded drawable per color, built once and shared by all rows.
			backgrounds = new GradientDrawable[colors.length];
			for (int i = 0; i < colors.length; i++) {
				GradientDrawable bg = new GradientDrawable();
				bg.setColor(colors[i]);
				// The corner radius is given in pixels.
				bg.setCornerRadius(90);
				backgrounds[i] = bg;
			}
		}

		private GradientDrawable[] backgrounds;
		private int[] colors;

		@Override
		public final int getCount() {
			return contacts.size();
		}

		@Override
		public final Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mainActivity).inflate(getLayoutId("snail_list_item_seccontact"),
                        null);
				holder.firstLetterText = (TextView) findChildViewByName(view, "text_first_letter");
				holder.firstNameText = (TextView) findChildViewByName(view, "text_first_name");
				// The badge color is picked at random once per inflated view and kept when the
				// view is recycled, so a contact's color can change as rows scroll.
				Random r = new Random();
				holder.firstNameText.setBackgroundDrawable(backgrounds[r
						.nextInt(backgrounds.length)]);
				holder.nameText = (TextView) findChildViewByName(view, "text_name");
				holder.numberText = (TextView) findChildViewByName(view, "text_num");
				holder.selectedIcon = (ImageView) findChildViewByName(view, "img_selected");
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Every field and the selection icon are rebound on each call, since a recycled view
			// still shows its previous contact.
			ContactBean contact = contacts.get(position);
			holder.firstLetterText.setText(contact.getFirstLetter());
			holder.firstNameText.setText(contact.getSortKey());
			holder.nameText.setText(contact.getName());
			holder.numberText.setText(contact.getNum());
			holder.selectedIcon.setVisibility(contact.getSelected() ? View.VISIBLE
					: View.GONE);
			return view;
		}
	}
	
	final class ViewHolder {
		TextView firstLetterText,firstNameText,nameText,numberText;
		ImageView selectedIcon;
	}
	
	@Override
	protected final void onSetup() {
		super.onSetup();
		// In addition to the base setup, this empties the shared cache's selected list; initViews
		// separately calls initSelectedList when the views are built.
		ContactCache.getInstance().clearSelectedList();
	}
}
