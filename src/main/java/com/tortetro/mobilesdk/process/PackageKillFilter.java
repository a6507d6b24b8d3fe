/*
 * Decides whether a package may be killed. A package is refused if its application info can't be
 * found, if it holds the app-widget or device-admin bind permission, or if its name is in
 * ProcessListLoader.widgetProcessNames. That list is only filled by loadProcessLists, so that call
 * must come before isKillable.
 */
package com.tortetro.mobilesdk.process;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageKillFilter {

	private static final String BIND_APPWIDGET_PERMISSION = "android.permission.BIND_APPWIDGET";
	private static final String BIND_DEVICE_ADMIN_PERMISSION = "android.permission.BIND_DEVICE_ADMIN";

	/**
	 * Evaluates the package is killable or not.
	 *
	 * @param pname
	 *			The package name to evaluate.
	 *
	 * @return Returns <code>true</code> if killable,otherwise not.
	 *
	 */
	public static boolean isKillable(String pname, Context context) {
		boolean killable = true;
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String packageName = null;
		try {
			packageName = pm.getApplicationInfo(pname, flags).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup marks the package unkillable but does not return, so the checks
			// below still run with packageName left null.
			killable = false;
		}
		if (pm.checkPermission(BIND_APPWIDGET_PERMISSION, packageName) == PackageManager.PERMISSION_GRANTED
			|| pm.checkPermission(BIND_DEVICE_ADMIN_PERMISSION, packageName) == PackageManager.PERMISSION_GRANTED || ProcessListLoader.widgetProcessNames.contains(pname)) {
			killable = false;
		}
		return killable;
	}

	/**
	 * Lets the lookup find packages whose components are disabled.
	 */
	private static final int flags = PackageManager.GET_DISABLED_COMPONENTS;
}
