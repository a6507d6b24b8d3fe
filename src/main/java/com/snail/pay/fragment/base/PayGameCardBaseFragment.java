/*
 * Game-card recharge screen: the user picks a card type (sub-platform) and a denomination, then
 * enters card number and password, and the order is built after a captcha. onCreateView preselects
 * the current platform's first sub-platform and hides the form when there is none.
 * onActivityCreated wires the type selector; each click updates platformId in both the field and
 * DataCache and requests that type's denominations. notifyCardGridViewRefresh fills the grid, and
 * toNext validates input, writes it into the shared DataCache.paymentParams and submits a
 * PayGameCardSession.
 */
package com.snail.pay.fragment.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.snail.pay.entry.Order;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.listener.OnGridViewClickListener;
import com.snail.pay.listener.OnGridViewFocuslistener;
import com.snail.pay.session.order.PayGameCardSession;
import com.snail.pay.util.DataCache;
import com.snail.pay.v.CaptchaDialog;
import com.snail.pay.v.CardGridView;
import com.snail.pay.v.CardTypeGridView;
import com.snail.pay.v.CardTypeListView;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.ResUtil;
import com.snail.sdk.core.util.SnailUtil;

import java.math.BigDecimal;

/**
 *
 * 游戏卡充值界面基类
 * 
 */

public class PayGameCardBaseFragment extends PayBaseFragment
implements  View.OnClickListener {
	/**
	 * Either a CardTypeGridView when SnailUtil.isGameSDK() is true or a CardTypeListView
	 * otherwise; every cast below follows the same check.
	 */
	protected View cardTypeView;
	protected TextView textGridlab;
	protected TextView textTypelab;
	protected EditText inputCard;
	protected EditText inputPassword;
	protected TextView textPrice;
	protected View buttonPay;
	protected View gameCardLayout;
	protected CardGridView gridView;
	protected View view;
	protected int cardTypePosition;
	/**
	 * Focused denomination; reset to 0 whenever the grid is refilled.
	 */
	protected int cardsPosition;
	/**
	 * Multiplier for the card price and the value stored as amount when the order is built; starts
	 * at 1.
	 */
	protected int num = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化数据
		view = inflater.inflate(ResUtil.getLayoutId("snailpay_game_card_activity"), container, false);
		view.requestFocus();

		initTitle(view,platformName);
		initFloatBottom(view);
		
		gameCardLayout = view.findViewById(ResUtil.getViewId("snailpay_game_card_layout"));
		gridView = (CardGridView) view.findViewById(ResUtil.getViewId("snailpay_grid_view"));
		cardTypeView = view.findViewById(ResUtil.getViewId("snailpay_game_card_type_grid_view"));
		textPrice = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_price"));
		if (textPrice != null) {
			textPrice.setVisibility(View.GONE);
		}
		inputCard = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_card"));
		inputCard.setHint("请输入"+platformName+"卡号");
		inputPassword = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_password"));
		inputPassword.setHint("请输入"+platformName+"密码");
		buttonPay = view.findViewById(ResUtil.getViewId("snailpay_pay_button"));
		buttonPay.setOnClickListener(this);

		textGridlab = (TextView) view.findViewById(ResUtil.getViewId("snailpay_game_card_text_gridlab"));
		textGridlab.setText("请选择充值面额：");

		textTypelab = (TextView) view.findViewById(ResUtil.getViewId("snailpay_game_card_type_gridlab"));
		textTypelab.setText("请选择充值卡类型：");
		// getNowPlatformId gives -1 when the platform has no sub-platforms, so the form is hidden
		// and the cached platformId is left unchanged.
		if (getNowPlatformId()<0){
			SnailUtil.showToast(_mContext, "未获取到子渠道");
			gameCardLayout.setVisibility(View.GONE);
		}else{
			gameCardLayout.setVisibility(View.VISIBLE);
			// Preselects the first sub-platform so the cache holds a usable id before any type is
			// clicked.
			DataCache.getInstance().paymentParams.platformId=getNowPlatformId();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (cardTypeView != null) {
			if(SnailUtil.isGameSDK()){
				((CardTypeGridView) cardTypeView).setAdapter(_mContext, cardTypePosition, platforms.get(platPosition).getSubPlatforms());
				((CardTypeGridView) cardTypeView).setOnGridItemClickListener(new OnGridViewClickListener() {

					@Override
					public void onItemClick(View view,int position) {
						// Both the cache and the field are updated so the card request and the
						// later order use the chosen type.
						DataCache.getInstance().paymentParams.platformId=((CardTypeGridView) cardTypeView).getSubPlatform().getPlatformId();
						platformId=((CardTypeGridView) cardTypeView).getSubPlatform().getPlatformId();
						cardTypePosition = position;
						requestPayCards(platformId);
					}
				});
			}else{
				((CardTypeListView) cardTypeView).setAdapter(_mContext, cardTypePosition, platforms.get(platPosition).getSubPlatforms());
				((CardTypeListView) cardTypeView).setOnGridItemClickListener(new OnGridViewClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						DataCache.getInstance().paymentParams.platformId=((CardTypeListView) cardTypeView).getSubPlatform().getPlatformId();
						platformId=((CardTypeListView) cardTypeView).getSubPlatform().getPlatformId();
						cardTypePosition = position;
						requestPayCards(platformId);
					}
				});
			}
		}

	}
	protected int getNowPlatformId(){
		// Example: sub-platforms [A, B] return A's platform id, and an empty list returns -1.
		return platforms.get(platPosition).getSubPlatforms().size()<=0?-1:platforms.get(platPosition)
		.getSubPlatforms().get(0).getPlatformId();
	}
	@Override
	public void notifyCardGridViewRefresh() {
		displayMyPage(View.VISIBLE);
		cardsPosition = 0;
		int subPlatfromId = -1;
		// Only for platform id 223 are cards filtered by the selected type's sub-platform id; for
		// any other platform getCards receives -1.
		if (platformId == 223) {
			if(SnailUtil.isGameSDK()){
				subPlatfromId = ((CardTypeGridView) cardTypeView).getSubPlatform().getSubPlatformId();
			}else{
				subPlatfromId = ((CardTypeListView) cardTypeView).getSubPlatform().getSubPlatformId();
			}
		}
		gridView.setAdapter(_mContext, cardsPosition, false,
				CardGridView.Pattern.select, CardGridView.PriceMode.rmb,
				payCards.getCards(subPlatfromId),
				new OnGridViewFocuslistener() {
			@Override
			public void onItemFocus(int pos) {
				// Focus only records the position; toNext reads the card itself from
				// gridView.getCard().
				cardsPosition = pos;
			}

			@Override
			public void onItemClick(int pos) {

			}
		});
	}

	/**
	 * 点击下一步
	 */
	public void toNext() {
		String strCard = inputCard.getText().toString();
		String strPassword = inputPassword.getText().toString();
		final DataCache cache = DataCache.getInstance();
		// Checks run in the order card number, password, denomination, and stop at the first
		// failure with an alert.
		if (TextUtils.isEmpty(strCard)) {
			AlertUtil.show(_mContext, "请输入卡号");
		} else if (TextUtils.isEmpty(strPassword)) {
			AlertUtil.show(_mContext, "请输入密码");
		} else if (gridView.getCard() == null) {
			AlertUtil.show(_mContext, "请选择面额卡");
		} else {
			cache.paymentParams.cardNo = strCard;
			cache.paymentParams.cardPassword = strPassword;

			cache.paymentParams.card = gridView.getCard();
			// Compares face value times the amount already held in the cache against leastCharge;
			// amount is set to num only later, in the captcha callback. Example: money 10, amount
			// 1, leastCharge 20 shows the minimum alert.
			if(gridView.getCard().getMoney()* cache.paymentParams.amount<cache.importParams.leastCharge){
				AlertUtil.show(_mContext, "您至少要选择充值 "+cache.importParams.leastCharge+
							" "+cache.paymentParams.card.getCurrencyName());
			}else{
				showCaptchaDialog(_mContext, 1,new CaptchaDialog.OnDialogCallbackListener() {
					@Override
					public void onCaptchaCallback(int code, String captchaValue,String random) {
						DataCache cache = DataCache.getInstance();
						cache.paymentParams.captchaValue = captchaValue;
						cache.paymentParams.random=random;
						if(SnailUtil.isGameSDK()){
							// The type is read from the selector when the captcha is answered, not
							// when toNext started.
							cache.paymentParams.dcardType = ((CardTypeGridView) cardTypeView).getSubPlatform().getSubPlatformId();
						}else{
							cache.paymentParams.dcardType = ((CardTypeListView) cardTypeView).getSubPlatform().getSubPlatformId();
						}
						// Example: price 100.00 and num 1 give 1E+2 after stripTrailingZeros, and
						// toPlainString turns that into "100"; 50.50 becomes "50.5".
						cache.paymentParams.dcardMoney = gridView.getCard().getPrice().multiply(new BigDecimal(num)).stripTrailingZeros().toPlainString();
						cache.paymentParams.amount = num;
						buildOrder(new PayGameCardSession(new OnFinishListener<Order>() {
							@Override
							public void notifyUIRefresh(Order entry) {
								// This session signals success with code "success"; any other code
								// shows the server message and leaves the form as it is.
								if (!"success".equals(entry.getCode())) {
									AlertUtil.show(_mContext, entry.getMessage());
								} else {
									finishOrder(entry);
								}
							}

							@Override
							public void notifyShowError(String text) {
								AlertUtil.show(_mContext, text);
							}
						}));
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonPay))
			toNext();
	}
}
