/*
 * Web page for phone bill top-ups: it sets url from mobileSmsWebUrl in the shared import params
 * before calling the base web fragment's onCreateView.
 */
package com.snail.pay.fragment.store;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.snail.pay.fragment.base.BaseWebFragment;
import com.snail.pay.util.DataCache;

/**
 * 话费
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class RechargeWebView extends BaseWebFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		url = DataCache.getInstance().importParams.mobileSmsWebUrl;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
