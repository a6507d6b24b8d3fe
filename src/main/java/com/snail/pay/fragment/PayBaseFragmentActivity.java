/*
 * Hosts every pay screen in one FrameLayout made in code. Each new screen replaces the last one
 * and is pushed on the back stack, so Back walks back through the screens and finishes the
 * activity once the stack is empty. It also turns a UnionPay result arriving in onActivityResult
 * into a success or failure call on payFinshListener.
 */
package com.snail.pay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.snail.pay.PayConst;
import com.snail.pay.SnailPay;
import com.snail.pay.listener.PaymentListener;
import com.snail.sdk.core.BaseFragmentActivity;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;

/**
 * Host of the pay screens: one container, each screen on the back stack; it leaves when the last
 * screen is left. It hands UnionPay's result (onActivityResult) to the order screen's listener.
 */
public class PayBaseFragmentActivity extends BaseFragmentActivity {

    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // replace needs a container id; android.R.id.custom is used as a fixed one.
        container.setId(android.R.id.custom);
        setContentView(container);
    }

    public void startFragment(Fragment fragment) {
        // commitAllowingStateLoss lets a network callback start a screen after the state was
        // saved; the change is lost if the activity is then recreated.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public int getFragmentBackStackSize() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    @Override
    public void onBackPressed() {
        // super pops the back stack first, and the count is read afterwards, so leaving the last
        // screen closes the activity instead of showing an empty container.
        super.onBackPressed();
        if (getFragmentBackStackSize() == 0 && !isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copied to a final local for the anonymous listener; nothing is reported when no listener
        // is set.
        final OnPlatformPayFinshListener l = payFinshListener;
        if (requestCode == SnailPay.UPMP_REQUEST_CODE && l != null) {
            SnailPay.sendUpmpPayResult(data, new PaymentListener.OnFinishListener() {

                @Override
                public void finishPayProcess(int resultCode) {
                    // Only result 1 counts as paid; any other code is reported as not finished.
                    if (resultCode == 1) {
                        l.onPaySuccess(PayConst.Platform.TYPE_UPOMP, "银联支付成功");
                    } else {
                        l.onPayFailed("银联支付未完成");
                    }
                }
            });
        }
    }
}
