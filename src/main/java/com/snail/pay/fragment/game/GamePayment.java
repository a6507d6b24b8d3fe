/*
 * Shows the payment flow as a full-screen activity. It first applies the orientation from the
 * cached import parameters. Under Obox it forces that value to 0 and marks the current SDK type as
 * Obox. It then picks the first fragment. The data string "TO_ORDER" opens the order screen and
 * Obox builds open the Obox platform list. Other builds open the game platform list, unless the
 * cached payment parameters already name a platform id above 0; then that platform's fragment
 * opens directly. A back press that empties the fragment back stack ends the pay process with
 * status 2.
 */
package com.snail.pay.fragment.game;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.snail.pay.SnailConst;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.fragment.PayBaseFragmentActivity;
import com.snail.pay.fragment.common.OrderFragment;
import com.snail.pay.fragment.obox.OboxPlatform;
import com.snail.pay.listener.PaymentListener;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SDKUtil;
import com.snail.sdk.core.SDKType;
import com.snail.sdk.core.util.SnailUtil;

public class GamePayment extends PayBaseFragmentActivity {

    private int currentOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置屏幕方向
        DataCache dataCache = DataCache.getInstance();
        int orientation = dataCache.importParams.orientation;
        if (SnailUtil.isOboxSDK() || SnailUtil.isObox()) {
            SnailConst.curSDKType = SDKType.OBOX;
            orientation = 0;
        }

        //获取当前方向
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentOrientation = 1;
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            currentOrientation = 0;
        }
        setRequestedOrientation(orientation);

        // 如果当前方向和设置的方向相同，则不执行后续的代码
        if(currentOrientation != orientation) {
            String uri = getIntent().getDataString();
            if (uri != null && "TO_ORDER".equals(uri)) {
                startFragment(new OrderFragment());
            } else if (SnailUtil.isOboxSDK() || SnailUtil.isObox()) {
                startFragment(new OboxPlatform());
            } else {
                PayBaseFragment payBaseFragment = new GamePlatform();
                if (DataCache.getInstance().paymentParams != null &&
                        DataCache.getInstance().paymentParams.platformId > 0) {
                    payBaseFragment = SDKUtil.getFragmentForPlatformId(DataCache.getInstance().paymentParams.platformId);
                }
                startFragment(payBaseFragment);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getFragmentBackStackSize() == 0) {
            PaymentListener.finishPayProcess(2);
        }
    }
}
