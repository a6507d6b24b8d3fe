/*
 * Lists the available payment platforms in a grid. onActivityCreated requests the platforms, and
 * the refresh callback builds the adapter once and only pushes new data on later calls, drawing
 * each item's logo, new-badge and name. finishPay reports a result of 1 to PaymentCenterListener
 * and closes the hosting activity.
 */
package com.snail.pay.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.pay.entry.Platform;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.listener.PaymentCenterListener;
import com.snail.sdk.core.adapter.CommonAdapter;
import com.snail.sdk.core.adapter.ViewHolder;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

public class PlatformBaseFragment extends PayBaseFragment implements AdapterView.OnItemClickListener {

    private static String TAG = "SNAILSDK_PlatformBaseFragment";

    protected CommonAdapter<Platform> adapter;

    protected View view;

    protected GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResUtil.getLayoutId("snailpay_platform_activity"), container, false);

        initTitle(view, "选择充值方式");

        gridView = (GridView) view.findViewById(ResUtil.getViewId("snailpay_grid_view"));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        requestPayPlatforms();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 更新渠道列表
     */
    @Override
    public void notifyPlatformGridViewRefresh() {
        LogUtil.i(TAG, "刷新渠道列表");
        int resource = ResUtil.getLayoutId("snailpay_platform_item");
        if (adapter == null) {
            // The adapter is created once over the platforms list, and later refreshes hand it the
            // list again instead of building a new one.
            adapter = new CommonAdapter<Platform>(_mContext, platforms, resource) {

                @Override
                public void convert(ViewHolder helper, Platform item, int position) {
                    ImageView logoView = (ImageView) helper.getView(ResUtil.getViewId("snailpay_image_icon"));
                    int drawableId = ResUtil.getDrawableId(item.getImageName());
                    // An id of 0 means the resource lookup found no drawable for the image name,
                    // so the empty-icon drawable is used.
                    if (drawableId == 0) {
                        drawableId = ResUtil.getDrawableId("snailpay_icon_empty");
                    }
                    // New platforms get a badge background behind the logo; a reused view loses it.
                    logoView.setBackgroundResource(item.getIsNew() ? ResUtil.getDrawableId("snailpay_icon_gridview_new") : 0);
                    logoView.setImageResource(drawableId);
                    TextView textView = (TextView) helper.getView(ResUtil.getViewId("snailpay_text_name"));
                    textView.setText(item.getName());
                }
            };
        } else {
            adapter.notifyDataSetChanged(platforms);
        }
        // Set again on every refresh, so the grid shows the adapter even on the first call.
        gridView.setAdapter(adapter);

    }

    protected void finishPay(int result) {
        // Any other result is ignored; the listener is not told and the activity stays open.
        if (result == 1) {
            PaymentCenterListener.finishPayProcess(result);
            // _mContext is checked before finish, since it may be null here.
            if (_mContext != null) {
                _mContext.finish();
            }
        }
    }

}
