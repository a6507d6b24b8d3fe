/*
 * Base class for the payment screens: it sets up the shared title bar, back button and account
 * line, checks per-channel amount limits from PayConst, and forwards order submission and payment
 * to the shared PayService. Subclasses call initTitle while building their view. That hides the
 * main and bottom layouts until displayMyPage shows them again. The limit field is shared state,
 * and each limit lookup overwrites it. onAttach casts the host activity, so the fragment must be
 * hosted by a BaseFragmentActivity.
 */
package com.snail.pay;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.snail.pay.entry.Cards;
import com.snail.pay.entry.Order;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.BaseFragmentActivity;
import com.snail.sdk.core.http.BaseSession;
import com.snail.sdk.core.listener.FragmentCallBack;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
	private static String TAG = "SNAILSDK_BaseFragment";
	protected View layout, bottomLayout, titleLayout, btnBack;
	protected TextView textTitle, textAccount;
	protected int platPosition, platformId;
	protected String platformName;
	/**
	 * Default cap of 500; getPlatformLimit and checkPlatformLimit reset it to 500 and then
	 * overwrite it with the channel's entry on every call.
	 */
	protected int limit = 500;
	/**
	 * Set in onAttach to the host activity, which is cast to BaseFragmentActivity.
	 */
	protected FragmentCallBack fragmentCallActivity;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "初始化BaseFragment");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("SNAILPAY_TEMP_FRAGMENT_KEY", "SNAILPAY_TEMP_FRAGMENT_VALUE");
		super.onSaveInstanceState(outState);
	}

	protected PayService getPayService() {
		// Passes a fixed key; once the singleton exists, every call returns that same instance.
		return PayService.getInstance(getActivity(), "SnAiLPaY0987654321");
	}

	public void onBack() {
		this.getActivity().onBackPressed();
	}

	/**
	 * display is a View visibility constant such as View.VISIBLE or View.GONE; a layout that was
	 * not found in the view stays null and is skipped.
	 */
	protected void displayMyPage(int display) {
		if (layout != null)
			layout.setVisibility(display);
		if (bottomLayout != null)
			bottomLayout.setVisibility(display);
	}

	protected void initTitle(View view, String title) {
		layout = view.findViewById(ResUtil.getViewId("sanilpay_layout_main"));
		bottomLayout = view.findViewById(ResUtil.getViewId("snailpay_bottom_tab_layout"));
		// Both layouts start hidden, so a subclass must call displayMyPage(View.VISIBLE) to show
		// its content.
		displayMyPage(View.GONE);
		titleLayout = view.findViewById(ResUtil.getViewId("snailpay_title_layout"));
		if (titleLayout != null)
			titleLayout.setBackgroundColor(0xFFEB413D);
		textTitle = (TextView) view.findViewById(ResUtil.getViewId("snailpay_title_text"));
		if (textTitle != null)
			textTitle.setText(title);
		btnBack = view.findViewById(ResUtil.getViewId("snailpay_title_button_back"));
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onBack();
				}
			});
		}
		textAccount = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_account"));
		if (textAccount != null && DataCache.getInstance().importParams != null) {
			// The text already set on the TextView serves as the format pattern, and the account
			// value fills its placeholder.
			String account_str = String.format(textAccount.getText().toString(), DataCache.getInstance().importParams.account);
			SpannableStringBuilder text = new SpannableStringBuilder(account_str);
			// The full-width colon is a single char, so swapping it keeps indices identical to
			// those in text, which still holds the original characters.
			if (account_str.contains("："))
				account_str = account_str.replace("：", ":");
			if (account_str.contains(":")) {
				// Colors everything up to and including the colon black; when there is no colon,
				// the whole line is drawn in fake bold instead.
				text.setSpan(new ForegroundColorSpan(0xFF000000), 0, account_str.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textAccount.setText(text);
			} else {
				TextPaint tp = textAccount.getPaint();
				tp.setFakeBoldText(true);
				textAccount.setText(text);
			}
		}
	}

	protected String getPlatformLimit(int platformId) {
		limit = 500;
		if (PayConst.Platform.TYPE_AMOUNT_LIMITS.containsKey(platformId))
			limit = PayConst.Platform.TYPE_AMOUNT_LIMITS.get(platformId);
		// Examples: channel 196 gives 3000 → "3000"; channel 229 gives 10000 → "1万" (integer
		// division, so 15000 would also give "1万"); channel 200 gives -1 → null; an unlisted
		// channel gives 500 → "500".
		return limit < 0 ? null : limit >= 10000 ? limit / 10000 + "万" : String.valueOf(limit);
	}

	protected String checkPlatformLimit(int platformId, int number) {
		limit = 500;
		if (PayConst.Platform.TYPE_AMOUNT_LIMITS.containsKey(platformId))
			limit = PayConst.Platform.TYPE_AMOUNT_LIMITS.get(platformId);
		// Returns null when the amount is allowed. Example: channel 196 (limit 3000) with number
		// 3500 yields the message quoting 3000; a limit of -1 or 0 never yields a message.
		return limit < 0 ? null : limit > 0 && number > limit ? String.format("超过单笔金额上限，单笔最大金额上限为：%s", limit) : null;
	}

	protected void buildOrder(BaseSession<Order> session) {
		LogUtil.i(TAG, "提交订单...");
		getPayService().postRequest(getActivity(), session);
	}

	protected void toPay(Activity context, int platformId, String paymentParams, OnPlatformPayFinshListener l) {
		// Defaults to the raw string; when it parses as JSON, the first key found in the order
		// source, unionMobilePayImprestSubmit, trade_no replaces it.
		String params = paymentParams;
		try {
			JSONObject json_params = new JSONObject(paymentParams);
			if (json_params.has("source"))
				params = json_params.getString("source");
			else if (json_params.has("unionMobilePayImprestSubmit"))
				params = json_params.getString("unionMobilePayImprestSubmit");
			else if (json_params.has("trade_no"))
				params = json_params.getString("trade_no");
		} catch (Exception e) {
			// A string that is not JSON is passed on unchanged; only a null input is reported as a
			// failure here.
			if (paymentParams == null) {
				l.onPayFailed(e.getMessage());
				return;
			}
		}
		getPayService().toPay(context, platformId, params, l);
	}

	/**
	 * Empty hooks that subclasses override to refresh their card or channel grids.
	 */
	public void notifyCardGridViewRefresh() {
	}

	public void notifyPlatformGridViewRefresh() {
	}

	public BigDecimal getChargePrice(Cards.Card card, int num) {
		// Price times quantity; totals of 1 or more are rounded half-up to whole numbers, smaller
		// totals stay exact. Example: 2.5 × 3 = 7.5 → 8, while 0.3 × 3 = 0.9 is kept.
		BigDecimal bd = card.getPrice().multiply(new BigDecimal(num));
		if (bd.compareTo(new BigDecimal(1)) >= 0)
			bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
		return bd;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a BaseFragmentActivity.
		fragmentCallActivity = (BaseFragmentActivity) activity;
	}
}
