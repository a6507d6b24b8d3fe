/*
 * Reads everything from the snail DataCache: paymentParams for the platform, card and order text,
 * and importParams for the account. Subclasses can change the title, the fields shown and the
 * state request through the protected hooks. On a web channel each press queries the order's
 * state, and an unpaid result opens the pay page in a browser, so a later press checks it again.
 */
package com.snail.billing.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.util.ResUtil;
import com.snail.billing.DataCache;
import com.snail.billing.PaymentParams;
import com.snail.billing.json.JsonOrder;
import com.snail.billing.session.OrderQuerySession;
import com.snail.pay.PayConst;
import com.snail.pay.SnailPay;
import com.snail.pay.listener.PaymentListener;

/**
 * The recharge order that PayOneSession answered (paymentParams.orderResponse). The button pays it on
 * its platform: an app channel through SnailPay.toPay, whose answer decides (paid opens
 * PaymentOkFragment, else its message and the player stays); a web channel's payment only the server
 * can tell, so the button asks it for the order's state: paid opens PaymentOkFragment, unpaid opens
 * the order's pay page.
 */
public class OrderFragment extends BillingFragment {

	protected TextView textOrderId;

	protected TextView textProductName;

	protected TextView textAccount;

	protected TextView textMoney;

	private View buttonPay;

	private HttpSession session;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, container, "cyrorel_order_activity", getTitle());
		textOrderId = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_order_text_order_id"));
		textProductName = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_order_text_product_name"));
		textAccount = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_order_text_account"));
		textMoney = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_order_text_money"));
		buttonPay = view.findViewById(ResUtil.getViewId("cyrorel_order_button_pay"));
		buttonPay.setOnClickListener(this);
		// Runs during view creation, so paymentParams.orderResponse and card must already be set.
		initOrderInfo();
		return view;
	}

	protected String getTitle() {
		return DataCache.getInstance().paymentParams.platformName;
	}

	protected void initOrderInfo() {
		DataCache cache = DataCache.getInstance();
		JsonOrder order = new JsonOrder(cache.paymentParams.orderResponse);
		textOrderId.setText(String.format("订单号为: %s", order.getOrderNo()));
		textProductName.setText(String.format("充值产品: %s", cache.paymentParams.card.getName()));
		textAccount.setText(String.format("充值账号: %s", cache.importParams.account));
		// Example: an order whose money is "30" shows 应付金额: 30 元.
		textMoney.setText(String.format("应付金额: %s 元", order.getMoney()));
	}

	/** The request whose JsonOrder answer tells whether the order is paid. */
	protected HttpSession newStateSession() {
		// Parses orderResponse again on each call for its order number, instead of caching it.
		return new OrderQuerySession(new JsonOrder(DataCache.getInstance().paymentParams.orderResponse).getOrderNo());
	}

	/** The web channels, paid on the order's pay page. */
	private static boolean isWebPlatform(int platformId) {
		// Three web platform ids; every other id goes through SnailPay.toPay.
		return platformId == PayConst.Platform.TYPE_ALIPAY_WEB || platformId == PayConst.Platform.TYPE_TENPAY
				|| platformId == PayConst.Platform.TYPE_QUICK_MONEY_PAY;
	}

	protected void pay() {
		PaymentParams paymentParams = DataCache.getInstance().paymentParams;
		if (isWebPlatform(paymentParams.platformId)) {
			checkState();
		} else {
			// The app channel gets the pay parameters carried in the order response. Only
			// resultCode 1 moves on; any other code leaves this screen as it is and shows nothing.
			SnailPay.toPay(getActivity(), paymentParams.platformId, new JsonOrder(paymentParams.orderResponse).getPaymentParams(), new PaymentListener.OnFinishListener() {

				@Override
				public void finishPayProcess(int resultCode) {
					if (resultCode == 1) {
						startFragment(new PaymentOkFragment());
					}
				}
			});
		}
	}

	protected void checkState() {
		// Stored so onHttpCallback reacts only to this query's answer; a second press replaces it.
		session = newStateSession();
		request(session);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonPay)) {
			pay();
		}
	}

	@Override
	public void onHttpCallback(HttpSession... httpSessions) {
		for (HttpSession httpSession : httpSessions) {
			if (httpSession.equals(session)) {
				JsonOrder order = new JsonOrder((String) session.getResponseData());
				// Checks in this order: a failed query shows its message; a paid order opens the
				// result screen on any channel; an unpaid web order opens its pay URL; an unpaid
				// order on another channel shows the not-paid notice.
				if (!order.getCode().equals("1")) {
					Toast.makeText(getActivity(), order.getMessage(), Toast.LENGTH_SHORT).show();
				} else if (order.isPaid()) {
					startFragment(new PaymentOkFragment());
				} else if (isWebPlatform(DataCache.getInstance().paymentParams.platformId)) {
					// The pay URL comes from the stored orderResponse, not from the state reply.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new JsonOrder(DataCache.getInstance().paymentParams.orderResponse).getPayUrl())));
				} else {
					Toast.makeText(getActivity(), "订单尚未支付", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
