/*
 * Adapts the card list of a JsonCards answer to rows of the cyrorel_cards_item layout through
 * CommonAdapter, which calls convert for each row. A tap on a row's button goes to the listener
 * set through setOnClickButtonListener, with the row's position. The listener can use that
 * position to index the same card list.
 */
package com.snail.billing.fragment.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.util.ResUtil;
import com.snail.billing.json.JsonCards;
import com.snail.sdk.core.adapter.CommonAdapter;
import com.snail.sdk.core.adapter.ViewHolder;

/**
 * One row per denomination: its name and money, and a button that hands the row's position to the
 * listener.
 */
public class CardsAdapter extends CommonAdapter<JsonCards.Card> {

	public interface OnClickButtonListener {
		void onClickButton(int position, View v);
	}

	/**
	 * Null until set; taps made before then are dropped.
	 */
	private OnClickButtonListener onClickButtonListener;

	public CardsAdapter(Context context, JsonCards jsonCards) {
		super(context, jsonCards.getCards(), ResUtil.getLayoutId("cyrorel_cards_item"));
	}

	public void setOnClickButtonListener(OnClickButtonListener onClickButtonListener) {
		this.onClickButtonListener = onClickButtonListener;
	}

	@Override
	public void convert(ViewHolder helper, JsonCards.Card item, final int position) {
		((TextView) helper.getView(ResUtil.getViewId("cyrorel_cards_item_text"))).setText(item.getName() + "  " + item.getMoney() + "元");
		// Each convert call sets a new click listener on the button, replacing the earlier one, so
		// the button reports the position given to the latest convert.
		helper.getView(ResUtil.getViewId("cyrorel_cards_item_button")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickButtonListener != null) {
					onClickButtonListener.onClickButton(position, v);
				}
			}
		});
	}
}
