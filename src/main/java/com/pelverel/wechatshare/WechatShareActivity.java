/*
 * Bridges a Unity game to the WeChat SDK: it registers an app id, reports whether WeChat is
 * installed and shares a web page to the timeline. Each call posts its work to the main thread,
 * where the posted tasks run in call order. RegisterWechat must therefore be called before the
 * other two, because they use the static api it creates. Results go back to Unity through
 * UnitySendMessage.
 */
package com.pelverel.wechatshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tortetro.anysdk.Util;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

public class WechatShareActivity implements IWXAPIEventHandler{
	
	/**
	 * Static, so every instance uses the handle set by the latest RegisterWechat task.
	 */
	private static IWXAPI api;
	
	public void RegisterWechat(final String appId)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, appId);
			}
		});
	}

	public void CheckWechat()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				// Sends "1" when WeChat is installed, else "0".
				int isCheck = api.isWXAppInstalled() ? 1 : 0;
				UnityPlayer.UnitySendMessage("MessageName", "OnWechatCheckCallback", isCheck+"");
			}
		});
	}
	
    /**
     * Builds an id from the type followed by the current time in milliseconds. A null type gives
     * the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	public void ShareWechatTimeline(final String title, final String content, final String url)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				 webpage.webpageUrl = url;
				 WXMediaMessage msg = new WXMediaMessage(webpage);
				// The thumb is the game's icon, the drawable resource that Unity names app_icon.
				Activity host = UnityPlayer.currentActivity;
				Bitmap thumb = BitmapFactory.decodeResource(host.getResources(),
						host.getResources().getIdentifier("app_icon", "drawable", host.getPackageName()));
				// If decoding yields no bitmap, the message is sent without a thumbnail.
				if (thumb != null) {
					msg.thumbData = Util.bmpToByteArray(thumb, true);
				}
				msg.title = title;
				msg.description = content;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		});
	}
		@Override
		public void onReq(BaseReq req) {
		}
		@Override
		public void onResp(BaseResp resp) {
			// Sends WeChat's error code to Unity as text. onReq ignores incoming requests.
			UnityPlayer.UnitySendMessage("MessageName", "OnShareCallback", resp.errCode+"");
		}
  

}
