/*
 * Extension whose register and unregister calls raise and lower a static counter that StartTest
 * reads.
 */
package com.torvibex.tool.start;

import com.torvibex.tool.extension.Extension;

/**
 * Extension declared in the extensions.ini of the test module: counts its registrations.
 */
public final class TestExtension implements Extension {

	/**
	 * Static, so it counts across all instances.
	 */
	static int registrations = 0;

	public String getDescription() {
		return "Test extension";
	}

	public void register() {
		registrations++;
	}

	public void unregister() {
		registrations--;
	}
}
