package com.torvibex.plugin.wmts.orbit;

import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.tool.extension.Extension;

/**
 * A WMTS extension that connects a WMTS plugin to the client's
 * {@link com.torvibex.orbit.system.client.OrbitServerFactory}.
 *
 */

public final class WMTSExtension implements Extension {


    /**
     * Get the description of the extension.
     *
     * @return The description of the extension.
     */

    public final String getDescription() {
        return "WMTS extension to the Orbit Server API";
    }


    /**
     * Register the server plugin.
     */

    public final void register() throws Exception {
        // The factory is given the plugin's fully qualified class name, and unregister must pass
        // the same name.
        OrbitServerFactory.addPlugin(WMTSPlugin.class.getName());
    }


    /**
     * Unregister the server plugin.
     */

    public final void unregister() throws Exception {
        OrbitServerFactory.removePlugin(WMTSPlugin.class.getName());
    }

}
