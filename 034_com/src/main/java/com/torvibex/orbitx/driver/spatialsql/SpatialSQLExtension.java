/*
 * Plugs the SpatialSQL driver into the resource driver manager, adding and removing it by its
 * class name.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * SpatialSQL extension to the orbit resource driver API.
 */
public final class SpatialSQLExtension implements Extension {

    public final String getDescription() {
	return "SpatialSQL extension to the orbit resource driver API";
    }
    
    /**
     * The manager receives the class name, not an instance.
     */
    public final void register() throws Exception {
	ResourceDriverManager.addDriver(SpatialSQLDriver.class.getName());
    }
    
    public final void unregister() throws Exception {
	ResourceDriverManager.removeDriver(SpatialSQLDriver.class.getName());
    }

}
