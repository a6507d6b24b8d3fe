/*
 * Shows an order summary built from the DataCache payment parameters: the product, the credited
 * amount and the amount to pay. When the pay button is pressed it asks for a captcha, stores the
 * captcha value and its random token in DataCache, and then builds an order through
 * PayUnipaySession. An order code of "1" is finished; any other code, or an error, is shown in an
 * alert.
 */
package com.snail.pay.fragment.common;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.snail.pay.entry.Order;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.session.order.PayUnipaySession;
import com.snail.pay.util.DataCache;
import com.snail.pay.v.CaptchaDialog;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.ResUtil;

import java.math.BigDecimal;

public class PayUnFragment extends PayBaseFragment implements View.OnClickListener {
  private TextView productName;
  private TextView compay;
  private TextView tel;
  private TextView price;
  private TextView money;
  private Button buttonPay;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_payun_activity"), container,
        false);
    initTitle(view, DataCache.getInstance().paymentParams.platformName);
    displayMyPage(View.VISIBLE);
    productName = (TextView) view.findViewById(ResUtil.getViewId("snailpay_payun_text_product_name"));
    compay = (TextView) view.findViewById(ResUtil.getViewId("snailpay_payun_text_compay"));
    tel = (TextView) view.findViewById(ResUtil.getViewId("snailpay_payun_text_tel"));
    price = (TextView) view.findViewById(ResUtil.getViewId("snailpay_payun_text_price"));
    money = (TextView) view.findViewById(ResUtil.getViewId("snailpay_payun_text_money"));
    buttonPay = (Button) view.findViewById(ResUtil.getViewId("snailpay_pay_button"));
    initOrderInfo();
    return view;
  }

  /**
   * Amounts are wrapped in font tags and rendered with Html.fromHtml, so only the number is
   * colored.
   */
  public void initOrderInfo() {
    DataCache dataCache = DataCache.getInstance();
    // The product line uses the money of a single card, not money multiplied by the amount.
    productName.setText(String.format("购买产品: 免商店%s%s",
        dataCache.paymentParams.card.getMoney(), dataCache.paymentParams.card.getCurrencyName()));
    compay.setText("开发商: 示例公司");
    money.setText(Html.fromHtml("充值金额: <font color=\"#ff363f\">"
        + (dataCache.paymentParams.card.getMoney() * dataCache.paymentParams.amount) + "</font>"
        + dataCache.paymentParams.card.getCurrencyName()));
    // The price is multiplied as a BigDecimal, so a price of 6.00 with amount 2 prints 12.00
    // without floating-point rounding.
    price.setText(Html.fromHtml("应付金额: <font color=\"#ff363f\">"
        + dataCache.paymentParams.card.getPrice().multiply(
            new BigDecimal(dataCache.paymentParams.amount)) + "</font>元"));
    tel.setText("客服电话: 0000-00000000");
    buttonPay.setText("确认支付");
    buttonPay.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.equals(buttonPay)) {
      // The order is built only inside the captcha callback, after the captcha value and random
      // token are in DataCache; the callback's code argument is not checked.
      showCaptchaDialog(_mContext, 0, new CaptchaDialog.OnDialogCallbackListener() {
        @Override
        public void onCaptchaCallback(int code, String captchaValue, String random) {
          DataCache.getInstance().paymentParams.captchaValue = captchaValue;
          DataCache.getInstance().paymentParams.random = random;
          buildOrder(new PayUnipaySession(new OnFinishListener<Order>() {
            @Override
            public void notifyUIRefresh(Order entry) {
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
          }, _mContext));
        }
      });
    }
  }
}
