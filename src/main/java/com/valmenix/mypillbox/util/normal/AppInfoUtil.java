/*
 * Helpers for keeping the CPU awake and for checking whether AlarmService is running.
 * acquireWakeLock creates the shared partial wake lock on its first call and then takes it, and
 * releaseWakeLock lets it go. Both are synchronized on the class, so the lazy creation happens
 * once even with concurrent callers.
 */
package com.valmenix.mypillbox.util.normal;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import com.valmenix.mypillbox.manager.AlarmService;

import java.util.List;

public class AppInfoUtil {
	/**
	 * One wake lock for the whole app, shared by the alarm service and the media player.
	 */
	private static PowerManager.WakeLock mWakeLock;

	public static synchronized void acquireWakeLock(Context context) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					AppInfoUtil.class.getName());
			// Without reference counting, one release frees the lock however many times it was
			// acquired.
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
	}

	/**
	 * Does nothing when the lock is not held.
	 */
	public static synchronized void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no limit hides AlarmService.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			String name = AlarmService.class.getName();
			for (ActivityManager.RunningServiceInfo info : services) {
				// The match is by class name alone.
				if (name.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
}
