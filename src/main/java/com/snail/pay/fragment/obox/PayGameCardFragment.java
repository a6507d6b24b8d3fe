/*
 * Obox screen for picking a game card. A card type grid, built from the sub-platforms of the
 * chosen platform, drives the card requests. Each refresh fills a card grid. A card click stores
 * the card, sub-platform id and price in the shared PaymentParams, and opens PayCardFragment when
 * the minimum charge is met. The card section starts hidden and is shown on refresh; isBack hides
 * it again, so back first returns to the type grid.
 */
package com.snail.pay.fragment.obox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snail.pay.GameCardConst;
import com.snail.pay.fragment.base.PayGameCardBaseFragment;
import com.snail.pay.listener.OnGridViewClickListener;
import com.snail.pay.listener.OnGridViewFocuslistener;
import com.snail.pay.util.DataCache;
import com.snail.pay.v.CardGridView;
import com.snail.pay.v.CardTypeGridView;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

import java.math.BigDecimal;

public class PayGameCardFragment extends PayGameCardBaseFragment {

    private static String TAG = "SNAILSDK_PayGameCardFragment";

    private CardTypeGridView cardTypeView;

    public PayGameCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载模板
        view = inflater.inflate(ResUtil.getLayoutId("snailpay_game_card_activity"), container, false);
        view.requestFocus();

        // 获得模板上的控件
        initTitle(view, platformName);
        gridView = (CardGridView) view.findViewById(ResUtil.getViewId("snailpay_grid_view"));
        cardTypeView = (CardTypeGridView) view.findViewById(ResUtil.getViewId("snailpay_game_card_type_grid_view"));

        // 初始化界面显示多个属性
        textGridlab = (TextView) view.findViewById(ResUtil.getViewId("snailpay_game_card_text_gridlab"));
        textGridlab.setText("请选择充值面额：");

        // 界面显示配置
        displayMyPage(View.GONE);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // platforms.get(platPosition) requires platPosition to be a valid index into platforms;
        // cardTypePosition marks which type is shown as current.
        cardTypeView.setAdapter(_mContext, cardTypePosition, platforms.get(platPosition).getSubPlatforms());

        cardTypeView.setOnGridItemClickListener(new OnGridViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A type tap switches both the cached and the local platform id to that
                // sub-platform and reloads its cards. cardTypePosition is kept for the type lookup
                // on refresh and for isBack.
                DataCache.getInstance().paymentParams.platformId = cardTypeView.getSubPlatform().getPlatformId();
                platformId = cardTypeView.getSubPlatform().getPlatformId();
                cardTypePosition = position;
                requestPayCards(platformId);
            }
        });

    }

    /**
     * 刷新界面
     */
    @Override
    public void notifyCardGridViewRefresh() {
        displayMyPage(View.VISIBLE);
        cardsPosition = 0;
        // Only platform 223 filters cards by type, using the id from GameCardConst.CARD_TYPE_IDS
        // at cardTypePosition; for example, position 2 uses CARD_TYPE_IDS[2]. Every other platform
        // passes -1 to getCards.
        int cardTypeId = -1;
        if (platformId == 223) {
            cardTypeId = GameCardConst.CARD_TYPE_IDS[cardTypePosition];
        }

        gridView.setOboxAdapter(_mContext, cardsPosition, false, payCards.getCards(cardTypeId), new OnGridViewFocuslistener() {
            @Override
            public void onItemFocus(int position) {
                cardsPosition =  position;
            }

            @Override
            public void onItemClick(int position) {
                DataCache dataCache = DataCache.getInstance();
                cardsPosition =  position;
                LogUtil.i(TAG, String.format("当前位置 %s", cardsPosition));
                dataCache.paymentParams.card = gridView.getCard();
                dataCache.paymentParams.dcardType = cardTypeView.getSubPlatform().getSubPlatformId();
                // Price as a plain string without trailing zeros; for example, 30.00 becomes "30"
                // and 15.50 becomes "15.5". Multiplying by 1 leaves the value unchanged.
                dataCache.paymentParams.dcardMoney = dataCache.paymentParams.card.getPrice().multiply(new BigDecimal(1)).stripTrailingZeros().toPlainString();
                // Quantity is fixed at 1, so the minimum check compares the card's money alone.
                // For example, money 100 against leastCharge 500 shows the at-least-500 alert and
                // stays on this screen.
                dataCache.paymentParams.amount = 1;
                if (dataCache.paymentParams.card.getMoney() * dataCache.paymentParams.amount < dataCache.importParams.leastCharge) {
                    AlertUtil.show(_mContext, "您至少要选择充值 " + dataCache.importParams.leastCharge + " " + dataCache.paymentParams.card.getCurrencyName());
                } else {
                    startFragment(new PayCardFragment());
                }

            }
        });
    }

    /**
     * 判断退出是否显示充值类型界面
     */
    public boolean isBack() {
        // Returns true when the card section is already hidden, leaving nothing to close.
        // Otherwise it hides the section and gives focus back to the type grid. It also resets the
        // current type's background to its normal image and returns false, so one back press only
        // closes the cards.
        boolean isback = true;
        if (layout.getVisibility() == View.VISIBLE) {
            displayMyPage(View.GONE);
            cardTypeView.setFocusable(true);
            cardTypeView.requestFocus();
            int drawable = ResUtil.getDrawableId(cardTypeView.getSubPlatform().getNormalImage());
            cardTypeView.getChildAt(cardTypePosition).setBackgroundResource(drawable);
            isback = false;
        }
        return isback;
    }
}
