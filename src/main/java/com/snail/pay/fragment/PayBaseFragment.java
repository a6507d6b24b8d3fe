/*
 * Shared base of the pay screens. On attach it copies the channel list and the chosen channel's
 * id, name and position out of DataCache. Its request helpers go through getPayService; on success
 * they call displayMyPage and the notify…Refresh hooks, and on failure they show the message with
 * AlertUtil. finishOrder is the common end of an order request: it stores the order in DataCache
 * and picks the next screen by channel id. startFragment requires the host activity to be a
 * PayBaseFragmentActivity.
 */
package com.snail.pay.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.snail.pay.BaseFragment;
import com.snail.pay.PayService;
import com.snail.pay.entry.Cards;
import com.snail.pay.entry.CheckOrder;
import com.snail.pay.entry.Order;
import com.snail.pay.entry.PaymentParams;
import com.snail.pay.entry.Platform;
import com.snail.pay.entry.Platforms;
import com.snail.pay.fragment.common.OrderFragment;
import com.snail.pay.fragment.common.PayFaildFragment;
import com.snail.pay.fragment.common.PayOkFragment;
import com.snail.pay.session.CardsSession;
import com.snail.pay.session.CheckOrderSession;
import com.snail.pay.util.DataCache;
import com.snail.pay.v.CaptchaDialog;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

import java.util.List;

/**
 * Base of the pay screens: the channel chosen before it, the channel list and the cards, the
 * captcha, and where an order goes once the server made it.
 */
public class PayBaseFragment extends BaseFragment {

    private static String TAG = "SNAILSDK_PayBaseFragment";

    /**
     * Set in onAttach; the request callbacks use it to show alerts and to pass to the service, so
     * it is null before the screen is attached.
     */
    protected Activity _mContext;

    /**
     * Taken from DataCache on attach, and taken again after requestPayPlatforms succeeds.
     */
    protected List<Platform> platforms;

    /**
     * Set only when a CardsSession answers with code "1"; it stays null until then.
     */
    protected Cards payCards;

    /** 自定义金额提示, %s = 单笔上限 */
    protected String limit_money_tip = "请输入整数金额，单笔上限<font color=\"#ff363f\">%s</font>元";

    protected String no_limit_money_tip = "请输入整数金额";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _mContext = activity;
        DataCache cache = DataCache.getInstance();
        platforms = cache.platforms;
        // These are copies, so later changes to DataCache.paymentParams reach this screen only
        // when it is attached again.
        platformId = cache.paymentParams.platformId;
        platformName = cache.paymentParams.platformName;
        platPosition = cache.paymentParams.platPosition;
    }

    /** 客服电话 of the channel, where the layout has room for it */
    protected void initFloatBottom(View view) {
        TextView telephone = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_telephone"));
        String number = DataCache.getInstance().paymentParams.platformTelephone;
        // The text is set only when this layout has the view and a number is known; otherwise the
        // layout's own text stays.
        if (telephone != null && !TextUtils.isEmpty(number)) {
            telephone.setText(String.format("客服电话: %s", number));
        }
    }

    /** Hides the tips that the game build does not show. */
    protected void GoneTipForGame(View view) {
        View tips = view.findViewById(ResUtil.getViewId("snailpay_text_tips"));
        if (tips != null) {
            tips.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the host activity, so a screen attached to any other activity throws
     * ClassCastException here.
     */
    protected void startFragment(Fragment fragment) {
        ((PayBaseFragmentActivity) getActivity()).startFragment(fragment);
    }

    protected void showCaptchaDialog(Context context, int hostType, CaptchaDialog.OnDialogCallbackListener l) {
        // The dialog is built and not kept; it gets the pay service and the host type, and it
        // reports back through the listener.
        new CaptchaDialog(context, getPayService(), hostType, l);
    }

    protected void requestPayPlatforms() {
        getPayService().getPlatforms(_mContext, new PayService.OnRequestListener<Platforms>() {

            @Override
            public void onSuccess(Platforms entry) {
                // Takes the list from DataCache rather than from the entry passed in, so the
                // screen shows whatever the cache holds when this callback runs.
                platforms = DataCache.getInstance().platforms;
                displayMyPage(View.VISIBLE);
                notifyPlatformGridViewRefresh();
            }

            @Override
            public void onFailed(String message) {
                AlertUtil.show(_mContext, message);
            }
        });
    }

    protected void requestPayCards(int platformId) {
        LogUtil.i(TAG, "获取面额 " + platformId);
        // A new session is made for each call because the channel id is fixed in CardsSession's
        // constructor.
        getPayService().getRequest(_mContext, new CardsSession(platformId, new OnFinishListener<Cards>() {

            @Override
            public void notifyUIRefresh(Cards entry) {
                // Code "1" means success; any other code leaves payCards as it was and shows the
                // server's message.
                if ("1".equals(entry.getCode())) {
                    payCards = entry;
                    displayMyPage(View.VISIBLE);
                    notifyCardGridViewRefresh();
                } else {
                    AlertUtil.show(_mContext, entry.getMessage());
                }
            }

            @Override
            public void notifyShowError(String message) {
                AlertUtil.show(_mContext, message);
            }
        }));
    }

    /**
     * One shared way for subclasses and finishOrder to ask for an order's state; showProgress is
     * passed on to the session.
     */
    protected void requestCheckOrder(String orderNo, boolean showProgress, OnFinishListener<CheckOrder> l) {
        getPayService().getRequest(_mContext, new CheckOrderSession(orderNo, showProgress, l));
    }

    /**
     * The server made the order: cards are paid by the server at once, so their state is asked
     * for (paid: PayOkFragment, else PayFaildFragment); phone pay (304) is confirmed on the phone
     * afterwards (PayFaildFragment asks for the state); every other channel pays on the order
     * screen.
     */
    protected void finishOrder(Order order) {
        DataCache cache = DataCache.getInstance();
        // The order and its JSON text are saved before any screen starts, so the next screen can
        // read them from DataCache.
        cache.order = order;
        cache.paymentParams.orderResponse = order.getJson().toString();
        PaymentParams payment = cache.paymentParams;
        // Example: platformId 223 asks for the order state and goes to PayOkFragment only if both
        // states are "1"; 304 goes straight to PayFaildFragment; an id that is not listed, such as
        // 0, goes to OrderFragment.
        switch (payment.platformId) {
        case 100:
        case 181:
        case 309:
        case 223:
        case 227:
            requestCheckOrder(order.getImprestOrder().getOrderNo(), true, new OnFinishListener<CheckOrder>() {

                @Override
                public void notifyUIRefresh(CheckOrder entry) {
                    // Both states must be "1": imprestState "1" with payState "2" counts as not
                    // paid.
                    boolean paid = "1".equals(entry.getImprestState()) && "1".equals(entry.getPayState());
                    startFragment(paid ? new PayOkFragment() : new PayFaildFragment());
                }

                @Override
                public void notifyShowError(String message) {
                    // A failed check request is treated as an unpaid order and is not retried.
                    startFragment(new PayFaildFragment());
                }
            });
            break;
        case 304:
            startFragment(new PayFaildFragment());
            break;
        default:
            startFragment(new OrderFragment());
            break;
        }
    }
}
