/*
 * Collects a phone number and card number, shows the charge price, amount and currency from the
 * shared DataCache payment parameters, and on the next button looks the card up through
 * BankCardInfoSession. A card-info code of "0000" goes straight to building an order with
 * PayOneSession. Any other code stores the card-info entry in DataCache and opens
 * PayPhoneInfoFragment to collect more fields. The views are bound in onCreateView, which must run
 * before onActivityCreated and onClick use them.
 */
package com.snail.pay.fragment.common;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.snail.pay.entry.BankCardInfo;
import com.snail.pay.entry.Order;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.session.BankCardInfoSession;
import com.snail.pay.session.order.PayOneSession;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.ResUtil;

import java.math.BigDecimal;

public class PayPhoneFragment extends PayBaseFragment implements View.OnClickListener {
  private View nextPay;
  private TextView textPrice;
  private TextView textMoney;
  private TextView textUnit;
  private EditText phoneEdit;
  private EditText backNoEdit;
  private View layout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_phone_activity"), container,
        false);
    DataCache dataCache = DataCache.getInstance();
    initTitle(view, "语音支付");
    layout = view.findViewById(ResUtil.getViewId("sanilpay_layout_main"));
    phoneEdit = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_phone"));
    // The phone field is prefilled from SnailPayUtil.getPhoneNumber but stays editable, and
    // onClick reads whatever text is there at the time.
    phoneEdit.setText(SnailPayUtil.getPhoneNumber(_mContext));
    backNoEdit = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_backno"));
    textPrice = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_price"));
    // The layout's price text acts as a format pattern: the computed price is inserted with
    // String.format and the result is parsed as HTML, so markup in the resource string is
    // rendered.
    BigDecimal price = getChargePrice(dataCache.paymentParams.card, dataCache.paymentParams.amount);
    String money_tips = String.format(textPrice.getText().toString(), price.toString());
    textPrice.setText(Html.fromHtml(money_tips));
    textMoney = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_money"));
    // Shows the card's money multiplied by the purchase amount, so a card worth 10 bought with
    // amount 3 shows the product of 10 and 3.
    textMoney.setText(String.valueOf(dataCache.paymentParams.card.getMoney()
        * dataCache.paymentParams.amount));
    textUnit = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_money_lablel"));
    textUnit.setText(dataCache.paymentParams.card.getCurrencyName());
    nextPay = view.findViewById(ResUtil.getViewId("snailpay_next_button"));
    nextPay.setOnClickListener(this);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    layout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    if (v.equals(nextPay)) {
      DataCache dataCache = DataCache.getInstance();
      // The fields are checked in order, phone first, so at most one alert appears per click, and
      // each field's hint text is used as the alert message.
      if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
        AlertUtil.show(_mContext, phoneEdit.getHint().toString());
      } else if (TextUtils.isEmpty(backNoEdit.getText().toString())) {
        AlertUtil.show(_mContext, backNoEdit.getHint().toString());
      } else {
        // The request is sent only after both values are written into the shared payment
        // parameters.
        dataCache.paymentParams.mobileno = phoneEdit.getText().toString();
        dataCache.paymentParams.bankcardno = backNoEdit.getText().toString();
        getPayService().getRequest(_mContext,
            new BankCardInfoSession(new OnFinishListener<BankCardInfo>() {
              @Override
              public void notifyUIRefresh(BankCardInfo entry) {
                // Only the exact code "0000" takes the direct order path; every other code,
                // including null, goes to the detail screen.
                if ("0000".equals(entry.getCode())) {
                  buildOrder(new PayOneSession(new OnFinishListener<Order>() {
                    @Override
                    public void notifyUIRefresh(Order entry) {
                      // Only the code "1" counts as a finished order; any other code shows the
                      // order's own message.
                      if (!"1".equals(entry.getCode())) {
                        AlertUtil.show(_mContext, entry.getMessage());
                      } else {
                        finishOrder(entry);
                      }
                    }

                    @Override
                    public void notifyShowError(String message) {
                      AlertUtil.show(_mContext, message);
                    }
                  }));
                } else {
                  // The entry must be stored before startFragment, because PayPhoneInfoFragment
                  // reads paymentParams.entry in initCardInfo while it builds its view.
                  DataCache.getInstance().paymentParams.entry = entry;
                  startFragment(new PayPhoneInfoFragment());
                }
              }

              @Override
              public void notifyShowError(String message) {
                AlertUtil.show(_mContext, message);
              }
            }));
      }
    }
  }
}
