package com.torvibex.orbitx.driver.csv;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * The CSV extension to the system resource driver API.
 */

public final class CSVExtension implements Extension {

	// Implementation of the Extension interface

	public final String getDescription() {
		return "CSV extension to the orbit resource driver API";
	}

	public final void register() throws Exception {
		// Drivers are registered by class name. Renaming or moving CSVDriver keeps register and
		// unregister in step.
		ResourceDriverManager.addDriver(CSVDriver.class.getName());
	}

	public final void unregister() throws Exception {
		ResourceDriverManager.removeDriver(CSVDriver.class.getName());
	}

}
