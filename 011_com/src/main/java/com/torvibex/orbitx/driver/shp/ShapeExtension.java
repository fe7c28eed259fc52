/*
 * Registers the shp ShapeDriver with ResourceDriverManager by its class name when the extension is
 * registered, and removes it by the same name when unregistered.
 */
package com.torvibex.orbitx.driver.shp;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

public final class ShapeExtension implements Extension {
    public final String getDescription() {
        return "Shape extension to the orbit resource driver API";
    }

    public final void register() throws Exception {
        ResourceDriverManager.addDriver(ShapeDriver.class.getName());
    }

    public final void unregister() throws Exception {
        ResourceDriverManager.removeDriver(ShapeDriver.class.getName());
    }
}
