/*
 * Drives the WechatShareActivity bridge the way Unity would. It registers and checks with WeChat
 * absent and then present, shares a web page to the timeline, and feeds the bridge a cancelled
 * response. WXAPIFactory and UnityPlayer keep static flags and message lists, which @After resets.
 * The messages Unity must hear are OnWechatCheckCallback 0, then 1, then OnShareCallback carrying
 * the response's error code.
 */
package com.pelverel.wechatshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Unity's WeChat bridge: register, check, a page to moments with the game's icon, and the response. */
@RunWith(RobolectricTestRunner.class)
public class WechatShareActivityTest {

	@After
	public void weChatAbsentAgain() {
		// This static state outlives a test, so it is reset after each one.
		WXAPIFactory.installed = false;
		WXAPIFactory.sent.clear();
		UnityPlayer.sent.clear();
		UnityPlayer.currentActivity = null;
	}

	@Test
	public void unityChecksWeChatSharesAPageAndHearsTheAnswer() {
		// The bridge works through UnityPlayer.currentActivity, so it is set before any call.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		WechatShareActivity bridge = new WechatShareActivity();
		bridge.RegisterWechat("wx-app");
		bridge.CheckWechat();
		shadowOf(Looper.getMainLooper()).idle();
		// The installed flag changes between the two checks, which gives 0 and then 1 in the
		// messages.
		WXAPIFactory.installed = true;
		bridge.RegisterWechat("wx-app");
		bridge.CheckWechat();
		bridge.ShareWechatTimeline("来战", "一起来玩", "http://app.gamestore.example/game");
		shadowOf(Looper.getMainLooper()).idle();

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("来战", req.message.title);
		assertEquals("一起来玩", req.message.description);
		assertEquals("http://app.gamestore.example/game", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The decoded thumbnail must be 48 pixels wide.
		assertEquals(48, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());

		BaseResp cancelled = new BaseResp() {
			@Override
			public int getType() {
				// Only the type and errCode are set; the bridge passes errCode -2 on to Unity as
				// OnShareCallback -2.
				return 2;
			}
		};
		cancelled.errCode = -2;
		bridge.onResp(cancelled);
		List<String> heard = new ArrayList<String>();
		// Each Unity message is an array of strings, joined with spaces so all of them compare as
		// one string.
		for (String[] message : UnityPlayer.sent) {
			heard.add(String.join(" ", message));
		}
		assertEquals("[MessageName OnWechatCheckCallback 0, MessageName OnWechatCheckCallback 1, MessageName OnShareCallback -2]",
				heard.toString());
	}
}
