/*
 * Handles taps on the payment platform grid supplied by PlatformBaseFragment. If no account is
 * stored, it first runs the login flow and repeats the same tap once login returns a non-empty
 * name. With an account, it replaces DataCache's payment params with a fresh object filled from
 * the chosen Platform and remembers that platform's id. It then opens PaymentContainerActivity and
 * registers a finish listener that passes the result code on to finishPay.
 */
package com.snail.pay.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.snail.pay.entry.PaymentParams;
import com.snail.pay.entry.Platform;
import com.snail.pay.fragment.base.PlatformBaseFragment;
import com.snail.pay.listener.LoginListener;
import com.snail.pay.listener.PaymentCenterListener;
import com.snail.pay.listener.PaymentListener;
import com.snail.pay.listener.PaymentListener.OnFinishListener;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

/**
 * 渠道界面
 *
 */
public class StorePlatform extends PlatformBaseFragment implements OnItemClickListener {
	
	private static String TAG = "SNAILSDK_StorePlatform";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered in onActivityCreated, after super.onActivityCreated has run.
		gridView.setOnItemClickListener(this);
	}
	
	@Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (TextUtils.isEmpty(DataCache.getInstance().importParams.account)) {
			PaymentCenterListener.loginProcess(_mContext, new LoginListener() {

				@Override
				public void setAccountName(String name, String loginInfo) {
					super.setAccountName(name, loginInfo);
					// An empty name means login gave no account, so the tap is dropped instead of
					// repeated.
					if (!TextUtils.isEmpty(name)) {
						StorePlatform.this.onItemClick(parent, view, position, id);
					}
				}

			});
		} else {
			Platform platform = platforms.get(position);
			LogUtil.i(TAG, String.format("渠道 —— %s id：%d", platform.getName(), platform.getPlatformId()));
			int platformId = platform.getPlatformId();
			// A new PaymentParams object is created for each choice, so values from an earlier
			// platform do not carry over; PaymentContainerActivity reads platformId from here to
			// choose its fragment.
			DataCache.getInstance().paymentParams = new PaymentParams();
			DataCache.getInstance().remember_platform_id = platformId;
			DataCache.getInstance().paymentParams.platformId = platformId;
			DataCache.getInstance().paymentParams.platformName = platform.getName();
			DataCache.getInstance().paymentParams.platformTelephone = platform.getPlatformTelephone();
			DataCache.getInstance().paymentParams.extra = platform.getExtra();
			DataCache.getInstance().paymentParams.platPosition = position;
			Intent intent = new Intent();
			intent.setClass(_mContext, PaymentContainerActivity.class);
			startActivity(intent);
			// Registers the callback that passes a finished payment's result code on to finishPay.
			PaymentListener.setOnFinishListener(new OnFinishListener() {
				
				@Override
				public void finishPayProcess(int resultCode) {
					finishPay(resultCode);
				}
			});
			// Replaces the default activity transition with the snailpay_empty animation for both
			// the entering and the exiting screen.
			_mContext.overridePendingTransition(ResUtil.getAnimId("snailpay_empty"), ResUtil.getAnimId("snailpay_empty"));
		}
    }
	
}
