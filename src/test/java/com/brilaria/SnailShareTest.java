/*
 * Checks that SnailShare copies the ShareSDK app key and the per-platform settings into ShareSDK's
 * static fields. It also checks that a screenshot share builds a OnekeyShare sheet and passes that
 * sheet's result to the game's listener. SnailShare is a singleton and ShareSDK keeps static
 * state, so the configuration is read straight from those fields. The main looper is idled before
 * OnekeyShare.lastShown is read, so that work the share posted has already run.
 */
package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brilaria.model.SinaShareConf;
import com.brilaria.model.WXShareConf;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The game's ShareSDK calls: platform settings, then a screenshot share whose result reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class SnailShareTest {

	@Test
	public void settingsGoToShareSdkAndAScreenshotShareAnswersTheGamesListener() {
		Context context = RuntimeEnvironment.getApplication();
		SnailShare share = SnailShare.getInstance();
		share.init(context);
		SinaShareConf sina = new SinaShareConf();
		sina.setId(1);
		sina.setSortId(1);
		sina.setAppKey("sina-key");
		WXShareConf wx = new WXShareConf();
		wx.setId(3);
		wx.setSortId(5);
		wx.setAppId("wx-app");
		// Sina and WeChat are both configured in one call, together with the ShareSDK app key.
		share.initShareSDKConf(context, "sdk-key", sina, wx);

		assertEquals("sdk-key", ShareSDK.appKey);
		assertEquals("sina-key", ShareSDK.devInfo.get("SinaWeibo").get("AppKey"));
		assertEquals(3, ShareSDK.devInfo.get("Wechat").get("Id"));
		// WeChat's settings also produce a WechatMoments entry whose id and sort id are the Wechat
		// values plus one (3 becomes 4, 5 becomes 6), with the same app id.
		assertEquals(4, ShareSDK.devInfo.get("WechatMoments").get("Id"));
		assertEquals(6, ShareSDK.devInfo.get("WechatMoments").get("SortId"));
		assertEquals("wx-app", ShareSDK.devInfo.get("WechatMoments").get("AppId"));

		final List<Integer> results = new ArrayList<Integer>();
		share.setonShareClickListener(new SnailShare.OnShareClickListener() {
			@Override
			public void onShareResult(int resultId) {
				results.add(resultId);
			}
		});
		share.shareScreenShot("标题", null, "/sdcard/shot.png", context);
		shadowOf(Looper.getMainLooper()).idle();

		OnekeyShare sheet = OnekeyShare.lastShown;
		assertEquals("标题", sheet.title);
		// A null text must reach the sheet as an empty string.
		assertEquals("", sheet.text);
		assertEquals("/sdcard/shot.png", sheet.imagePath);
		// The sheet goes out silently, without SSO and without a link.
		assertTrue(sheet.silent && sheet.ssoDisabled && sheet.url == null);
		// Exactly one result reaches the game's listener, and it is the error code that the shown
		// sheet reports.
		assertEquals("[" + OnekeyShare.SHARE_ERROR + "]", results.toString());
	}
}
