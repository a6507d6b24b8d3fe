/*
 * Drives ShareDialog with a ShareInfo that carries a title, text, url and bitmap, and checks what
 * reaches WXAPIFactory's static installed flag and sent list, which the tear-down resets. With the
 * client absent, item 1 only toasts. With the client installed, the grid has three items: 0 and 1
 * send a webpage request to scenes 0 and 1, and 2 starts the system chooser around an ACTION_SEND
 * intent.
 */
package com.tortetro.mobilesdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.GridView;

import com.snail.share.ShareInfo;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The share sheet after a red packet: WeChat chat, moments (absent or installed) and the system chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

	@After
	public void weChatAbsentAgain() {
		// These fields are static: left set, the next test would see an installed client and this
		// test's requests.
		WXAPIFactory.installed = false;
		WXAPIFactory.sent.clear();
	}

	@Test
	public void theSheetSharesThePageToWeChatOrThroughTheChooser() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareInfo info = new ShareInfo();
		info.setTitle("抢红包");
		info.setText("快来一起玩");
		info.setUrl("http://app.gamestore.example/redpacket");
		info.setBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		ShareDialog absent = new ShareDialog(activity, info);
		absent.show();
		grid(absent).performItemClick(null, 1, 1);
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		// The back key closes the sheet.
		absent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(absent.isShowing());

		WXAPIFactory.installed = true;
		ShareDialog dialog = new ShareDialog(activity, info);
		dialog.show();
		assertEquals(3, grid(dialog).getAdapter().getCount());
		grid(dialog).performItemClick(null, 0, 0);
		grid(dialog).performItemClick(null, 1, 1);
		// sent keeps its order, so entry 0 is item 0's request and entry 1 is item 1's; each
		// carries the title and text, the url and thumbnail data.
		for (int scene = 0; scene < 2; scene++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(scene);
			assertEquals(scene, req.scene);
			assertEquals("抢红包 快来一起玩", req.message.title + " " + req.message.description);
			assertEquals(info.getUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertNotNull(req.message.thumbData);
		}

		grid(dialog).performItemClick(null, 2, 2);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the send intent in EXTRA_INTENT; the subject joins title and text with
		// " : ", and the text adds the url after another separator.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("抢红包 : 快来一起玩", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("抢红包 : 快来一起玩 : " + info.getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
		// With empty text, the text and its separator are dropped, leaving only the title and url.
		info.setText("");
		grid(dialog).performItemClick(null, 2, 2);
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("抢红包 : " + info.getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));

		// Sharing leaves the sheet open; only the close button dismisses it.
		assertTrue(dialog.isShowing());
		dialog.findViewById(DeviceInfo2.getResId(activity, "snail_share_close", "id")).performClick();
		assertFalse(dialog.isShowing());
	}

	private static GridView grid(ShareDialog dialog) {
		return (GridView) dialog.findViewById(DeviceInfo2.getResId(dialog.getContext(), "snail_share_gv", "id"));
	}
}
