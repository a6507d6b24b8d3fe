/*
 * Builds the mobile phone card top-up screen. It inflates the layout and fills a tips label with a
 * support line plus a red warning line. When the base class asks for a refresh, it binds the
 * inherited card grid to the card list held in payCards. Grid focus and click callbacks both
 * record the chosen index in cardsPosition. A click also writes the chosen card into the shared
 * DataCache payment params before moving on to PayCardFragment.
 */
package com.snail.pay.fragment.obox;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snail.pay.fragment.base.PayMobileCardBaseFragment;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.pay.v.CardGridView;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

/**
 * 手机卡充值界面
 */
public class PayMobileCardFragment extends PayMobileCardBaseFragment {
	private static String TAG = SnailPayUtil.getLogTag(PayMobileCardFragment.class);
	private TextView textTips;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_mobile_card_activity"), container, false);
		initTitle(view, title);
		gridView = (CardGridView) view.findViewById(ResUtil.getViewId("snailpay_grid_view"));
		textTips = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_tips"));
		String support_card = ResUtil.getString("snailpay_support_phone_card");
		String support_tips = ResUtil.getString("snailpay_charge_error_tip");
		String tips = new StringBuffer(support_card).append("\n").append(support_tips).toString();
		SpannableStringBuilder text = new SpannableStringBuilder(tips);
		// The red span starts one character after the first newline, so only the error tip on the
		// second line is red and the support-card line keeps the default colour; a newline inside
		// support_card itself would move the start of the red text earlier.
		text.setSpan(new ForegroundColorSpan(Color.RED), tips.indexOf("\n")+1, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textTips.setText(text);
		return view;
	}
	
	@Override
	public void notifyCardGridViewRefresh() {
		// Shows the page, hidden by initTitle, before rebinding the grid.
		displayMyPage(View.VISIBLE);
		gridView.setOboxAdapter(_mContext, cardsPosition, false, payCards.getCards(), this);
	}
	
	@Override
	public void onItemFocus(int position) {
		cardsPosition = position;
	}
	
	@Override
	public void onItemClick(int position) {
		cardsPosition = position;
		LogUtil.i(TAG, String.format("当前位置 %s", position));
		// The card is read at the index just stored from position and placed in the shared payment
		// params, so it is already cached when PayCardFragment is started on the next line.
		DataCache.getInstance().paymentParams.card = payCards.getCards().get(cardsPosition);
		startFragment(new PayCardFragment());
	}
}
