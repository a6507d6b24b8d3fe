/*
 * Builds two process-name lists from PackageManager queries. Broadcast receivers for several
 * system actions, plus activities handling calls and the home screen, feed processNames.
 * App-widget update receivers and time or date change receivers feed widgetProcessNames, which
 * PackageKillFilter reads. Each call rebuilds every list from scratch, and both public lists stay
 * null until the first call.
 */
package com.tortetro.mobilesdk.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class ProcessListLoader {

	public static void loadProcessLists(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_TIMEZONE_CHANGED);
		// The empty list is replaced at once by the list the query returns, and the addAll calls
		// below add to that returned list.
		timeChangeReceivers = new ArrayList<ResolveInfo>();
		timeChangeReceivers = pm.queryBroadcastReceivers(intent,flags);
		intent = new Intent(Intent.ACTION_TIME_CHANGED);
		timeChangeReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(Intent.ACTION_TIME_TICK);
		timeChangeReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(Intent.ACTION_DATE_CHANGED);
		timeChangeReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));

		broadcastReceivers = new ArrayList<ResolveInfo>();
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// This launcher intent is queried as a broadcast, not as an activity, so only receivers
		// declaring this filter match.
		broadcastReceivers = pm.queryBroadcastReceivers(intent,flags);
		intent = new Intent(UNINSTALL_SHORTCUT_ACTION);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(SMS_RECEIVED_ACTION);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(NEW_OUTGOING_CALL_ACTION);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(Intent.ACTION_POWER_CONNECTED);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(Intent.ACTION_PROVIDER_CHANGED);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(Intent.ACTION_SHUTDOWN);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent("android.intent.action.GTALK_CONNECTED");
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(Intent.ACTION_SCREEN_OFF);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(Intent.ACTION_INPUT_METHOD_CHANGED);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED);
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));
		intent = new Intent("android.intent.action.REBOOT");
		broadcastReceivers.addAll(pm.queryBroadcastReceivers(intent,flags));

		// Activity matches go into the same list as the receivers, so the processes of call
		// handlers and home-screen apps also end up in processNames.
		intent = new Intent(Intent.ACTION_CALL);
		broadcastReceivers.addAll(pm.queryIntentActivities(intent,flags));
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		broadcastReceivers.addAll(pm.queryIntentActivities(intent,flags));

		widgetReceivers = new ArrayList<ResolveInfo>();
		intent = new Intent(APPWIDGET_UPDATE_ACTION);
		widgetReceivers = pm.queryBroadcastReceivers(intent,flags);
		// Time-change receivers are merged in here, so a package that only listens for clock or
		// date changes is also treated as a widget process and refused by PackageKillFilter.
		widgetReceivers.addAll(timeChangeReceivers);
		processNames = new ArrayList<String>();
		widgetProcessNames = new ArrayList<String>();
		// A component matching several intents appears once per match, so both name lists can hold
		// duplicates. Lookups only use contains, so duplicates do no harm there.
		for(int i=0;i<broadcastReceivers.size();i++) {
			// Both query kinds return ResolveInfo with activityInfo filled, which is why activity
			// and receiver matches can be read the same way.
			processNames.add(broadcastReceivers.get(i).activityInfo.processName);
		}
		for(int i=0;i<widgetReceivers.size();i++) {
			widgetProcessNames.add(widgetReceivers.get(i).activityInfo.processName);
		}
	}

	private static List<ResolveInfo> timeChangeReceivers;
	private static List<ResolveInfo> broadcastReceivers;
	private static List<ResolveInfo> widgetReceivers;
	/**
	 * Public and replaced on each load, so a caller holding an older reference keeps the previous
	 * contents.
	 */
	public static List<String> processNames;
	public static List<String> widgetProcessNames;
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private static final String NEW_OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";
	private static final String UNINSTALL_SHORTCUT_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private static final String APPWIDGET_UPDATE_ACTION = "android.appwidget.action.APPWIDGET_UPDATE";
	/**
	 * Includes disabled components in every query.
	 */
	private static final int flags = PackageManager.GET_DISABLED_COMPONENTS;

}
