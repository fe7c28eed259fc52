package com.torvibex.plugin.wfs.orbit;

import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.tool.extension.Extension;

/**
 * A minimal extension, only used to modify OrbitServerFactory in order to
 * include the WFS plugin.
 */

public final class WFSExtension implements Extension {


    /**
     * A very brief description
     */

    public final String getDescription () {
        return "WFS extension to the Orbit Server API";
    }


    /**
     * Register = add the WFS plugin to the OrbitServerFactory
     */

    public final void register () throws Exception {

        // Registration is by class name; unregister must remove the same name.
        OrbitServerFactory.addPlugin ( WFSPlugin.class.getName () );

    }


    /**
     * Unregister = remove plugin
     */

    public final void unregister () throws Exception {

        OrbitServerFactory.removePlugin ( WFSPlugin.class.getName () );

    }


}
