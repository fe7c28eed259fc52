package com.torvibex.plugin.wmts.orbit;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.plugin.wsc.util.EditLoginDialog;
import com.torvibex.tool.login.ServerLogin;

import java.awt.Component;
import java.util.Properties;

/**
 * The Orbit WMTS server plugin. Creates {@link com.torvibex.plugin.wmts.orbit.WMTSDataSetGroup}
 * instances that represent a single WMTS service. The configuration of
 * {@link com.torvibex.orbit.core.dataset.DataSet}'s inside it is based upon the capabilities
 * document obtained from the service.
 */

public final class WMTSPlugin implements OrbitServerFactory.Plugin {


    /**
     * Get the server type string that identifies this plugin to
     * the client.
     *
     * @return The name "WMTS".
     */

    public final String getServerType() {
        return "WMTS";
    }


    /**
     * Check whether a server type corresponds to that supported by this
     * plugin.
     *
     * @param type The server type.
     * @return Whether type corresponds to this plugin "WMTS".
     */

    public final boolean hasServerType(String type) {
        // Matching ignores case, so "wmts" also selects this plugin. A null type throws.
        return type.equalsIgnoreCase("WMTS");
    }


    /**
     * Show a login dialog to edit the connection properties.
     *
     * @param parent       The parent component for the dialog to pop up.
     * @param properties   The properties to show in the dialog.
     * @param writeDisable Passed on to the dialog.
     * @param updateDisable Not used.
     * @return Whether the dialog was OK'd.
     */

    public final boolean editConnectionProperties(Component parent,
                                                  Properties properties, boolean writeDisable, boolean updateDisable) {
        EditLoginDialog dialog = new EditLoginDialog(parent);
        // writeDisable goes to the dialog and updateDisable is ignored. The dialog edits the given
        // properties in place.
        return dialog.show(properties, writeDisable);
    }


    /**
     * Create a {@link com.torvibex.orbit.core.dataset.DataSetGroup} for the
     * WMTS service at the given location.
     *
     * @param location The data set location.
     * @param userName The user name.
     * @param password The password to go with the user name.
     * @param session  Not used.
     * @return The group.
     */

    public final DataSetGroup createGroup(DataSetLocation location,
                                          String userName, String password, String session) throws Exception {
        // The group takes its login name from the location's user name, and only the password from
        // here is used. Empty properties mean no preferred CRS, and the null layer argument adds
        // every layer.
        Properties serviceProperties = new Properties();

        // No WMTS parameters other than user name and password are passed.

        return new WMTSDataSetGroup(location, userName, password,
                serviceProperties, new Properties(), null);
    }


    /**
     * Create a {@link com.torvibex.orbit.core.dataset.DataSetGroup} from a
     * standard login.
     * <p/>
     * This plugin doesn't perform standard logins and always throws.
     *
     * @param location The data set location.
     * @param login    The login data.
     */

    public final DataSetGroup createGroup(DataSetLocation location,
                                          ServerLogin login) throws Exception {
        // Standard logins are always rejected; groups can only be created with a user name and
        // password.
        throw new RuntimeException("WMTSPlugin : Cannot connect to a WMTS server from a standard login");
    }

}
