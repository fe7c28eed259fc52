/*
 * Plugs the OXF driver into the driver manager: register adds the OXFDriver class by its name and
 * unregister removes that same name.
 */
package com.torvibex.orbitx.driver.oxf;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

public final class OXFExtension implements Extension {
    public final String getDescription() {
        return "OXF extension to the orbit resource driver API";
    }

    public final void register() throws Exception {
        ResourceDriverManager.addDriver(OXFDriver.class.getName());
    }

    public final void unregister() throws Exception {
        ResourceDriverManager.removeDriver(OXFDriver.class.getName());
    }
}
