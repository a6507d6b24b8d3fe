/*
 * Runs the gift-pack feature end to end under Robolectric against GiftRoutes, which serves the
 * gift pages, codes, images and files and records what is fetched and reported. Each test starts
 * from a fresh GameTests with the routes installed. preloaded() runs init and waits for the game's
 * page stamp in PrefsStore, and a login then pops up the gift dialog. The helpers find views by
 * resource name through DeviceInfo2.getResId, and row builds rows straight from the list adapter.
 * The tear-down uninstalls the routes, dismisses shown dialogs and clears the uncaught exception
 * handler, so nothing carries into later tests.
 */
package com.tortetro.mobilesdk.giftpacks;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortetro.mobilesdk.giftpacks.util.GiftPackUtils;
import com.tortetro.mobilesdk.views.FloatView;
import com.tortetro.sdk.GameTests;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import standin.GiftRoutes;

/** Gift packs as the platform shows them: preload, the popup after login, the float view's dialog, codes, links, the free store. */
@RunWith(RobolectricTestRunner.class)
public class GiftPacksTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private GameTests game;

	@Before
	public void stage() throws Exception {
		game = new GameTests();
		GiftRoutes.install();
	}

	@After
	public void noGiftsForLaterTests() {
		GiftRoutes.uninstall();
		// Dismissed here so that no gift dialog from this test is still showing when the next test
		// starts.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		// The default handler is JVM-wide state shared with later tests, so it is reset to none.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void initPreloadsBothPagesAndLoginPopsUpTheirGiftsCountedPerPage() throws Exception {
		preloaded();
		// Page 36's update stamp is stored once preload finishes, under the prefix snailgiftupdate
		// plus the page id, the same key pattern preloaded() waits on for page 2001.
		assertEquals("2024-05-01 10:00:00", PrefsStore.read(app, "snailgiftupdate36", ""));
		game.login();
		Dialog popup = ShadowDialog.getLatestDialog();
		// Two pages (36 and the game's) give two pager entries and two radio buttons, and the list
		// shows three gifts.
		assertEquals(2, ((ViewPager) v(popup, "snail_getgift_viewpager")).getAdapter().getCount());
		assertEquals(2, ((RadioGroup) v(popup, "snail_getgift_rg")).getChildCount());
		assertEquals(3, list(popup).getAdapter().getCount());
		// Each page counts its own popups: times() reads page 36 first and then 2001, and both are
		// 1 after this first login.
		assertEquals(Arrays.asList(1, 1), times());
		v(popup, "snail_getgift_close").performClick();
		assertFalse(popup.isShowing());

		// the game's page pops up once per update (interval 1), the free store's at every start (interval 0)
		game.init();
		// The second init reloads the pages asynchronously, so showGiftDialogAuto is retried until
		// a dialog other than the closed popup is the latest.
		until(() -> {
			GiftPackManager.getInstance().showGiftDialogAuto(game.activity);
			return ShadowDialog.getLatestDialog() != popup;
		});
		Dialog again = ShadowDialog.getLatestDialog();
		// Only page 36 pops up again: one pager entry, with the free store's line as its first
		// row, so times() goes to 2 for page 36 and stays 1 for 2001.
		assertEquals(1, ((ViewPager) v(again, "snail_getgift_viewpager")).getAdapter().getCount());
		assertEquals("更多礼包，尽在免商店！", text(row(again, 0), "snail_game_name"));
		assertEquals(Arrays.asList(2, 1), times());
	}

	@Test
	public void theFloatViewsGiftButtonOpensTheGamesGiftsWithCachedIcons() throws Exception {
		// The login popup is closed and the main looper idled before the float view that the login
		// put up is tapped.
		preloaded().login();
		v(ShadowDialog.getLatestDialog(), "snail_getgift_close").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog gifts = openFromFloatView();
		// Opened from the float view, the dialog hides the ad layout and lists the game's gifts.
		assertEquals(View.GONE, v(gifts, "snail_ad_layout").getVisibility());
		View row = row(gifts, 0);
		assertEquals("游戏2001", text(row, "snail_game_name"));
		assertEquals("新手礼包", text(row, "snail_gift_name"));
		// the list may bind its rows again: the icon is the one of the row shown now
		until(() -> row(gifts, 0).findViewById(id("snail_gift_icon")) instanceof ImageView
				&& ((ImageView) row(gifts, 0).findViewById(id("snail_gift_icon"))).getDrawable() instanceof BitmapDrawable);
		// The icon must be cached on disk under the md5 of the download host plus the image path.
		// downloads counts how often that path has been fetched so far, and the second opening
		// must not raise it.
		String logo = GiftRoutes.image("gift20011");
		assertTrue(new File(GiftPackUtils.getCacheFilePath(app, GiftPackUtils.md5("http://dl.gamestore.example" + logo)))
				.exists());
		long downloads = GiftRoutes.fetched().stream().filter(logo::equals).count();

		v(gifts, "snail_getgift_close").performClick();
		assertFalse(gifts.isShowing());

		// opened again: the same icon from memory, at once, with no further download
		Dialog again = openFromFloatView();
		assertTrue(((ImageView) row(again, 0).findViewById(id("snail_gift_icon"))).getDrawable() instanceof BitmapDrawable);
		assertEquals(downloads, GiftRoutes.fetched().stream().filter(logo::equals).count());
	}

	@Test
	public void aClaimShowsTheNewCodeThenTheClaimedOneOtherAnswersAreToasted() throws Exception {
		// With the store app installed, a claim shows the code dialog directly; without it, a
		// claim leads to the install dialog, as the free-store test shows.
		storeInstalled();
		preloaded().login();
		// codeDialog starts as the gift dialog, so the first wait below is for any newer dialog.
		Dialog gifts = ShadowDialog.getLatestDialog(), codeDialog = gifts;
		// The code GiftRoutes hands this user for gift 20011; both claims must show this same
		// code.
		String code = GiftRoutes.codeOf(GameConfig.getUserId(app), 20011);
		// The first claim reports success and the second reports that the gift was already
		// claimed, yet both show the code and go through the same copy-and-close steps.
		for (String said : new String[] { "恭喜您，领取成功！", "您已领取过该礼包！" }) {
			row(gifts, 0).findViewById(id("snail_get_gift")).performClick();
			// codeDialog is reassigned on each pass, so the lambda needs an effectively final
			// copy.
			Dialog before = codeDialog;
			until(() -> ShadowDialog.getLatestDialog() != before);
			codeDialog = ShadowDialog.getLatestDialog();
			assertEquals(said, text(codeDialog.getWindow().getDecorView(), "snail_get_success_text"));
			assertEquals("兑换码：" + code, text(codeDialog.getWindow().getDecorView(), "snail_gift_code"));
			// While a code dialog is showing, the gift dialog's cover is visible; it goes back to
			// GONE once the copy closes the code dialog.
			assertEquals(View.VISIBLE, v(gifts, "snail_getgift_cover").getVisibility());
			v(codeDialog, "snail_copy_code").performClick();
			assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
			// The main looper is idled before the code dialog reads as closed.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(codeDialog.isShowing());
			assertEquals(View.GONE, v(gifts, "snail_getgift_cover").getVisibility());
		}
		// Row 2's gift is answered as used up, which is only toasted and opens no dialog.
		row(gifts, 2).findViewById(id("snail_get_gift")).performClick();
		until(() -> ShadowToast.showedToast("礼包已领完"));
	}

	@Test
	public void aBannerOpensItsLinkInTheStoreOrTheWebPageAndIsReported() throws Exception {
		storeInstalled();
		preloaded().login();
		// The pager's first child links to page 36's activity page, the second to the game's gift
		// page.
		ViewPager banners = (ViewPager) v(ShadowDialog.getLatestDialog(), "snail_getgift_viewpager");
		banners.getChildAt(0).performClick();
		// With the store installed, a link is sent to the store app by the jump action, with the
		// url, app id and user id as extras.
		Intent jump = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tortetro.mobilesdk.jump", jump.getAction());
		assertEquals("com.tortetro.cjg", jump.getPackage());
		assertEquals("https://app.gamestore.example/activity/36.html", jump.getStringExtra("jumpurl"));
		assertEquals(2001, jump.getIntExtra("appid", 0));
		assertEquals(GameConfig.getUserId(app), jump.getStringExtra("uid"));
		banners.getChildAt(1).performClick();
		// The second link opens as a web page, its url carried in the DATA_BUNDLE extra.
		assertEquals("http://app.gamestore.example/gift/2001.html",
				shadowOf(app).getNextStartedActivity().getBundleExtra("DATA_BUNDLE").getString("url"));
		// Each click reports asynchronously, so both reports are awaited before checking that each
		// carries app 2001, this user and one of the two urls.
		until(() -> GiftRoutes.adStats().size() == 2);
		Set<String> reported = new HashSet<String>();
		for (Map<String, String> stat : GiftRoutes.adStats()) {
			assertEquals("2001 " + GameConfig.getUserId(app), stat.get("iAppId") + " " + stat.get("nUserId"));
			reported.add(stat.get("cUrl"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("https://app.gamestore.example/activity/36.html",
				"http://app.gamestore.example/gift/2001.html")), reported);

		// no store app: its install dialog instead, and no report
		shadowOf(app.getPackageManager()).deletePackage("com.tortetro.cjg");
		// Called directly with true as its last argument: without the store package it shows the
		// install dialog and starts no activity.
		GiftPackManager.getInstance().openJumpUrl(game.activity, "https://app.gamestore.example/x", true);
		assertNotNull(v(ShadowDialog.getLatestDialog(), "snail_install"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theFreeStoreIsDownloadedOfferedForInstallAndReportedUntilInstalled() throws Exception {
		preloaded().login();
		// Without the store installed, claiming a gift shows the install dialog; its button starts
		// the download service, and the service's last intent carries the apk url.
		row(ShadowDialog.getLatestDialog(), 0).findViewById(id("snail_get_gift")).performClick();
		v(ShadowDialog.getLatestDialog(), "snail_install").performClick();
		List<Intent> started = shadowOf(app).getAllStartedServices();
		Intent download = started.get(started.size() - 1);
		assertEquals("http://dl.gamestore.example/store/FreeStore_2035.apk", download.getStringExtra("url"));

		// The download service is run with storage mounted here; the last block checks the removed
		// case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// a download that fails (no such file) is told in the notice, and the next one starts
		ServiceController<GiftDownLoadService> service = Robolectric.buildService(GiftDownLoadService.class,
				new Intent(download).putExtra("url", "http://dl.gamestore.example/store/none.apk")).create().startCommand(0, 1);
		until(() -> shadowOf(notifications).getNotification(1) != null
				&& "网络发生错误，已经取消下载,请重新下载".equals(shadowOf(notifications).getNotification(1).tickerText));
		// The same service gets a second start with id 2, so it must accept a new start after the
		// failure.
		service.withIntent(download).startCommand(0, 2);
		until(() -> ShadowToast.showedToast("下载已完成，您可以点击通知栏进行安装。"));
		// The notice's content intent installs the downloaded file, and its bytes must equal what
		// GiftRoutes serves for the apk path.
		Intent install = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(GiftRoutes.file("/store/FreeStore_2035.apk"),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The package-added broadcast for the store ends the cycle: after it, the reported
		// statuses are two 0s, a 1 and a 2, and the service has stopped itself.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tortetro.cjg")));
		// each report is its own asynchronous request: they may arrive in any order
		until(() -> GiftRoutes.downloadStatuses().stream().sorted().collect(Collectors.toList())
				.equals(Arrays.asList("0", "0", "1", "2")));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// without storage the service stops at once
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Built fresh from the original intent; with storage removed it stops itself without any
		// download.
		ServiceController<GiftDownLoadService> none = Robolectric.buildService(GiftDownLoadService.class, download)
				.create().startCommand(0, 1);
		assertTrue(shadowOf(none.get()).isStoppedBySelf());
	}

	/** init, until both gift pages are in */
	private GameTests preloaded() throws Exception {
		// Only the game's stamp, snailgiftupdate2001, is awaited, and page 36's stamp is read
		// right after, so it is stored by then.
		game.init();
		until(() -> !PrefsStore.read(app, "snailgiftupdate2001", "").isEmpty());
		return game;
	}

	/** a tap on the float view that the login put up, then on its menu's gift button */
	private Dialog openFromFloatView() {
		ShadowWindowManagerImpl windows = Shadow.extract(game.activity.getSystemService(Context.WINDOW_SERVICE));
		// The login added a FloatView to the window manager; get() throws if none is there.
		View floatView = windows.getViews().stream().filter(view -> view instanceof FloatView).findFirst().get();
		// Down and up at the same point and time are read by FloatView as a tap that opens its
		// popup menu.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		}
		// the menu's gift button, FloatView.ButtonIds.ID_GIFT
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(1862270977 + 5).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void storeInstalled() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.tortetro.cjg";
		shadowOf(app.getPackageManager()).installPackage(store);
	}

	/** how often each page (36, the game's) popped up */
	private List<Integer> times() {
		// PrefsStore returns 0 for a page that never popped up.
		return Arrays.asList(PrefsStore.read(app, "snailgifttimes36", 0), PrefsStore.read(app, "snailgifttimes2001", 0));
	}

	private static int id(String name) {
		// Ids are looked up by name through DeviceInfo2.getResId, with resource type id in the
		// application's package.
		return DeviceInfo2.getResId(RuntimeEnvironment.getApplication(), name, "id");
	}

	private static View v(Dialog dialog, String name) {
		return dialog.findViewById(id(name));
	}

	private static ListView list(Dialog dialog) {
		return (ListView) v(dialog, "snail_gift_list");
	}

	/** a row of the dialog's gift list, made by its adapter */
	private static View row(Dialog dialog, int position) {
		ListView list = list(dialog);
		// A null convertView makes the adapter build and bind a new row, so each call gets a fresh
		// view for the current data; this is why the icon wait above calls row again on every try.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View in, String name) {
		return ((TextView) in.findViewById(id(name))).getText().toString();
	}
}
