/*
 * Reads device identifiers and network state from system services. Runtime failures such as a
 * missing permission are caught and logged, and the caller gets a fallback value instead of an
 * exception.
 */
package com.fennelin.locker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备与网络信息，取自系统服务；设备号取不到时为空串，其余读取失败时返回 null。
 */
public class HostInfo {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing connectivity service and no active network report offline.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service throws a NullPointerException here, which the catch
			// handles like a refused permission.
			id = tm.getDeviceId();
		} catch (RuntimeException e) {
			Logger.verboseWithThrowable("HostInfo", e, "getDeviceId");
		}
		// Falls back to the Android ID when the telephony id is null or could not be read.
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public static String getMacAddress(Context context) {
		try {
			// Looked up on the application context rather than on the given one.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			return info != null ? info.getMacAddress() : null;
		} catch (RuntimeException e) {
			Logger.verboseWithThrowable("HostInfo", e, "getMacAddress");
			return null;
		}
	}

	public static String getSimSerialNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The value from TelephonyManager is passed through as it is, null included.
			return tm.getSimSerialNumber();
		} catch (RuntimeException e) {
			Logger.verboseWithThrowable("HostInfo", e, "getSimSerialNumber");
			return null;
		}
	}
}
