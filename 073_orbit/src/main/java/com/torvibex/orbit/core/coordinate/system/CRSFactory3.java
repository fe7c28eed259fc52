package com.torvibex.orbit.core.coordinate.system;

/**
 * Initializes the CRS factory
 */
public final class CRSFactory3 implements Runnable {
	/**
	 * Runnable so initialization can run on another thread; later runs return early because
	 * initialize() loads only once.
	 */
	@Override
	public final void run() {
    	CRSFactory2.initialize();
	}
}
