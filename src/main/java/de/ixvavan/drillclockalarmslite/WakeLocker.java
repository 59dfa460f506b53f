/*
 * Keeps at most one static wake lock. acquire releases any held lock before taking a new one, and
 * release drops it, so both can be called in any order and more than once.
 */
package de.ixvavan.drillclockalarmslite;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the one wake lock that keeps the screen on from a fired alarm until it is stopped.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Wakes the screen and keeps it on; a lock still held from an earlier alarm is released first.
	 */
	@SuppressWarnings("deprecation")
	public static void acquire(Context ctx) {
		release();
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		// The flags turn the screen fully on at once and keep it on briefly after the lock is
		// released.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "drillclock:alarm");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
