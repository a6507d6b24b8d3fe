/*
 * Shares an image, or a link with a thumbnail, to the WeChat timeline through the WeChat SDK. Each
 * public entry point first registers the app id with a new IWXAPI, and if the WeChat client is
 * missing it shows a toast instead of sharing. Local images, and links that use the app's
 * ic_launcher drawable, are sent at once. For network images, a background thread downloads the
 * bitmap into the static thumb field and posts MSG_DONE or MSG_WEB to a Handler, which then builds
 * and sends the request. That handler reads the URL, title and context from static fields set by
 * the call that started the download.
 */
package com.snail.demo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SnailWXShareUtil {

	/**
	 * Holds the app id from the latest init call; it starts empty.
	 */
	public static String WX_APP_ID = "";
	public static final String WX_APPID_ERROR = "微信appid错误";
	/**
	 * Width and height in pixels of the square thumbnail; every image is scaled to exactly 150 by
	 * 150 whatever its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Connect timeout in milliseconds, 5 seconds, for the image download.
	 */
	private static final int COON_TIME_OUT = 5000;
	/**
	 * Message codes that tell the handler which share to finish once a download ends.
	 */
	private static final int MSG_DONE = 10000001;
	private static final int MSG_WEB = 10000002;
	/**
	 * Written by the download thread and read by the handler; it is reset to null before each
	 * download, so a failed download leaves it null.
	 */
	private static Bitmap thumb;
	private static String mImageUrl;
	private static Context mContext;
	private static IWXAPI api;
	private static String mshareUrl;
	private static String mTitle;
	/**
	 * 初始化 IWXAPP
	 * 
	 * @param context
	 * @param appId
	 */
	private static void init(Context context, String appId) {
		
		// Creates a new IWXAPI on every share and registers the id before the isWXAppInstalled
		// check.
		mContext = context;
		WX_APP_ID = appId;
		api = WXAPIFactory.createWXAPI(mContext, appId, false);
		api.registerApp(appId);
	}

	/** 用于获取 缩略图，用于分享图片 */
	private static Handler getImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that first loads this
			// class, and the share request is built on that thread.
			switch (msg.what) {
			case MSG_DONE:
				// thumb is null when the download or decode failed, because the thread posts this
				// message from finally in every case.
				if (thumb == null) {
					Log.d("powinandroid", "thumb is null");
					ToastUtils.show(mContext, "图片不存在");
					return;
				}
				try {
					WXImageObject imageObject = new WXImageObject(thumb);

					WXMediaMessage msgTemp = new WXMediaMessage();
					msgTemp.mediaObject = imageObject;

					// The full bitmap goes into the image object, and a 150 by 150 copy becomes
					// the thumbnail bytes.
					Bitmap scale = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
							THUMB_SIZE, true);
					thumb.recycle();

					msgTemp.thumbData = Util.bmpToByteArray(scale, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msgTemp;

					// Every request in this class targets the timeline scene, not a chat.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				break;
			case MSG_WEB:
				webPage();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 分享 网络图片
	 * 
	 * @param context
	 * @param appId
	 * @param imageUrl
	 */
	public static void sendWithWebImg(Context context, String appId,
			String imageUrl) {
		
		init(context, appId);
		boolean result = api.isWXAppInstalled();
		if (result) {
			mImageUrl = imageUrl;
			// Cleared first so that, if this download fails, a bitmap left from an earlier share
			// is not sent.
			thumb = null;
			getHttpBitmap(MSG_DONE);
		} else {
			ToastUtils.show(context, "请先安装微信客户端");
		}
	}

	/**
	 * 分享 本地图片(给定图片的本地路径)
	 * 
	 * @param context
	 * @param appId
	 * @param filePath
	 *            本地图片绝对路径全路径
	 */
	public static void sendWithLocalImg(Context context, String appId,
			String filePath) {
		init(context, appId);
		boolean result = api.isWXAppInstalled();
		if (result) {
			File file = new File(filePath);
			if (!file.exists()) {
				String tip = "文件不存在";
				ToastUtils.show(context, tip);
				return;
			}
			// The SDK object gets the file path, while the thumbnail comes from the decoded
			// bitmap; both the existence check and the decode must pass before anything is sent.
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(filePath);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			Bitmap bmp = BitmapFactory.decodeFile(filePath);
			Log.d("TAG", "sendWithLocalImg Bitmap is " + bmp);
			if (bmp == null) {
				ToastUtils.show(context, "图片不存在");
				return;
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			bmp.recycle();

			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} else {
			ToastUtils.show(context, "请先安装微信客户端");
		}
	}

	/**
	 * 分享 简单内容
	 * 
	 * @param context
	 * @param appId
	 * @param shareUrl
	 * @param imageUrl
	 * @param title
	 * @param type
	 *            0：表示使用本地图片分享。 非0：使用网络 图片
	 */
	public static void sendWithWebPage(Context context, String appId,
			String shareUrl, String imageUrl, String title, int type) {
		
		init(context, appId);

		boolean result = api.isWXAppInstalled();
		if (result) {

			// A type of 0 uses the app's ic_launcher drawable as the thumbnail and sends at once;
			// any other value saves the link fields, downloads imageUrl first and finishes in
			// webPage.
			if (type == 0) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;

				int id = context.getResources().getIdentifier("ic_launcher",
						"drawable", context.getPackageName());

				// getIdentifier returns 0 when the package has no drawable named ic_launcher, and
				// that case is reported with a toast.
				if (id != 0) {

					Bitmap bp = BitmapFactory.decodeResource(
							context.getResources(), id);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bp, THUMB_SIZE,
							THUMB_SIZE, true);
					bp.recycle();
					if (thumbBmp != null) {
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					} else {
						ToastUtils.show(context, "图片未找到");
					}
				} else {
					ToastUtils.show(context, "图片不存在");
				}
			} else {

				// Saved in static fields because webPage later runs on the handler with no
				// parameters.
				mshareUrl = shareUrl;
				mImageUrl = imageUrl;
				mTitle = title;
				thumb = null;
				getHttpBitmap(MSG_WEB);
			}

		} else {
			ToastUtils.show(context, "请先安装微信客户端");
		}
	}

	/** 用于分享内容 */
	private static void webPage() {
		// Runs on the handler after MSG_WEB and builds the link message from the fields that
		// sendWithWebPage saved.
		Log.d("TAG", "webPage click");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mshareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mTitle;

		Log.d("TAG", "webPage thumb");
		// 网络图片下载失败
		if (thumb == null) {
			ToastUtils.show(mContext, "图片不存在");
			return;
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
				THUMB_SIZE, true);
		thumb.recycle();
		if (thumbBmp != null) {
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();

			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} else {
			ToastUtils.show(mContext, "图片不存在");
		}
	}

	private static String buildTransaction(final String type) {
		// Labels each request with the type followed by the current time in milliseconds, so "img"
		// at time 1000 gives "img1000"; a null type gives the time alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 获取网络图片资源
	 * 
	 * @param flag
	 *            下载结束后发送给 handler 的消息
	 */
	private static void getHttpBitmap(final int flag) {
		// Each call starts a new thread, and the finally block posts flag whether the download
		// succeeded or threw, so the handler always runs. thumb is null if an exception occurred
		// or if decodeStream could not decode the data.
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL httpUrl = new URL(mImageUrl);
					conn = (HttpURLConnection) httpUrl.openConnection();
					conn.setConnectTimeout(COON_TIME_OUT);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.connect();

					InputStream is = conn.getInputStream();
					thumb = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					// 失败时 thumb 为 null，由 handler 处理
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					getImageHandler.sendEmptyMessage(flag);
				}
			}
		}.start();
	}
}
