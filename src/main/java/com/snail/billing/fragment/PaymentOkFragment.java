/*
 * Shows a one-line result and ends the whole billing activity on any click; it never returns to
 * the order screen.
 */
package com.snail.billing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.ResUtil;
import com.snail.billing.PaymentParams;
import com.snail.billing.DataCache;

/** The recharge result after a paid order; back or the button closes the billing screens. */
public class PaymentOkFragment extends BillingFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, container, "cyrorel_payment_ok_activity", "充值结果");
		// back and the button both close the billing screens
		view.findViewById(ResUtil.getViewId("cyrorel_title_button_back")).setOnClickListener(this);
		view.findViewById(ResUtil.getViewId("cyrorel_payment_ok_button")).setOnClickListener(this);
		PaymentParams paymentParams = DataCache.getInstance().paymentParams;
		TextView textMessage = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_payment_ok_text_message"));
		// With no card, only a fixed paid text is shown. With a card, the figure is money times
		// amount, e.g. money 10 and amount 3 give 30.
		if (paymentParams.card == null) {
			textMessage.setText("已支付成功");
		} else {
			textMessage.setText("已经成功充值" + paymentParams.card.getMoney() * paymentParams.amount + "元");
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Finishing the activity closes every fragment in it at once; the title's back button ends
		// here too, because this fragment replaced its listener.
		getActivity().finish();
	}
}
