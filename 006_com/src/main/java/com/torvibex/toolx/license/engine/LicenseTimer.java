/*
 * Lazily creates one shared Timer, built with ten minutes expressed in milliseconds and named
 * after this class, and starts it on first request. The lock makes concurrent first callers
 * receive the same started instance.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.timer.Timer;

/**
 * Manages a timer for code.
 *
 */
final class LicenseTimer {

	private static Object lock = new Object();
	private static Timer timer = null;

	static Timer getTimer() {
		synchronized(lock) {
			if (timer==null) {
				timer = new Timer(10*60*1000L,LicenseTimer.class.getSimpleName());
				timer.start();
			}
		}
		return timer;
	}

	private LicenseTimer() {}
}
