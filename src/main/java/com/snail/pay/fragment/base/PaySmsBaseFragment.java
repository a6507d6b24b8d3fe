/*
 * Shows card face values for one of the sub-platforms of the platform at platPosition, with one
 * navigation tab per sub-platform. Tapping a tab switches platformId and reloads the cards; each
 * refresh rebuilds the grid in select mode with the first item as the current position, and
 * focusing an item re-prices one unit of it. The pay button hands the chosen card and platform to
 * DataCache in toNext and opens the next fragment for the platform ids it handles.
 */
package com.snail.pay.fragment.base;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snail.pay.entry.Cards;
import com.snail.pay.entry.Platform;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.fragment.common.PayUnFragment;
import com.snail.pay.listener.OnGridViewFocuslistener;
import com.snail.pay.listener.OnTabClickListener;
import com.snail.pay.util.DataCache;
import com.snail.pay.v.CardGridView;
import com.snail.pay.v.CustemNavTabView;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class PaySmsBaseFragment extends PayBaseFragment implements View.OnClickListener {

    protected View view;

    protected CardGridView gridView;

    protected TextView textPrice;

    protected TextView textGridlab;

    protected View buttonPay;

    // 快捷支付选中值
    protected int cardsPosition;

    /**
     * Filled in onCreateView from the selected platform's sub-platforms; tab positions index into
     * it.
     */
    protected List<Platform> platformList = new ArrayList<Platform>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_sms_activity"), container, false);

        initTitle(view, DataCache.getInstance().paymentParams.platformName);

        initFloatBottom(view);

        platformList = platforms.get(platPosition).getSubPlatforms();
        CustemNavTabView navTabView = (CustemNavTabView) view.findViewById(ResUtil
                .getViewId("snailpay_tab_layout_CustemNavTabView"));
        navTabView.setCustemTab(_mContext, platformList);
        navTabView.setOnTabClickListener(new OnTabClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The tab position indexes platformList, so the tabs must be built from this same
                // list.
                platformId = platformList.get(position).getPlatformId();
                requestPayCards(platformId);
            }
        });

        gridView = (CardGridView) view.findViewById(ResUtil.getViewId("snailpay_grid_view"));
        textPrice = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_price"));
        textPrice.setText(Html.fromHtml(String.format(textPrice.getHint().toString(), "0.00")));

        textGridlab = (TextView) view.findViewById(ResUtil.getViewId("snailpay_sms_text_gridlab"));
        textGridlab.setText("请选择充值面额：");

        buttonPay = view.findViewById(ResUtil.getViewId("snailpay_pay_button"));
        buttonPay.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts on the first sub-platform, so the list must hold at least one entry; get(0)
        // throws IndexOutOfBoundsException on an empty list.
        platformId = platformList.get(0).getPlatformId();
        requestPayCards(platformId);
    }

    private void changeTextPrice() {
        Cards.Card card = gridView.getCard();
        if (card != null) {
            // Always prices a single unit, since this screen has no amount field.
            String price = String.format(textPrice.getHint().toString(), getChargePrice(card, 1));
            textPrice.setText(Html.fromHtml(price));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonPay)) {
            toNext();
        }
    }

    /**
     * Copies the platform and the selected card into DataCache before moving on; without a
     * selected card it only asks for one.
     */
    public void toNext() {
        if (gridView.getCard() == null) {
            AlertUtil.show(_mContext, "请选择面额卡");
            return;
        }
        DataCache.getInstance().paymentParams.platformId = platformId;
        DataCache.getInstance().paymentParams.card = gridView.getCard();
        DataCache.getInstance().paymentParams.productName = gridView.getCard().getCardName();
        if (platformId == 212) {// 联通
            startFragment(new PayUnFragment());
        } else if (platformId == 225) {

        } else if (platformId == 305) {

        }
    }

    @Override
    public void notifyCardGridViewRefresh() {
        // Every card reload resets the position to the first item, including after a tab switch.
        cardsPosition = 0;
        gridView.setAdapter(getActivity(), cardsPosition, false, CardGridView.Pattern.select, payCards.getCards(),
                new OnGridViewFocuslistener() {

                    @Override
                    public void onItemFocus(int position) {
                        cardsPosition = position;
                        changeTextPrice();
                    }

                    @Override
                    public void onItemClick(int position) {
                    }
                });
    }

}
