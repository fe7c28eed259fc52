/*
 * Adds the KML driver to ResourceDriverManager on register and removes it on unregister, using the
 * driver's class name as the key both times.
 */
package com.torvibex.orbitx.driver.kml;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * Registers the KML resource driver.
 */
public final class KMLExtension implements Extension {

	public final String getDescription() {
		return "KML and KMZ files to the orbit resource driver API";
	}

	public final void register() throws Exception {
		ResourceDriverManager.addDriver(KMLDriver.class.getName());
	}

	public final void unregister() throws Exception {
		ResourceDriverManager.removeDriver(KMLDriver.class.getName());
	}
}
