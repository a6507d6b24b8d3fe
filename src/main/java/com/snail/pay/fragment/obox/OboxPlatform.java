/*
 * Obox variant of the payment platform grid. It builds or refreshes a CommonAdapter that shows
 * each platform's icon and name, and selects the first tile once after the first layout. A tap
 * stores the chosen platform in the shared DataCache, then opens the fragment SDKUtil maps to its
 * id. When no fragment is mapped, an unsupported-method alert is shown instead.
 */
package com.snail.pay.fragment.obox;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.pay.entry.PaymentParams;
import com.snail.pay.entry.Platform;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.fragment.base.PlatformBaseFragment;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SDKUtil;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.adapter.CommonAdapter;
import com.snail.sdk.core.adapter.ViewHolder;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

public class OboxPlatform extends PlatformBaseFragment implements AdapterView.OnItemClickListener {

    private static String TAG = SnailPayUtil.getLogTag(OboxPlatform.class);

    public OboxPlatform() {
    }

    /**
     * Cleared after the first layout pass, so later layouts do not pull the selection back to
     * position 0.
     */
    private boolean isSelectionFirst = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void notifyPlatformGridViewRefresh() {
        LogUtil.i(TAG, "刷新渠道列表");
        // An existing adapter is reused with the current platform list. Only a refresh that finds
        // no adapter creates one and registers the layout listener, so refreshes that follow skip
        // both.
        if (adapter != null) {
            adapter.notifyDataSetChanged(platforms);
        } else {
            int resource = ResUtil.getLayoutId("snailpay_platform_item");
            if (adapter == null) {
                adapter = new CommonAdapter<Platform>(_mContext, platforms, resource) {
                    @Override
                    public void convert(ViewHolder helper, Platform item, int position) {
                        ImageView logoView = (ImageView) helper.getView(ResUtil.getViewId("snailpay_image_icon"));
                        int drawableId = ResUtil.getDrawableId(item.getImageName());
                        // A drawable id of 0 is treated as not found, so the empty icon is shown
                        // in place of an image name with no drawable.
                        if (drawableId == 0)
                            drawableId = ResUtil.getDrawableId("snailpay_icon_empty");
                        logoView.setImageResource(drawableId);
                        TextView textView = (TextView) helper.getView(ResUtil.getViewId("snailpay_text_name"));
                        textView.setText(item.getName());
                    }
                };
            }
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The global layout callback runs on each layout pass; the flag limits
                            // setSelection(0) to the first one.
                            if (isSelectionFirst) {
                                gridView.setSelection(0);
                                isSelectionFirst = false;
                            }
                        }
                    });
        }
        // Reached on both paths, so the grid is bound to the adapter on every refresh.
        gridView.setAdapter(adapter);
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
        DataCache.getInstance().paymentParams.platPosition = position;

        PayBaseFragment nextFragment = SDKUtil.getFragmentForPlatformId(platformId);
        if (nextFragment != null) {
            startFragment(nextFragment);
        } else {
            AlertUtil.show(_mContext, "暂不支持该充值方式");
        }
    }
}
