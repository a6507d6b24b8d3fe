/*
 * Checks a name in three steps and returns true at the first match: a null or fixed system name,
 * this app's own process on Android 9 and later, then the list ProcessListLoader filled. A null
 * name counts as important, so an unnamed process is left alone.
 */
package com.tortetro.mobilesdk.process;

import android.app.Application;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Processes the booster leaves out entirely: the system's own processes, this app's process, and the
 * processes ProcessListLoader found answering launcher, SMS, call, wallpaper, input-method and home
 * intents (ProcessListLoader.processNames).
 */
final class ImportantProcessChecker {

	private static final List<String> SYSTEM_PROCESSES = Arrays.asList("system", "android.process.acore",
			"android.process.media", "com.android.phone", "com.android.systemui", "com.android.launcher",
			"com.android.inputmethod.latin", "com.android.providers.telephony");

	static boolean isImportant(String processName) {
		if (processName == null || SYSTEM_PROCESSES.contains(processName)) {
			return true;
		}
		// Application.getProcessName exists only from API 28. On older devices the app's own
		// process is protected only if another step lists it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && processName.equals(Application.getProcessName())) {
			return true;
		}
		// Until ProcessListLoader sets processNames the list is null, and only the first two steps
		// count.
		List<String> listed = ProcessListLoader.processNames;
		return listed != null && listed.contains(processName);
	}
}
