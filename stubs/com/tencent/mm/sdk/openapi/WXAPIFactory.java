/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (old package layout). The API it
 * gives finds WeChat not installed, sends nothing and handles no intent, unless a test's own call sets
 * installed: then WeChat is found and keeps the requests it is sent (and answers none).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

	/** false (WeChat absent) unless a test sets it */
	public static boolean installed;

	/** every request that an installed WeChat was sent, in order */
	public static final List<BaseReq> sent = new CopyOnWriteArrayList<BaseReq>();

	/**
	 * The context and app id are ignored: whether WeChat is present comes from the static
	 * installed flag, not from the device as in the WeChat SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return installed ? new Installed() : new NotInstalled();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return createWXAPI(context, appId);
	}

	/** WeChat as it is on a device without it. */
	public static class NotInstalled implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}
	}

	/** WeChat as a test installs it: it takes every request and keeps it in sent. */
	public static class Installed extends NotInstalled {

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return sent.add(req);
		}
	}
}
