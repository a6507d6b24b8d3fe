/*
 * Builds the WeChat share channel. getWechatShare reads the app id from the manifest meta-data and
 * hands it to WechatShare, which registers the app with the WeChat SDK once, at creation. Each
 * share then checks that WeChat is installed, wraps the ShareInfo as a web page message with a
 * scaled thumbnail, and sends it to the chat or timeline scene.
 */
package com.snail.share;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.SnailUtil;
import com.snail.share.core.api.IShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

/**
 * 分享渠道的入口
 */
public final class SnailShare {

	private static final String TAG = "SnailShare";

	/** 游戏在清单的meta-data里给出的微信AppId */
	private static final String WX_APPID_KEY = "WX_APPID";

	/** 微信缩略图的最长边，压缩后不超过32KB */
	private static final int THUMB_SIZE = 150;

	/**
	 * 微信分享：把ShareInfo作为网页（链接、标题、文字、图标）发到会话或朋友圈
	 */
	public static IShare getWechatShare(Activity activity) {
		return new WechatShare(activity, readAppId(activity));
	}

	/**
	 * Returns null when the meta-data is missing, the key is absent or the package lookup fails.
	 * The null id is still passed on to the WeChat API.
	 */
	private static String readAppId(Activity activity) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.getString(WX_APPID_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.w(TAG, e);
			return null;
		}
	}

	private static final class WechatShare implements IShare {

		private final Activity activity;

		private final IWXAPI api;

		WechatShare(Activity activity, String appId) {
			this.activity = activity;
			// The API is created and registered once per WechatShare, so each call to
			// getWechatShare registers again.
			this.api = WXAPIFactory.createWXAPI(activity, appId);
			api.registerApp(appId);
		}

		@Override
		public void shareSession(ShareInfo info) {
			send(info, SendMessageToWX.Req.WXSceneSession);
		}

		@Override
		public void shareTimeline(ShareInfo info) {
			send(info, SendMessageToWX.Req.WXSceneTimeline);
		}

		private void send(ShareInfo info, int scene) {
			// Without WeChat installed, the user sees a toast and nothing is sent.
			if (!api.isWXAppInstalled()) {
				SnailUtil.showToast(activity, "请先安装微信客户端");
				return;
			}
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = info.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = info.getTitle();
			msg.description = info.getText();
			Bitmap icon = info.getBitmap();
			if (icon != null) {
				// Scales the image to fit its longest side into THUMB_SIZE without ever enlarging
				// it. A 600x300 icon gives scale 0.25 and a 150x75 thumbnail, while a 100x80 icon
				// keeps scale 1.
				float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(icon.getWidth(), icon.getHeight()));
				// Each side is at least 1 pixel, because createScaledBitmap rejects a size of 0.
				Bitmap thumb = Bitmap.createScaledBitmap(icon, Math.max(1, (int) (icon.getWidth() * scale)),
						Math.max(1, (int) (icon.getHeight() * scale)), true);
				// 图标本身不回收，它还在ShareInfo里
				msg.thumbData = Util.bmpToByteArray(thumb, thumb != icon);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds makes each transaction string distinct.
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			req.scene = scene;
			// The result of sendReq is only logged, and callers get no return value.
			LogUtil.d(TAG, "wechat share to scene " + scene + " sent: " + api.sendReq(req));
		}
	}
}
