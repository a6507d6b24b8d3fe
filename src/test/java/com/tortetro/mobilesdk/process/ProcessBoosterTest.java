/*
 * Exercises ProcessBooster on a set-up Activity whose ActivityManager shadow supplies the memory
 * figures and running processes. Each process's packages are installed in the package manager.
 * Creating the booster adds its window to the window manager. The test waits until that window has
 * a click listener before reading the figure, then taps it or leaves it, and advances the main
 * looper to see the window removed 3 s later.
 */
package com.tortetro.mobilesdk.process;

import static com.snail.billing.BillingTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortetro.sdkcore.util.DeviceInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The booster window that a game opens: the memory figure, the clean on a tap, the window's end. */
@RunWith(RobolectricTestRunner.class)
public class ProcessBoosterTest {

	/**
	 * Built and set up per test instance; the booster reads the memory and processes set on its
	 * ActivityManager shadow.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	private final ShadowActivityManager processes = shadowOf(game.getSystemService(ActivityManager.class));

	@Test
	public void theFigureCountsUpATapCleansTheKillableBackgroundAndTheWindowGoes3sLater() throws Exception {
		// 1024 MB free of 4096 is 75 % used, the figure read below; after the clean, 2048 free
		// gives 50.
		memory(1024);
		// 400 and 100 are the platform's background and foreground importance values.
		processes.setProcesses(Arrays.asList(process("com.example.cache", 400, "com.example.cache"),
				process("com.example.music", 100, "com.example.music"),
				process("com.android.systemui", 400, "com.android.systemui")));
		new ProcessBooster(game);
		View window = window();
		TextView figure = (TextView) window.findViewById(id("snail_quicken_data"));
		until(() -> window.hasOnClickListeners());
		assertEquals("75", figure.getText().toString());
		// At 75 % the window uses the red background; at 50 % after the clean it uses the green
		// one.
		assertEquals(id("snail_quicken_red_bg"), shadowOf(window.getBackground()).getCreatedFromResId());

		// The tap shows the fan and starts the clean; free memory is raised to 2048 MB only
		// afterwards, so the figure read after the clean is 50.
		window.performClick();
		assertEquals(View.VISIBLE, window.findViewById(id("snail_quicken_fan")).getVisibility());
		memory(2048);
		until(() -> "50".equals(figure.getText().toString()));
		assertEquals("已加速", ((TextView) window.findViewById(id("snail_quicked_tip"))).getText().toString());
		assertEquals(id("snail_quicken_green_bg"), shadowOf(window.getBackground()).getCreatedFromResId());
		// the background process was killed, the foreground one (killed last if at all) was not
		assertEquals("com.example.cache", processes.getBackgroundPackage());
		// Three seconds after the clean, the window is removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(windows().contains(window));
	}

	@Test
	public void untappedTheWindowGoes3sLaterAndASharedProcessListsEachOfItsPackages() throws Exception {
		// 3072 MB free of 4096 gives 25 %, the figure read below.
		memory(3072);
		// One process lists three packages and the booster lists two of them; the game's own
		// process is not listed at all.
		processes.setProcesses(Arrays.asList(
				process("com.example.game", 400, "com.example.game", "com.example.game.plugin", "com.other"),
				process(game.getPackageName(), 400, game.getPackageName())));
		ProcessBooster booster = new ProcessBooster(game);
		View window = window();
		List<String> listed = new ArrayList<String>();
		for (ProcessInfo item : booster.getProcessItems()) {
			listed.add(item.getProcessName());
		}
		assertEquals(Arrays.asList("com.example.game", "com.example.game.plugin"), listed);

		until(() -> window.hasOnClickListeners());
		assertEquals("25", ((TextView) window.findViewById(id("snail_quicken_data"))).getText().toString());
		// The window is still there 2.9 s after the wait and is gone at 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(windows().contains(window));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(windows().contains(window));
	}

	/** 4 GB, of which so many MB are free */
	private void memory(long availMb) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Shifting left by 20 turns MB into bytes: 4096 << 20 is 4 GiB.
		memory.totalMem = 4096L << 20;
		memory.availMem = availMb << 20;
		processes.setMemoryInfo(memory);
	}

	/** a running process of installed packages */
	private ActivityManager.RunningAppProcessInfo process(String name, int importance, String... packages) {
		for (String pkg : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			// Each package is installed with its ApplicationInfo filled in, so package-manager
			// lookups on it succeed.
			shadowOf(game.getPackageManager()).installPackage(info);
		}
		// 100 is the pid; the process name comes first and the package list last.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, 100, packages);
		process.importance = importance;
		return process;
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** the window that the booster added last */
	private View window() {
		return windows().get(windows().size() - 1);
	}

	private int id(String name) {
		// Names ending in _bg are drawables, the window backgrounds; all other names are view ids.
		String type = name.endsWith("_bg") ? "drawable" : "id";
		return DeviceInfo2.getResId(game, name, type);
	}
}
