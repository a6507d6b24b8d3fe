/*
 * Shows the game payment platform grid. A tap stores the chosen platform in the shared DataCache,
 * then opens the fragment SDKUtil maps to its id. When no fragment is mapped, an
 * unsupported-method alert is shown instead.
 */
package com.snail.pay.fragment.game;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.snail.pay.entry.PaymentParams;
import com.snail.pay.entry.Platform;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.fragment.base.PlatformBaseFragment;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SDKUtil;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;

public class GamePlatform extends PlatformBaseFragment implements AdapterView.OnItemClickListener {

    private static String TAG = "SNAILSDK_GamePlatform";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳选卡界面
        Platform payState = platforms.get(position);
        LogUtil.i(TAG, String.format("渠道 —— %s id：%d", payState.getName(), payState.getPlatformId()));
        // 初始化程序内部参数
        DataCache.getInstance().paymentParams = new PaymentParams();

        platformId = payState.getPlatformId();
        platformName = payState.getName();
        DataCache.getInstance().remember_platform_id = platformId;
        DataCache.getInstance().paymentParams.platformId = platformId;
        DataCache.getInstance().paymentParams.platformName = platformName;
        DataCache.getInstance().paymentParams.platformTelephone = payState.getPlatformTelephone();
        // The stored position is the index into platforms, not the platform id; for example,
        // tapping the third tile stores 2.
        DataCache.getInstance().paymentParams.platPosition = position;

        // A null result means no screen exists for this id, and the user gets the alert instead of
        // a navigation.
        PayBaseFragment nextFragment = SDKUtil.getFragmentForPlatformId(platformId);
        if (nextFragment != null) {
            startFragment(nextFragment);
        } else {
            AlertUtil.show(_mContext, "暂不支持该充值方式");
        }
    }
}
