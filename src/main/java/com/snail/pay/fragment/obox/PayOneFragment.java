/*
 * Builds a one-step recharge screen where the user either picks a fixed value from the card grid
 * or types a custom amount, then submits through the base class's requestSubmitOrder. The fields
 * isCustomMode, num and cardsPosition are shared state. Grid focus or click switches to card mode
 * with num 1 and the chosen position. Focusing the text field or pressing the pay button switches
 * to custom mode, and each text change re-parses num. The grid is bound and the pay button wired
 * only in notifyCardGridViewRefresh, once payCards has a card list.
 */
package com.snail.pay.fragment.obox;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.snail.pay.fragment.base.PayOneBaseFragment;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.pay.v.CardGridView;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

public class PayOneFragment extends PayOneBaseFragment {
	private static String TAG = SnailPayUtil.getLogTag(PayOneFragment.class);
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_one_activity"), container, false);
		initTitle(view, platformName);
		LogUtil.i(TAG, platformName);
		textAccount = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_account"));
		String account_str = String.format("充值账号: %s", DataCache.getInstance().importParams.account);
		SpannableStringBuilder text = new SpannableStringBuilder(account_str);
		// The span runs from 0 to one past the colon, so "充值账号:" (colon at index 4, span end 5) is
		// black and the account name after it keeps the view's colour.
		text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, account_str.indexOf(":")+1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textAccount.setText(text);
		custom_layout = view.findViewById(ResUtil.getViewId("snailpay_custom_layout"));
		customMoney = (EditText) view.findViewById(ResUtil.getViewId("snailpay_one_edit_amount"));
		// Limits the custom amount to five characters, so the largest number that can be typed is
		// 99999 and the parseInt in onTextChanged stays within int range.
		customMoney.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		// Defaults to the no-limit hint; when getPlatformLimit returns a value, the limit hint is
		// formatted with that value and used instead.
		Spanned tips = Html.fromHtml(no_limit_money_tip);
		String limit = getPlatformLimit(platformId);
		if (limit != null) {
			tips = Html.fromHtml(String.format(limit_money_tip, limit));
		}
		customMoney.setHint(tips);
		customMoney.setOnFocusChangeListener(this);
		customMoney.addTextChangedListener(this);
		gridView = (CardGridView) view.findViewById(ResUtil.getViewId("snailpay_grid_view"));
		buttonPay = (Button) view.findViewById(ResUtil.getViewId("snailpay_pay_button"));
		return view;
	}
	
	@Override
	public void notifyCardGridViewRefresh() {
		// Without a card list the grid is not bound and the pay button gets no click listener, so
		// only the toast appears.
		if (payCards.getCards() == null) {
			SnailPayUtil.showToast("没有面值卡信息");
		} else {
			layout.setVisibility(View.VISIBLE);
			gridView.setOboxAdapter(_mContext, cardsPosition, isCustomMode, payCards.getCards(), this);
			buttonPay.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(buttonPay)) {
			// The pay button always submits in custom mode, using the num parsed from the text
			// field.
			isCustomMode = true;
			requestSubmitOrder();
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (isCustomMode) {
			// num is reset to 0 first, so empty or non-numeric text such as "" leaves 0 instead of
			// the previous amount; parse failures are ignored.
			num = 0;
			try {
				num = Integer.parseInt(s.toString());
			} catch (Exception e) {}
			// After each change the cursor is moved to the end of the text.
			CharSequence text = customMoney.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			isCustomMode = true;
			// The grid selection is cleared while the text field has focus, so the grid and the
			// field never both appear chosen.
			gridView.setSelection(GridView.INVALID_POSITION);
		} else {
			// When focus leaves the field for the grid, the last chosen card is selected again.
			if (gridView != null && gridView.isFocused()) {
				gridView.setSelection(cardsPosition);
			}
		}
	}
	
	@Override
	public void onItemFocus(int position) {
		// A negative position is treated as leaving the grid: all selections are cleared and focus
		// goes to the custom amount field.
		if (position < 0) {
			gridView.clearAllSelected();
			customMoney.requestFocus();
		} else {
			isCustomMode = false;
			cardsPosition = position;
			num = 1;
			if (isKeyboardShowing) {
				hideKeyboard();
			}
		}
	}
	
	@Override
	public void onItemClick(int position) {
		// Unlike onItemFocus, a click submits immediately, in card mode with num 1 and the clicked
		// position.
		isCustomMode = false;
		cardsPosition = position;
		num = 1;
		if (isKeyboardShowing) {
			hideKeyboard();
		}
		requestSubmitOrder();
	}

}
