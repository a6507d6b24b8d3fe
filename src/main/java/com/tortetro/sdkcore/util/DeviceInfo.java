/*
 * Exposes device identifiers, mostly by forwarding to DeviceInfo2, plus the model name and a local
 * IPv4 address read from the network interfaces.
 */
package com.tortetro.sdkcore.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device values under the names the login and purchase code use; DeviceInfo2 reads them.
 */
public final class DeviceInfo {

	private static final String TAG = "DeviceInfo";

	/**
	 * The SIM's IMSI, or null without a SIM.
	 */
	public static String getCardId(Context context) {
		String imsi = DeviceInfo2.getImsi(context);
		// An empty or a null IMSI both become null, so callers need only a null check.
		return TextUtils.isEmpty(imsi) ? null : imsi;
	}

	public static String getDeviceIdOrRandom(Context context) {
		return DeviceInfo2.getDeviceUUID(context);
	}

	/**
	 * Returns the same UUID as getDeviceIdOrRandom; both names reach DeviceInfo2.getDeviceUUID.
	 */
	public static String getStoredDeviceId(Context context) {
		return DeviceInfo2.getDeviceUUID(context);
	}

	public static String getDeviceName(Context context) {
		// The context is unused; Build.MODEL is the device's fixed model string.
		return Build.MODEL;
	}

	public static String getMacAddress(Context context) {
		return DeviceInfo2.getMacAddress(context);
	}

	/**
	 * The first IPv4 address of a network interface that is not loopback, or "".
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Logger.w(TAG, e);
		}
		return "";
	}
}
