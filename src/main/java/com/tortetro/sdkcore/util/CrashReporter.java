/*
 * Handles uncaught exceptions by reporting the crash and then passing it on. For each throwable it
 * logs it and builds one JSON object. The object holds the app id, the package name when SdkEntry
 * has a context, several Build fields and the full stack trace. It posts this as jsonString=<json>
 * to the crash-log URL, and a failure there is only logged. After a two-second pause the throwable
 * goes to the handler captured at construction.
 */
package com.tortetro.sdkcore.util;

import android.os.Build;

import com.tortetro.sdkcore.entry.SdkEntry;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;

public final class CrashReporter implements Thread.UncaughtExceptionHandler{

	/** host:port of the crash server; a run may point it elsewhere with -Dcrashreporter.server=host:port */
	private static final String CRASH_SERVER = System.getProperty("crashreporter.server", "203.0.113.12:8888");

	/**
	 * Both URLs are built once when the class loads, so the crashreporter.server property only
	 * takes effect if it is set before that.
	 */
	private static String crashLogUrl = "http://" + CRASH_SERVER + "/Spread/crash/log.wn";
    
    private static String crashListUrl = "http://" + CRASH_SERVER + "/Spread/crash/list.wn";
	
	private static final String TAG = "GlobalExceptionHandler";
	
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * Captures whatever default handler exists at construction, so the instance must be created
	 * before it is installed as the default, or it would hand each throwable back to itself.
	 */
	public CrashReporter(){
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public final void uncaughtException(Thread thread, Throwable e) {
		Logger.e(TAG, "Caught Global Exception, " + e.getMessage(), e);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		e.printStackTrace(ps);
		
		String crashDetails = new String(baos.toByteArray());
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("AppId", SdkEntry.getInstance().getAppId());
			if(SdkEntry.getInstance().getContext() != null){
				jsonParams.put("AppPackage", SdkEntry.getInstance().getContext().getPackageName());
			}
			jsonParams.put("Product", Build.PRODUCT);
			jsonParams.put("Device", Build.DEVICE);
			jsonParams.put("Board", Build.BOARD);
			jsonParams.put("CpuAbility", Build.CPU_ABI);
			jsonParams.put("Manufacturer", Build.MANUFACTURER);
			jsonParams.put("Brand", Build.BRAND);
			jsonParams.put("Model", Build.MODEL);
			jsonParams.put("SDK", Build.VERSION.SDK);
			jsonParams.put("CrashDetails", crashDetails);
			
			StringBuilder sb = new StringBuilder();
			sb.append("jsonString=").append(jsonParams.toString());
			HttpUtil.post(crashLogUrl,sb.toString(),null);
		} catch (Exception err) {
			Logger.e(TAG, "post error is "+err.getMessage(), err);
		}
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		defaultHandler.uncaughtException(thread, e);
		
	}
}
