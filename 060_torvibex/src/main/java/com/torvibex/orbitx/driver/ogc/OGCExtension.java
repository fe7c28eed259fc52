package com.torvibex.orbitx.driver.ogc;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * This class is used as an extension that registers the OGC resource driver.
 */
public final class OGCExtension implements Extension {
    /**
     * Returns a short description of the extension.
     *
     * @return The extension description.
     */
    @Override
    public final String getDescription() {
        return "OGC file extensions to the orbit resource driver API";
    }

    /**
     * Registers the extension.
     *
     * @throws Exception If the registration operation fails.
     */
    @Override
    public final void register() throws Exception {
        // The driver is added and removed by class name, so register and unregister must pass the
        // same name.
        ResourceDriverManager.addDriver(OGCDriver.class.getName());
    }

    /**
     * Unregisters the extension.
     *
     * @throws Exception If the unregistration operation fails.
     */
    @Override
    public final void unregister() throws Exception {
        ResourceDriverManager.removeDriver(OGCDriver.class.getName());
    }
}
