/*
 * Runs the update flow under Robolectric against GiftRoutes, which offers an update, serves the
 * patch and the full apk, and records the paths fetched. UpdateService is built from the intent
 * that init starts, and its result lands in UpdateDialog's statics. A dialogType of -1 means
 * nothing is offered, 0 offers a download, and 1 has a downloaded apk ready to install.
 * updateModel and apkFile hold the details. The tear-down resets those statics because they
 * outlive each test.
 */
package com.tortetro.mobilesdk.update;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.TextView;

import com.tortetro.sdk.GameTests;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import standin.GiftRoutes;

/** The update: the check that init starts, the prompt after login, the download as a patch or in full. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final String pkg = app.getPackageName();
	/**
	 * 64 KiB from GiftRoutes.bytes act as the new apk; every download must end with exactly these
	 * bytes.
	 */
	private final byte[] newApk = GiftRoutes.bytes(64 * 1024, 13);
	private GameTests game;

	@Before
	public void stage() throws Exception {
		game = new GameTests();
		GiftRoutes.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	@After
	public void noUpdateForLaterTests() {
		GiftRoutes.uninstall();
		// the gift popup after the login too: a dialog left showing would keep later popups away
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		// Reset so that one test's offer or file does not show up in the next test.
		UpdateDialog.dialogType = -1;
		UpdateDialog.updateModel = null;
		UpdateDialog.apkFile = null;
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void theCheckThatInitStartsStopsWithoutAnUpdateElseSetsThePrompt() throws Exception {
		game.init();
		Intent check = lastStartedService();
		ServiceController<UpdateService> none = Robolectric.buildService(UpdateService.class, check).create();
		// With no update offered, the service stops itself and dialogType stays -1.
		until(() -> shadowOf(none.get()).isStoppedBySelf());
		assertEquals(-1, UpdateDialog.dialogType);

		// An update is offered with no installed apk to patch from and newApk as the full file.
		GiftRoutes.offerUpdate(pkg, 2, "1.1.0", null, newApk);
		ServiceController<UpdateService> offered = Robolectric.buildService(UpdateService.class, check).create();
		until(() -> UpdateDialog.dialogType == 0);
		assertEquals("1.1.0", UpdateDialog.updateModel.getcVersionName());
		// With an offer, the service does not stop itself.
		assertFalse(shadowOf(offered.get()).isStoppedBySelf());

		// one that another app put in the external cache is not offered; one in the app's cache is
		Files.write(new File(app.getExternalCacheDir(), "update.apk").toPath(), newApk);
		// Reset before each check so that the wait sees the new result, not the last one.
		UpdateDialog.dialogType = -1;
		Robolectric.buildService(UpdateService.class, check).create();
		until(() -> UpdateDialog.dialogType == 0);
		File cached = new File(app.getCacheDir(), "update.apk");
		Files.write(cached.toPath(), newApk);
		UpdateDialog.dialogType = -1;
		Robolectric.buildService(UpdateService.class, check).create();
		// A copy in the app's own cache skips the download: dialogType becomes 1 and apkFile
		// points at that file.
		until(() -> UpdateDialog.dialogType == 1);
		assertEquals(cached, UpdateDialog.apkFile);
	}

	@Test
	public void afterLoginThePromptDownloadsOrInstalls() throws Exception {
		GiftRoutes.offerUpdate(pkg, 2, "1.1.0", null, newApk);
		game.init();
		Robolectric.buildService(UpdateService.class, lastStartedService()).create();
		until(() -> UpdateDialog.dialogType == 0);
		game.login();
		// The login shows the prompt for dialogType 0 with the offered version name.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("安全游戏有新版本1.1.0，是否立即下载更新？", text(prompt, "snail_update_tips"));
		assertEquals("立即下载", text(prompt, "update_update"));
		prompt.findViewById(id("update_update")).performClick();
		// The download button starts UpdateService again with the download action.
		assertEquals("com.tortetro.download", lastStartedService().getAction());

		// Setting the statics directly puts the dialog into its install state without a download.
		UpdateDialog.dialogType = 1;
		UpdateDialog.apkFile = new File(app.getCacheDir(), "update.apk");
		new UpdateDialog().show(game.activity);
		assertEquals("立即安装", text(ShadowDialog.getLatestDialog(), "update_update"));
		ShadowDialog.getLatestDialog().findViewById(id("update_update")).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(UpdateDialog.apkFile.getPath(), install.getData().getPath());
	}

	@Test
	public void theDownloadPatchesTheInstalledApkWhenItFitsAndOffersTheInstall() throws Exception {
		// The app's own package file is offered as the old apk, so the patch applies to it and
		// yields newApk.
		byte[] installed = Files.readAllBytes(new File(app.getPackageResourcePath()).toPath());
		GiftRoutes.offerUpdate(pkg, 2, "1.1.0", installed, newApk);
		download();
		assertArrayEquals(newApk, Files.readAllBytes(UpdateDialog.apkFile.toPath()));
		// Only one update file is fetched, the patch, so the full apk was never needed.
		assertEquals(1, fetched().size());
		assertTrue(fetched().get(0).endsWith(".patch"));
		assertTrue(ShadowToast.showedToast("下载已完成，您可以点击通知栏或重启应用进行安装。"));
		// Notification 1's content intent installs the same file the dialog holds.
		Intent install = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)
				.contentIntent).getSavedIntent();
		assertEquals(UpdateDialog.apkFile.getPath(), install.getData().getPath());
	}

	@Test
	public void aLostPatchOrAnotherInstalledApkGetsTheFullApk() throws Exception {
		byte[] installed = Files.readAllBytes(new File(app.getPackageResourcePath()).toPath());
		GiftRoutes.offerUpdate(pkg, 2, "1.1.0", installed, newApk);
		// losePatch makes the patch unavailable, so the download falls back: first a toast, then
		// the full apk as the second fetch.
		GiftRoutes.losePatch(pkg);
		download();
		assertTrue(ShadowToast.showedToast("差分包下载错误，即将重新下载安装文件"));
		assertTrue(fetched().get(1).endsWith(".apk"));
		assertArrayEquals(newApk, Files.readAllBytes(UpdateDialog.apkFile.toPath()));

		// Installing the routes again starts a new record, so fetched() counts only the next
		// download.
		GiftRoutes.install();
		// This old apk does not match the app's package file, so no patch is tried and the full
		// apk is the only fetch.
		GiftRoutes.offerUpdate(pkg, 3, "1.2.0", GiftRoutes.bytes(1024, 3), GiftRoutes.bytes(1024, 17));
		download();
		assertEquals(1, fetched().size());
		assertTrue(fetched().get(0).endsWith(".apk"));
	}

	/** the check that init starts, then the download that the prompt's button starts, until the apk is there */
	private void download() throws Exception {
		// Reset so that the wait below sees this check's result, not an earlier one.
		UpdateDialog.dialogType = -1;
		game.init();
		Intent check = lastStartedService();
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, check).create();
		until(() -> UpdateDialog.dialogType == 0);
		// The same service gets a new start with the download action and start id 2; dialogType 1
		// marks the apk as saved.
		service.withIntent(new Intent(check).setAction("com.tortetro.download")).startCommand(0, 2);
		until(() -> UpdateDialog.dialogType == 1);
	}

	/** the update files fetched from the stand-in, in order */
	private static List<String> fetched() {
		// Only paths under /update/ count, since GiftRoutes.fetched records every path served.
		return GiftRoutes.fetched().stream().filter(path -> path.startsWith("/update/")).collect(Collectors.toList());
	}

	private Intent lastStartedService() {
		List<Intent> started = shadowOf(app).getAllStartedServices();
		// The last started intent is the one that init or the prompt's button just started.
		return started.get(started.size() - 1);
	}

	private static int id(String name) {
		return DeviceInfo2.getResId(RuntimeEnvironment.getApplication(), name, "id");
	}

	private static String text(Dialog dialog, String name) {
		return ((TextView) dialog.findViewById(id(name))).getText().toString();
	}
}
