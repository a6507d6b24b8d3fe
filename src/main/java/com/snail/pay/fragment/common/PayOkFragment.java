/*
 * Result screen after a successful payment. It saves the platform that was used under a key built
 * from the account, shows a success message that depends on the platform and card, and ends the
 * whole payment flow from either the back button or the OK button. Both buttons report 1 to
 * PaymentListener.finishPayProcess and then close the activity.
 */
package com.snail.pay.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.listener.PaymentListener;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.util.ResUtil;
import com.snail.sdk.core.util.ShareUtil;
import com.snail.sdk.core.util.SnailUtil;

public class PayOkFragment extends PayBaseFragment implements View.OnClickListener {
    
    private TextView textMessage;
    private View buttonOk,buttonBack;
    private View buttonPacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId("snailpay_ok_activity"), container, false);
        initTitle(view, "充值结果");
        buttonBack = view.findViewById(ResUtil.getViewId("snailpay_title_button_back"));
        buttonBack.setOnClickListener(this);
        textMessage = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_message"));
        buttonOk = view.findViewById(ResUtil.getViewId("snailpay_ok_button"));
        buttonOk.setOnClickListener(this);
        // The packs button is only kept when SnailUtil.isObox() is true; otherwise it is hidden.
        if(!SnailUtil.isObox()){
            buttonPacks = view.findViewById(ResUtil.getViewId("snailpay_ok_packs_button"));
            buttonPacks.setVisibility(View.GONE);
        }
        // The key includes the account, for example account "a" gives "snailpay_platform_id_a", so
        // each account keeps its own saved platform.
        ShareUtil.save(_mContext, "snailpay_platform_id_" + DataCache.getInstance().importParams.account, DataCache.getInstance().remember_platform_id);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        DataCache cache = DataCache.getInstance();
        // platformId 100 always gets the fixed message. Otherwise it depends on whether a card was
        // used.
        if (cache.paymentParams.platformId == 100) {
            textMessage.setText("已经成功充值");
        } else{
            if(cache.paymentParams.card == null){
                textMessage.setText("已支付成功");
            }else{
            // The credited amount is card money times amount, for example 50 and 2 give 100,
            // followed by the card's currency name.
            int money = (cache.paymentParams.card.getMoney()*cache.paymentParams.amount);
            textMessage.setText("已经成功充值"+money+cache.paymentParams.card.getCurrencyName());
            }
        }    
    }
    
    @Override
    public void onClick(View v) {
        // Back and OK do the same thing, so leaving the screen either way finishes the flow with
        // the same result code.
        if(v.equals(buttonBack)){
            PaymentListener.finishPayProcess(1);
            _mContext.finish();
        }else if(v.equals(buttonOk)){
            PaymentListener.finishPayProcess(1);
            _mContext.finish();
        }
    }

}
