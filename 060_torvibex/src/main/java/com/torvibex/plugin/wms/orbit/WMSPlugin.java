/*
 * Lets the server factory handle servers of type "WMS". It answers the type checks, edits
 * connection properties through a login dialog, and builds a WMSDataSetGroup from a location, user
 * name and password. Connections from a ServerLogin always fail.
 */
package com.torvibex.plugin.wms.orbit;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.plugin.wsc.util.EditLoginDialog;
import com.torvibex.tool.login.ServerLogin;

import java.awt.Component;
import java.util.Properties;

/**
 * The Orbit WMS server plugin. Creates {@link WMSDataSetGroup} instances that represent a single
 * WMS service, whose data sets are the layers of its capabilities document.
 */
public final class WMSPlugin implements OrbitServerFactory.Plugin {

    /**
     * @return The name "WMS".
     */
    public final String getServerType() {
        return "WMS";
    }

    public final boolean hasServerType(String type) {
        // The test ignores case, so "wms" and "Wms" match; a null type throws a
        // NullPointerException.
        return type.equalsIgnoreCase("WMS");
    }

    /**
     * Show a login dialog to edit the connection properties.
     */
    public final boolean editConnectionProperties(Component parent, Properties properties, boolean writeDisable,
                                                  boolean updateDisable) {
        EditLoginDialog dialog = new EditLoginDialog(parent);
        return dialog.show(properties, writeDisable);
    }

    /**
     * Create a group for the WMS service at the location, with no extra request parameters and no
     * preferred CRS.
     */
    public final DataSetGroup createGroup(DataSetLocation location, String userName, String password, String session)
            throws Exception {
        // Empty but non-null property sets are passed because the group reads PreferredCRS from
        // its options. The constructor fetches the capabilities, so this call waits on the network
        // and throws when no capabilities are received.
        return new WMSDataSetGroup(location, userName, password, new Properties(), new Properties());
    }

    /**
     * This plugin doesn't perform standard logins and always throws.
     */
    public final DataSetGroup createGroup(DataSetLocation location, ServerLogin login) throws Exception {
        throw new RuntimeException("WMSPlugin : Cannot connect to a WMS server from a standard login");
    }

}
