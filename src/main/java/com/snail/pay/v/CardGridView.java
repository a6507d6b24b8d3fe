/*
 * A grid of recharge cards with two ways of setting up. setAdapter serves store and game builds:
 * each cell is a RadioButton that is checked on focus or click. setOboxAdapter serves obox builds:
 * it uses the grid's own selection and colors the text with red and white spans. cardsPosition is
 * the shared state. Clicks, focus changes, selection callbacks and delayed requestSelectItem calls
 * all write it, and getCard reads it. The OnGridViewFocuslistener hears of each change through
 * onItemFocus or onItemClick. The adapter is built on the first setup call, and later calls only
 * swap its data.
 */
package com.snail.pay.v;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.snail.pay.entry.Cards;
import com.snail.pay.listener.OnGridViewFocuslistener;
import com.snail.pay.util.SDKUtil;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.adapter.CommonAdapter;
import com.snail.sdk.core.adapter.ViewHolder;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

import java.math.BigDecimal;
import java.util.List;

public class CardGridView extends GridView implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private static String TAG = SnailPayUtil.getLogTag(CardGridView.class);

	/**
	 * The list of the latest setup call; getCard indexes into it.
	 */
	private List<Cards.Card> datas;
	private CommonAdapter<Cards.Card> adapter;

	public enum PriceMode {
		rmb, tutubi
	}

	public enum Pattern {
		focus, select
	}

	/**
	 * -1 means no choice yet. During binding the grid then falls back to the first card priced
	 * exactly 100.
	 */
	private int cardsPosition = -1;
	/** the preset position of the latest setOboxAdapter call */
	private int oboxPosition;
	private OnGridViewFocuslistener call;

	/**
	 * 0 means no background override. These style fields are only filled by the two-argument
	 * constructor.
	 */
	private int backgroundResId = 0;
	private ColorStateList textColorStateList;

	public CardGridView(Context context) {
		super(context);
	}

	public CardGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The two ints are indexes into the CardView styleable array: 0 for the background and 1
		// for the text color.
		String CardView = "CardView";
		int CardView_backgroundResId = 0;
		int CardView_textColorResId = 1;

		int[] CardView_resId = ResUtil.getResourceDeclareStyleableIntArray(context, CardView);
		// When the styleable array cannot be found, the attributes are skipped and the fields keep
		// 0 and null.
		if (CardView_resId != null && CardView_resId.length > 0) {
			TypedArray card_attrs = context.getTheme().obtainStyledAttributes(attrs, CardView_resId, 0, 0);
			try {
				backgroundResId = card_attrs.getResourceId(CardView_backgroundResId,
						ResUtil.getDrawableId("snailpay_item_card_selectors_rect"));
				int color_stateId = card_attrs.getResourceId(CardView_textColorResId,
						ResUtil.getDrawableId("snailpay_item_card_text_colors_rect"));

				// Game builds read the attributes again with non-rect defaults. A value set in the
				// layout still wins over either default.
				if (SDKUtil.isGameSDK()) {
					backgroundResId = card_attrs.getResourceId(CardView_backgroundResId,
							ResUtil.getDrawableId("snailpay_item_card_selectors"));
					color_stateId = card_attrs.getResourceId(CardView_textColorResId,
							ResUtil.getDrawableId("snailpay_item_card_text_colors"));
				}
				textColorStateList = ResUtil.getColorStateList(context, color_stateId);
				LogUtil.i(TAG, String.format("backgroundResId-%s  textColorResId-%s", backgroundResId, textColorStateList));
			} catch (Exception e) {
				LogUtil.e(TAG, String.format("CardGridView - %s", e.getMessage()));
			} finally {
				card_attrs.recycle();
			}
		}
	}

	public CardGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry. With AT_MOST, the
		// grid grows to the full height of all its rows instead of scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * 设置数据源
	 * 
	 * @param isCustomMode
	 *            检测是否为自定义模式 true:是自定义模式 false:否自定义模式
	 * @param patternFlag
	 *            模式 select or focus
	 */
	public void setAdapter(final Context context, int pos, final boolean isCustomMode,
			final Pattern patternFlag, PriceMode priceMode, List<Cards.Card> datas, final OnGridViewFocuslistener l) {
		cardsPosition = pos;
		this.call = l;
		this.datas = datas;
		// On reuse, all checks are cleared before the new data is bound. Both branches then select
		// pos after 100 ms, which gives the children time to be laid out.
		if (adapter != null) {
			clearAllSelected();
			adapter.notifyDataSetChanged(this.datas);
			if (isCustomMode) {
				requestSelectItem(pos, 100);
			}else{
				//不是自定义，也不是有没有选项，默认选中,需要延迟下
				requestSelectItem(pos, 100);
			}
		} else {
			int resource = ResUtil.getLayoutId("snailpay_pay_card_item_rect");
			if (SDKUtil.isGameSDK())
				resource = ResUtil.getLayoutId("snailpay_pay_card_item");
			adapter = new CommonAdapter<Cards.Card>(context, this.datas, resource) {
				public void convert(ViewHolder helper, final Cards.Card item, final int position) {

					final int textResId = ResUtil.getViewId("snailpay_one_text");
					RadioButton oneView = (RadioButton) helper.getView(textResId);

					// compareTo ignores scale, so a price of 100.00 also matches. The first such
					// card becomes the default choice.
					if (CardGridView.this.cardsPosition < 0) {// 如果没设置,默认为100
						if (item.getPrice().compareTo(new BigDecimal("100")) == 0) {
							CardGridView.this.cardsPosition = position;
						}
					}

					if (priceMode == PriceMode.rmb) {
						// 100.00 shows as "100元", 99.50 as "99.5元".
						oneView.setText(String.format("%s元\n%s%s", item.getPrice().stripTrailingZeros().toPlainString(), item.getMoney(),
								item.getCurrencyName()));
					} else {
						// Tutubi mode shows only the money amount followed by the currency name,
						// with no price.
						oneView.setText(new StringBuilder(item.getMoney() + "").append(item.getCurrencyName())
								.toString());
					}

					if (backgroundResId > 0) {
						oneView.setBackgroundResource(backgroundResId);
					}
					if (textColorStateList != null) {
						oneView.setTextColor(textColorStateList);
					}

					oneView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clicking the card that is already chosen does nothing.
							if (cardsPosition != position) {
								clearAllSelected();
								LogUtil.d(TAG, String.format("onClick 当前焦点位置 %s", cardsPosition));
								v.requestFocus();
								if (v instanceof RadioButton) {
									cardsPosition = position;
									if (l != null)
										l.onItemFocus(cardsPosition);
									requestSelectItem(cardsPosition);
								}
							}
						}
					});

					// In focus mode, gaining focus chooses the cell and losing focus clears all
					// checks. In select mode the cells cannot take focus, so only clicks choose.
					if (patternFlag == Pattern.focus) {
						oneView.setOnFocusChangeListener(new OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus && v instanceof RadioButton) {
									cardsPosition = position;
									LogUtil.d(TAG, String.format("onFocusChange 当前焦点位置 %s", cardsPosition));
									if (l != null)
										l.onItemFocus(cardsPosition);
									requestSelectItem(cardsPosition);
								} else {
									clearAllSelected();
								}
							}
						});
					} else {
						oneView.setFocusable(false);
						oneView.setFocusableInTouchMode(false);
					}
				}
			};
			setAdapter(adapter);
			//自定义模式默认不选中
			if (!isCustomMode) {
				// -1 is resolved when the delayed task runs, so it picks up a cardsPosition set
				// meanwhile by binding, such as the default 100-priced card.
				requestSelectItem(-1, 100);
			}
		}
	}

	/**
	 * 设置obox数据源
	 * 
	 * @param isCustomMode
	 *            检测是否为自定义模式 true:是自定义模式 false:否自定义模式
	 */
	public void setOboxAdapter(final Context context, final int pos, final boolean isCustomMode,
			List<Cards.Card> datas, final OnGridViewFocuslistener l) {
		cardsPosition = pos;
		// Kept apart from cardsPosition because selection callbacks overwrite cardsPosition, while
		// custom mode needs the preset.
		oboxPosition = pos;
		this.call = l;
		this.datas = datas;
		if (adapter != null) {
			adapter.notifyDataSetChanged(this.datas);
		} else {
			int resource = ResUtil.getLayoutId("snailpay_pay_card_item");
			adapter = new CommonAdapter<Cards.Card>(context, this.datas, resource) {
				public void convert(ViewHolder helper, final Cards.Card item, final int position) {

					final int textResId = ResUtil.getViewId("snailpay_one_text");
					TextView oneView = (TextView) helper.getView(textResId);

					//将价格部分改为红色
					String showText = item.getPrice().stripTrailingZeros().toPlainString() + "元\n(" + item.getMoney() + " " + item.getCurrencyName() + ")";
					SpannableStringBuilder style = new SpannableStringBuilder(showText);
					style.setSpan(new ForegroundColorSpan(Color.RED), 0, showText.indexOf("\n") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// Custom mode only restores the preset position and adds no white highlight.
					if (isCustomMode) {
						if (oboxPosition == position) {
							CardGridView.this.cardsPosition = position;
						}
					}else{
						// In non-custom mode, the chosen card, or the first 100-priced card when
						// nothing is chosen, is turned all white.
						if (!isCustomMode && (cardsPosition == position || (item.getPrice().compareTo(new BigDecimal("100")) == 0 && cardsPosition < 0))) {
							CardGridView.this.cardsPosition = position;
							style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					oneView.setText(style);
				}
			};
			setAdapter(adapter);
			// Unlike setAdapter, the obox path relies on the grid's item selection, click and
			// focus listeners.
			setOnItemSelectedListener(this);
			setOnItemClickListener(this);
			setOnFocusChangeListener(this);

			// A preset position of 0 or more schedules no selection here.
			if (pos < 0) {
				requestSelectItem(-1, 100);
			}
		}
	}

	public void setAdapter(final Context context, int pos, boolean isCustomMode, List<Cards.Card> datas,
			final OnGridViewFocuslistener l) {
		// These overloads default to focus mode and tutubi pricing.
		setAdapter(context, pos, isCustomMode, Pattern.focus, datas, l);
	}

	public void setAdapter(Context context, int pos, boolean isCustomMode, Pattern patternFlag, List<Cards.Card> datas,
			OnGridViewFocuslistener l) {
		setAdapter(context, pos, isCustomMode, patternFlag, PriceMode.tutubi, datas, l);
	}

	public void requestSelectItem(final int position, long delayMillis) {
		// A delay of zero or less schedules nothing at all.
		if (0 < delayMillis) {
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.d(TAG, String.format("当前焦点位置 %s", cardsPosition));
					// A negative position is resolved to cardsPosition when the task runs, not
					// when it is posted.
					requestSelectItem(position < 0 ? cardsPosition : position);
				}
			}, delayMillis);
		}
	}

	public void requestSelectItem(int position) {
		// Negative positions clamp to 0, so -1 selects the first card. The listener is told of the
		// choice before any view work.
		position = position <= 0 ? 0 : position;
		cardsPosition = position;
		if (call != null)
			call.onItemFocus(cardsPosition);
		if(SDKUtil.isOboxSDK()) { //obox
			// setSelection triggers onItemSelected, which redraws the colors.
			setSelection(cardsPosition);
		}else{
			View view = getChildAt(position);
			if (view != null) {
				view.requestFocus();
				if (view instanceof RadioButton) {
					// The checked button is made non-clickable; clearAllSelected makes it
					// clickable again.
					view.setClickable(false);
					((RadioButton) view).setChecked(true);
				}
			}
		}
	}

	public void clearAllSelected() {
		if (getAdapter() != null) {
			if(SDKUtil.isOboxSDK()) { //obox
				setSelection(AdapterView.INVALID_POSITION);
			} else {
				for (int i = 0; i < getAdapter().getCount(); i++) {
					View view = getChildAt(i);
					if (view != null) {
						if (view instanceof RadioButton) {
							view.setClickable(true);
							((RadioButton) view).setChecked(false);
						} else
							view.setSelected(false);
					}
				}
			}
		}
	}

	public Cards.Card getCard() {
		// Returns null while nothing is chosen, or when the position is past the end of the
		// current list.
		if (cardsPosition >= 0 && cardsPosition < datas.size())
			return datas.get(cardsPosition);
		return null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Registered only in setOboxAdapter. When the grid regains focus, the current card is
		// selected again after 1 ms.
		if (hasFocus)
			requestSelectItem(cardsPosition, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		cardsPosition = position;
		if (call != null)
			call.onItemClick(position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int position,long id) { //只有obox才执行此方法
		if (call != null && position >= 0)
			call.onItemFocus(position);
		
		// First every visible child is reset to a red price line; then the selected child is
		// turned fully white. A text with no newline gets an empty red span, since indexOf returns
		// -1.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View cview = parent.getChildAt(i);
			if (cview != null && cview instanceof TextView) {
				//先消除原来的
				TextView textView = (TextView) cview;
				String showText = textView.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(showText);
				style.setSpan(new ForegroundColorSpan(Color.RED), 0, showText.indexOf("\n") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(style);
			}	
		}
		cardsPosition = position;
		TextView now_textView = (TextView) view;
		String showText = now_textView.getText().toString();
		SpannableStringBuilder style = new SpannableStringBuilder(showText);
		style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		now_textView.setText(style);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Restores the red price line on the child at cardsPosition when the selection is lost.
		View view = getChildAt(cardsPosition);
		if (view != null && view instanceof TextView) {
			//释放，即改成红色字体
			TextView textView = (TextView) view;
			String showText = textView.getText().toString();
			SpannableStringBuilder style = new SpannableStringBuilder(showText);
			style.setSpan(new ForegroundColorSpan(Color.RED), 0, showText.indexOf("\n") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(style);
		}
	}

}
