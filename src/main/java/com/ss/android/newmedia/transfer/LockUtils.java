/*
 * Acquires and releases wake and Wi-Fi locks through the application context. Reference counting
 * is off, so one release undoes any number of acquires. A failed acquire prints the error and
 * returns null, and the release calls ignore null locks and errors.
 */
package com.ss.android.newmedia.transfer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class LockUtils {

	public static PowerManager.WakeLock acquireWakeLock(Context context, int levelAndFlags, String tag, long timeout) {
		try {
			PowerManager.WakeLock wakeLock = ((PowerManager) context.getApplicationContext().getSystemService(
					Context.POWER_SERVICE)).newWakeLock(levelAndFlags, tag);
			wakeLock.setReferenceCounted(false);
			// A positive timeout in milliseconds makes the system release the lock by itself after
			// that time; zero or less holds it until releaseWakeLock.
			if (timeout > 0) {
				wakeLock.acquire(timeout);
			} else {
				wakeLock.acquire();
			}
			return wakeLock;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static WifiManager.WifiLock acquireWifiLock(Context context, String tag) {
		try {
			WifiManager.WifiLock wifiLock = ((WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE)).createWifiLock(tag);
			wifiLock.setReferenceCounted(false);
			wifiLock.acquire();
			return wifiLock;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
		try {
			if (wakeLock != null)
				wakeLock.release();
		} catch (Throwable e) {
			// ignore
		}
	}

	public static void releaseWifiLock(WifiManager.WifiLock wifiLock) {
		try {
			if (wifiLock != null)
				wifiLock.release();
		} catch (Throwable e) {
			// ignore
		}
	}
}
