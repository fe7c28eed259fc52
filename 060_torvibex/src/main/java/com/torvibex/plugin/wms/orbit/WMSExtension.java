/*
 * Registers the WMS plugin with OrbitServerFactory by its class name and removes it again, so the
 * factory lists the plugin only between register and unregister.
 */
package com.torvibex.plugin.wms.orbit;

import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.tool.extension.Extension;

/**
 * A WMS extension that connects the WMS plugin to the client's {@link OrbitServerFactory}.
 */
public final class WMSExtension implements Extension {

    public final String getDescription() {
        return "WMS extension to the Orbit Server API";
    }

    public final void register() throws Exception {
        OrbitServerFactory.addPlugin(WMSPlugin.class.getName());
    }

    public final void unregister() throws Exception {
        OrbitServerFactory.removePlugin(WMSPlugin.class.getName());
    }

}
