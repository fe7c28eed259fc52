/*
 * Registers GPXDriver by class name with the ResourceDriverManager on register and removes it on
 * unregister, so the extension controls whether the driver is available.
 */
package com.torvibex.orbitx.driver.gpx;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * The GPX extension to the system resource driver API.
 */
public final class GPXExtension implements Extension {
	public final String getDescription() {
		return "GPX extension to the orbit resource driver API";
	}

	public final void register() throws Exception {
		ResourceDriverManager.addDriver(GPXDriver.class.getName());
	}

	public final void unregister() throws Exception {
		ResourceDriverManager.removeDriver(GPXDriver.class.getName());
	}
}
