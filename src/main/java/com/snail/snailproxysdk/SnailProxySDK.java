/*
 * Wraps a native proxy library that is loaded once when the class initialises. A load failure is
 * only printed, so later native calls fail instead. One shared instance holds the proxy: the
 * four-argument getInstance creates or re-initialises it, InitProxyInfo passes device details,
 * StartProxy runs it, and StopProxy or errStop halts it.
 */
package com.snail.snailproxysdk;

import android.os.Handler;
import android.os.Looper;

import com.tortetro.sdkcore.util.Logger;

public class SnailProxySDK {
	private static SnailProxySDK instance;
	private static final String TAG = "SnailProxySDK";
	static {
		try {
			System.loadLibrary("SnailProxySDK");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method is synchronized so two callers cannot both create the instance. An existing proxy
	 * is stopped before Init, so its settings never change while it runs. The password is masked
	 * in the log.
	 */
	public static synchronized SnailProxySDK getInstance(String ip, int port,
			String userName, String passwd) {
		Logger.d("TAG", ip + "   " + port + "   " + userName + "   " + "******");
		if (instance == null) {
			instance = new SnailProxySDK(ip, port, userName, passwd);
		} else {
			instance.StopProxy();
			Logger.d("TAG", "SnailProxy stopped");
			instance.Init(ip, port, userName, passwd);
		}
		return instance;
	}

	/**
	 * The stop is posted to the main looper, so it runs on the main thread whichever thread calls
	 * this. The instance is read when the task runs, and the code is logged.
	 */
	public static void native_callBack(final int code) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (instance != null) {
					instance.StopProxy();
				}
				Logger.w("TAG", "免流量已关闭，错误码：" + code);
			}
		});

	}

	/**
	 * Returns null until the four-argument getInstance has run.
	 */
	public static SnailProxySDK getInstance() {
		return instance;
	}

	private SnailProxySDK(String ip, int port, String userName, String passwd) {
		Init(ip, port, userName, passwd);
	}

	public boolean InitProxyInfo(String sysName,String phoneType,String imei,String phone,String uid,String cPhone,String imsi,String appId){
		return this.SetProxyInfo(sysName, phoneType, imei, phone, uid, cPhone, imsi, appId);
	}
	
	  private native boolean SetProxyInfo(String sysName,String phoneType,String imei,String phone,String uid,String cPhone,String imsi,String appId);
	 
	private native boolean Init(String ip, int port, String userName,
                String passwd);

	  public native boolean StartProxy();

	  public native boolean StopProxy();

	  public native boolean AddWriteList(String host);

	  public native boolean ClearWriteList();

	  public native boolean AddReplaceHost(String hostActual, String hostReplace);

	  public native boolean ClearHost();

	  private native boolean CheckProxyExist(String host, String ip);

	  public native boolean SetVague(boolean bVague);

	public void errStop() {
		// The boolean returned by StopProxy is ignored.
		StopProxy();
		return;
	}
}
