/*
 * Feeds pay results to TencentPayActivity and WXPayEntryActivity and checks what reaches an
 * OnPlatformPayFinshListener. When DataCache's paymentParams holds the listener it is called
 * directly; otherwise the result goes out as a broadcast, which a registered
 * TencentPayResultReceiver hands to the listener. Every call is recorded in heard as "code result"
 * or "failed message", so each test compares the whole sequence in order.
 */
package com.tortetro.cjg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.snail.pay.PayFlow;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tortetro.cjg.wxapi.TencentPayResultReceiver;
import com.tortetro.cjg.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The QQ wallet and WeChat pay results as their apps send them back. */
@RunWith(RobolectricTestRunner.class)
public class TencentPayActivityTest {

	private final List<String> heard = new ArrayList<String>();

	private final OnPlatformPayFinshListener listener = new OnPlatformPayFinshListener() {
		@Override
		public void onPaySuccess(int code, String result) {
			heard.add(code + " " + result);
		}

		@Override
		public void onPayFailed(String message) {
			heard.add("failed " + message);
		}
	};

	/**
	 * JUnit builds a new instance for each test, so a PayFlow is created before every test method
	 * runs.
	 */
	public TencentPayActivityTest() throws Exception {
		new PayFlow();
	}

	private static Intent qqResult(int resultCode) throws Exception {
		String response = "{\"ret\":0,\"data\":{\"resultCode\":" + resultCode + ",\"retmsg\":\"用户取消\"}}";
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse("qwalletsnailpay://pay?appid=1&response=" + URLEncoder.encode(response, "UTF-8")));
	}

	@Test
	public void aQqWalletResultReachesTheListenerOrElseTheBroadcast() throws Exception {
		DataCache.getInstance().paymentParams.platformId = 224;
		DataCache.getInstance().paymentParams.finshListener = listener;
		Robolectric.buildActivity(TencentPayActivity.class, qqResult(0)).setup();
		Robolectric.buildActivity(TencentPayActivity.class, qqResult(-1)).setup();

		// With no listener in paymentParams the result is broadcast instead, so a receiver holding
		// the listener is registered for PAY_RESULT_RECEIVER.
		DataCache.getInstance().paymentParams.finshListener = null;
		RuntimeEnvironment.getApplication().registerReceiver(new TencentPayResultReceiver(listener),
				new IntentFilter(TencentPayResultReceiver.PAY_RESULT_RECEIVER));
		Robolectric.buildActivity(TencentPayActivity.class, qqResult(0)).setup();
		// WXPayEntryActivity, given the same wallet-style intent, also reports the failure, as the
		// fourth expected entry shows.
		Robolectric.buildActivity(WXPayEntryActivity.class, qqResult(-1)).setup();
		// The broadcasts reach the receiver only when the main looper runs, so it is idled before
		// heard is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("1 完成支付", "failed 用户取消", "1 完成支付", "failed 用户取消"), heard);
	}

	@Test
	public void aWechatPayResultReachesTheListener() {
		DataCache.getInstance().paymentParams.platformId = 196;
		// The order response, with its paymentParams.appid, is set before the entry activity is
		// built.
		DataCache.getInstance().paymentParams.orderResponse = "{\"paymentParams\":{\"appid\":\"wx1\"}}";
		DataCache.getInstance().paymentParams.finshListener = listener;
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		// An errCode of -2 is heard as the failure "取消支付" and 0 as the success with code 1, in the
		// order they were called.
		entry.onResp(resp(-2));
		entry.onResp(resp(0));
		assertEquals(Arrays.asList("failed 取消支付", "1 完成支付"), heard);
	}

	/**
	 * A minimal BaseResp with getType fixed at 5 and the given errCode, so onResp can be called
	 * directly.
	 */
	private static BaseResp resp(int errCode) {
		BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				return 5;
			}
		};
		resp.errCode = errCode;
		return resp;
	}
}
