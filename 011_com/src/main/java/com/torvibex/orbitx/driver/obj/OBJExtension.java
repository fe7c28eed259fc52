/*
 * Registers the OBJ driver with ResourceDriverManager by its class name when the extension is
 * registered, and removes it under the same name when it is unregistered.
 */
package com.torvibex.orbitx.driver.obj;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * Extension for the orbit resource driver API for Wavefront OBJ resources.
 *
 */
public final class OBJExtension implements Extension {

    /**
     * {@inheritDoc}
     */
    public final String getDescription() {
        return "OBJ extension to the orbit resource driver API";
    }

    /**
     * {@inheritDoc}
     */
    public final void register() throws Exception {
        ResourceDriverManager.addDriver(OBJDriver.class.getName());
    }

    /**
     * {@inheritDoc}
     */
    public final void unregister() throws Exception {
        ResourceDriverManager.removeDriver(OBJDriver.class.getName());
    }
}
