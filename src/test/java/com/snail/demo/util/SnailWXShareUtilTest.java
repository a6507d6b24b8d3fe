/*
 * Exercises SnailWXShareUtil's three moment-sharing calls against WXAPIFactory's static fields.
 * The installed field decides whether a share is sent or an install-WeChat toast is shown. The
 * sent list collects each SendMessageToWX.Req in send order. Web images and remote thumbs are
 * fetched from ShareRoutes.POSTER_URL through StandInServer, so those sends finish asynchronously
 * and the test polls sent. A page with a null thumb URL is counted right after its call. The
 * @After reset keeps the statics from carrying into the next test.
 */
package com.snail.demo.util;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.ShareRoutes;
import standin.StandInServer;

/** The game's WeChat moments helper: a web image, a local image, a web page with a web or the app's thumb; and WeChat absent. */
@RunWith(RobolectricTestRunner.class)
public class SnailWXShareUtilTest {

	/**
	 * The Robolectric application serves both as the share context and as the owner of the cache
	 * directory where test files are written.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void weChatAbsentAgain() {
		WXAPIFactory.installed = false;
		WXAPIFactory.sent.clear();
	}

	@Test
	public void imagesAndAPageGoToMomentsWithThumbs() throws Exception {
		StandInServer.start();
		ShareRoutes.install();
		// Without this, every call only shows the install toast, as the last test checks.
		WXAPIFactory.installed = true;
		SnailWXShareUtil.sendWithWebImg(context, "wx-app", ShareRoutes.POSTER_URL);
		until(() -> WXAPIFactory.sent.size() == 1);
		// Writes a real 300x200 PNG into the cache directory, so the local-image share has a
		// decodable file to pass as imagePath.
		File shot = new File(context.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		SnailWXShareUtil.sendWithLocalImg(context, "wx-app", shot.getPath());
		// The last argument differs here (1) from the null-thumb call below (0). The loop further
		// down shows that both requests still go to the timeline scene.
		SnailWXShareUtil.sendWithWebPage(context, "wx-app", "http://app.gamestore.example/game", ShareRoutes.POSTER_URL, "来战", 1);
		until(() -> WXAPIFactory.sent.size() == 3);
		// a page with the game's own icon as its thumb
		SnailWXShareUtil.sendWithWebPage(context, "wx-app", "http://app.gamestore.example/game", null, "来战", 0);
		assertEquals(4, WXAPIFactory.sent.size());

		// Every request goes to the timeline scene and carries thumb bytes, whatever its source.
		// This includes the page whose thumb URL was null.
		for (Object sent : WXAPIFactory.sent) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) sent;
			assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertNotNull(req.message.thumbData);
		}
		assertNotNull(((WXImageObject) req(0).message.mediaObject).imageData);
		assertEquals(shot.getPath(), ((WXImageObject) req(1).message.mediaObject).imagePath);
		// Joins the title and the URL with a space, so one assertion checks both fields of the
		// web-page request.
		assertEquals("来战 http://app.gamestore.example/game",
				req(2).message.title + " " + ((WXWebpageObject) req(2).message.mediaObject).webpageUrl);

		// The none.png URL yields the image-missing toast and sends nothing, so the count stays at
		// 4.
		SnailWXShareUtil.sendWithWebImg(context, "wx-app", "http://app.gamestore.example/share/none.png");
		until(() -> "图片不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, WXAPIFactory.sent.size());
	}

	@Test
	public void aLocalFileThatIsNoImageIsRefusedLikeAMissingOne() throws Exception {
		WXAPIFactory.installed = true;
		// Robolectric otherwise decodes any bytes as a bitmap. Turning that off lets the text file
		// fail decoding, so it is refused like a missing file.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File note = new File(context.getCacheDir(), "note.txt");
		Files.write(note.toPath(), "不是图片".getBytes("UTF-8"));
		SnailWXShareUtil.sendWithLocalImg(context, "wx-app", note.getPath());
		assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.sent.isEmpty());
	}

	@Test
	public void withoutWeChatEachShareAsksToInstallIt() {
		// installed is false here, so each of the three calls shows one toast and nothing is added
		// to sent.
		SnailWXShareUtil.sendWithWebImg(context, "wx-app", ShareRoutes.POSTER_URL);
		SnailWXShareUtil.sendWithLocalImg(context, "wx-app", "/sdcard/shot.png");
		SnailWXShareUtil.sendWithWebPage(context, "wx-app", "http://app.gamestore.example/game", null, "来战", 0);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.sent.isEmpty());
	}

	/**
	 * Indexes the sent list in send order: 0 is the web image, 1 the local image, and 2 the web
	 * page with a remote thumb.
	 */
	private static SendMessageToWX.Req req(int index) {
		return (SendMessageToWX.Req) WXAPIFactory.sent.get(index);
	}
}
