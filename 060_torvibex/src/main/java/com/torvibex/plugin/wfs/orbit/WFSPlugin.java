package com.torvibex.plugin.wfs.orbit;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.plugin.wsc.util.EditLoginDialog;
import com.torvibex.tool.login.ServerLogin;

import java.awt.Component;
import java.util.Properties;

/**
 * ServerPlugin implementation for the WFS protocol
 */

public final class WFSPlugin implements OrbitServerFactory.Plugin {


    /**
     * Get the text name of the server type that this plugin can create,
     * e.g. "WFS".
     */

    public final String getServerType () {
        return "WFS";
    }


    /**
     * True if this plugin recognizes this server type
     */

    public final boolean hasServerType ( String type ) {
        // Matching ignores case, so "wfs" is also accepted; a null type throws.
        return type.equalsIgnoreCase ( "WFS" );
    }


    /**
     * Show a dialog to edit the connection properties.
     *
     * @param parent    Parent component for the dialog
     * @param properties Current connection settings
     * @param editable  True if some of the input properties can be changed.
     * @param showAdvanced True if the dialog should have expanded panels
     *
     * @return The result of the login dialog
     */

    public final boolean editConnectionProperties ( Component parent,
        Properties properties, boolean editable, boolean showAdvanced )
    {

        // showAdvanced is not passed to the dialog.
        EditLoginDialog dialog = new EditLoginDialog ( parent );

        return dialog.show ( properties, editable );
    }


    /**
     * Create a connection to a server, given a login for the server.
     *
     * @param location Dataset location
     * @param userName  User name
     * @param password  User password
     * @param dbName    Name of database
     */

    public final DataSetGroup createGroup ( DataSetLocation location,
        String userName, String password, String dbName ) throws Exception
    {

        // Empty parameters and null options give Service=WFS, default flags and all feature types.
        // dbName is not used, and the connection prefix comes from the location's user name.
        Properties parameters = new Properties ();

        return new WFSDataSetGroup ( location, userName, password, parameters,
            null, null );
    }


    /**
     * Create a group from a classic Orbit login dialog.
     * Not supported for WFS: always throws.
     */

    public final DataSetGroup createGroup ( DataSetLocation location,
        ServerLogin login ) throws Exception
    {

        // WFS connections need a DataSetLocation and a password, so this always throws.
        throw new RuntimeException ( "WFSPlugin : Cannot connect to a " +
            "WFS server from a standard login" );
    }

}
