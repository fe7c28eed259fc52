/*
 * Adds OVTDriver to ResourceDriverManager under its class name on register, and removes the same
 * name on unregister.
 */
package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * {@link Extension} for the OVT driver.
 */
public final class OVTExtension implements Extension {

	public final String getDescription() {
		return "OVT extension to the orbit resource driver API";
	}

	public final void register() throws Exception {
		// The class name is passed rather than an instance.
		ResourceDriverManager.addDriver(OVTDriver.class.getName());
	}

	public final void unregister() throws Exception {
		ResourceDriverManager.removeDriver(OVTDriver.class.getName());
	}
}
