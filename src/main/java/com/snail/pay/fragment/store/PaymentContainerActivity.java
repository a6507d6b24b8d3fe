/*
 * Hosts the fragment for a single recharge flow. If the intent's data string is exactly
 * "TO_ORDER", it opens OrderFragment. Otherwise it asks SDKUtil for the fragment that matches the
 * platformId already stored in DataCache's payment params. If no fragment matches, an alert says
 * the method is unsupported; its button reports finishPayProcess(2) and closes the activity.
 * Backing out of the last fragment reports the same result code.
 */
package com.snail.pay.fragment.store;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;

import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.fragment.PayBaseFragmentActivity;
import com.snail.pay.fragment.common.OrderFragment;
import com.snail.pay.listener.PaymentListener;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SDKUtil;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;

/**
  * <pre>
 *     desc   : 充值中心所有充值SDK统一的Activity
 * </pre>
 */
public class PaymentContainerActivity extends PayBaseFragmentActivity {

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtil.i("PaymentContainerActivity", "PaymentContainerActivity Process id****" + Process.myPid());
        super.onCreate(savedInstanceState);
        PayBaseFragment fragment = null;
        final Activity activity = PaymentContainerActivity.this;
        Intent i = getIntent();
        String uri = i.getDataString();
        if (uri != null && "TO_ORDER".equals(uri)) {
        	fragment = new OrderFragment();
        } else {
        	int platformId = DataCache.getInstance().paymentParams.platformId;
        	fragment = SDKUtil.getFragmentForPlatformId(platformId);
        }
         
        // No fragment is started on this path, so the activity shows only the alert until the
        // alert's button finishes it.
        if (fragment == null) {
        	AlertUtil.show(PaymentContainerActivity.this, "暂不支持该充值方式", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PaymentListener.finishPayProcess(2);
                    if (((FragmentActivity) activity) != null) {
                        ((FragmentActivity) activity).finish();
                    }
                }
            });
        } else {
        	startFragment(fragment);
        }
    }
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flow is reported as ended with code 2 only once the back press has emptied the
        // fragment back stack; earlier back presses leave the flow open.
        if (getFragmentBackStackSize() == 0) {
            PaymentListener.finishPayProcess(2);
        }
    }
	
}
