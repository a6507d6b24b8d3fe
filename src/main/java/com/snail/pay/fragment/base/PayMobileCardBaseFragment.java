/*
 * Mobile recharge-card screen: once the denominations for platformId arrive, the grid is filled
 * and the pay button is enabled, and focusing a denomination updates the shown charge price. A
 * click validates the selection, card number and password and stores them in
 * DataCache.paymentParams. It then asks for a captcha and submits a PayMobileCardSession, whose
 * reply must carry msgcode "200" before the order is finished.
 */
package com.snail.pay.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.snail.pay.SnailConst;
import com.snail.pay.entry.Cards;
import com.snail.pay.entry.Order;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.listener.OnGridViewFocuslistener;
import com.snail.pay.session.order.PayMobileCardSession;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.pay.v.CaptchaDialog;
import com.snail.pay.v.CardGridView;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值卡界面基类
 * 
 */

public class PayMobileCardBaseFragment extends PayBaseFragment
		implements View.OnClickListener, OnGridViewFocuslistener {
	protected String title = "手机充值卡";
	protected View view;
	protected CardGridView gridView;// 面额选择
	protected EditText inputCard;// 充值卡号
	protected EditText inputPassword;// 充值卡密码
	protected TextView textPrice;// 实际充值金额/折扣
	protected View buttonPay;// 付款
	/**
	 * Stays -1 until the user focuses a denomination; passed back to the adapter whenever the grid
	 * is refilled.
	 */
	protected int cardsPosition = -1;// 当前选择卡

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// 初始化视图
		view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_mobile_card_activity"), container, false);
		initTitle(view,title);
		initFloatBottom(view);

		// 面额列表
		gridView = (CardGridView) view.findViewById(ResUtil.getViewId("snailpay_grid_view"));
		inputCard = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_card"));
		// The layout's hints are format templates: the card title is inserted into them, and
		// onClick reuses the same hints as validation messages.
		inputCard.setHint(String.format(inputCard.getHint().toString(), title));
		inputPassword = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_password"));
		inputPassword.setHint(String.format(inputPassword.getHint().toString(), title));
		textPrice = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_price"));
		buttonPay = view.findViewById(ResUtil.getViewId("snailpay_pay_button"));

		// 设置付款金额
		textPrice.setText(Html.fromHtml(String.format(textPrice.getHint().toString(), "0.00")));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestPayCards(platformId);
	}

	@Override
	public void notifyCardGridViewRefresh() {
		displayMyPage(View.VISIBLE);
		gridView.setAdapter(_mContext, cardsPosition, false,
				CardGridView.Pattern.select, CardGridView.PriceMode.rmb,
				payCards.getCards(), this);
		// The pay listener is attached only once cards are loaded, so the button does nothing
		// before that.
		buttonPay.setOnClickListener(this);
	}

	/**
	 * 改变显示金额
	 */
	private void changeTextPrice() {
		Cards.Card c = gridView.getCard();
		if (c != null) {
			// Price for one card from the inherited getChargePrice; the text stays unchanged while
			// no card is selected.
			String priceFormatted = String.format(textPrice.getHint().toString(), getChargePrice(c, 1));
			textPrice.setText(Html.fromHtml(priceFormatted));
		}
	}

	@Override
	public void onClick(View v) {
		final String strCard = inputCard.getText().toString();
		final String strPassword = inputPassword.getText().toString();

		// The denomination is checked first, then card number, then password; the first empty one
		// is reported with its hint.
		if (gridView.getCard() == null) {
			AlertUtil.show(_mContext, "请选择面额卡");
		} else if (TextUtils.isEmpty(strCard)) {
			AlertUtil.show(_mContext, inputCard.getHint().toString());
		} else if (TextUtils.isEmpty(strPassword)) {
			AlertUtil.show(_mContext, inputPassword.getHint().toString());
		} else {
			DataCache cache = DataCache.getInstance();
			cache.paymentParams.card = gridView.getCard();
			cache.paymentParams.cardNo = strCard;
			cache.paymentParams.cardPassword = strPassword;
			showCaptchaDialog(_mContext, 1, new CaptchaDialog.OnDialogCallbackListener() {

				@Override
				public void onCaptchaCallback(int statusCode, String intputText, String captchaId) {
					DataCache.getInstance().paymentParams.captchaValue = intputText;
					DataCache.getInstance().paymentParams.random=captchaId;
					buildOrder(new PayMobileCardSession(new OnFinishListener<Order>() {
						@Override
						public void notifyUIRefresh(Order entry) {
							// This session signals an accepted request with code "1"; any other
							// code only shows the server message.
							if (!entry.getCode().equals("1")) {
								SnailPayUtil.showToast(entry.getMessage());
							} else {
								// Only msgcode "200" finishes the order, and a code found in
								// SnailConst.ErrorMap shows its mapped text. A missing
								// paymentParams or msgcode, an unknown code or a JSONException all
								// fall through to the generic failure toast.
								if (entry.getJson().has("paymentParams")) {
									JSONObject paymentParams;
									try {
										paymentParams = entry.getJson().getJSONObject("paymentParams");
										if (paymentParams.has("msgcode")) {
											String msgCode = paymentParams.getString("msgcode");
											if ("200".equals(msgCode)) {
												finishOrder(entry);
												return;
											} else if (SnailConst.ErrorMap.containsKey(msgCode)) {
												String msg = SnailConst.ErrorMap.get(msgCode);
												SnailPayUtil.showToast(msg);
												return;
											}
										}
									} catch (JSONException e) {
									}

								}
								SnailPayUtil.showToast("支付失败");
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

	@Override
	public void onItemFocus(int position) {
		// Focus both selects the card and refreshes the price; clicks are ignored.
		cardsPosition = position;
		changeTextPrice();
	}

	@Override
	public void onItemClick(int position) {
	}
}
