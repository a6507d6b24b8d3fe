/*
 * Result screen after a failed payment. It shows card tips, or hides them when platformId is 304,
 * and lets the user query the order state again. The query result decides what happens: paid and
 * credited goes to PayOkFragment, a failed payment shows a toast, and anything else says the
 * result is still being confirmed.
 */
package com.snail.pay.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.pay.entry.CheckOrder;
import com.snail.pay.entry.Order;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.ResUtil;

public class PayFaildFragment extends PayBaseFragment implements View.OnClickListener {

    private TextView textMessage;
    private Button buttonFaild;
    private LinearLayout layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId("snailpay_faild_activity"), container, false);
        initTitle(view, "充值结果");
        textMessage = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_message"));
        buttonFaild = (Button) view.findViewById(ResUtil.getViewId("snailpay_ok_button"));
        buttonFaild.setText("查询订单状态");
        buttonFaild.setOnClickListener(this);
        layout = (LinearLayout) view.findViewById(ResUtil.getViewId("snailpay_faild_info_layout"));
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // When platformId is 304 the whole tips layout is hidden; every other platform gets the
        // card recharge tips.
        if(DataCache.getInstance().paymentParams.platformId ==304){
            layout.setVisibility(View.GONE);
        }else{
            textMessage.setText("1.请确保您的游戏卡余额充足，否则可能会导致充值失败。\n2.请检查您所选面额是否与您的卡面额一致，否则可能会导致充值失败。\n3.充值卡密码连续输入错误超过5次，您的充值卡充值权限将会被锁，请勿重复提交。\n4.如果您的充值卡充值权限被锁，请拨打相应服务提供商热线进行咨询及解锁。\n5.客服热线：00000。");
        }
    }
    
    @Override
    public void onClick(View v) {
        if(v.equals(buttonFaild)){
            // The progress dialog shown here is hidden in both callbacks, on success and on error.
            AlertUtil.showProgress(_mContext, "等待支付结果...");
            Order order = DataCache.getInstance().order;
            requestCheckOrder(order.getImprestOrder().getOrderNo(), true, new OnFinishListener<CheckOrder>() {

                @Override
                public void notifyUIRefresh(CheckOrder entry) {
                    AlertUtil.hideProgress();
                    // Success needs both the imprest state and the pay state to be "1". A pay
                    // state of "2" means failure, and any other mix, for example pay "1" with
                    // imprest "0", is treated as pending.
                    if ("1".equals(entry.getImprestState()) && "1".equals(entry.getPayState())) {
                        startFragment(new PayOkFragment());
                    }else if("2".equals(entry.getPayState())){
                        SnailPayUtil.showToast("支付失败");
                    }else{
                        SnailPayUtil.showToast("支付结果确认中，请稍后再试");
                    }
                }

                @Override
                public void notifyShowError(String message) {
                    AlertUtil.hideProgress();
                    SnailPayUtil.showToast(message);
                }
            });
        }
    }
}
