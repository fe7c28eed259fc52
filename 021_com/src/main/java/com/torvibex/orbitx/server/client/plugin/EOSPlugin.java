/*
 * Plugs the EOS server type into OrbitServerFactory. It answers to the name EOS, edits connection
 * properties through a LoginDialog, and builds an EOSDataSetGroup around a server connection. The
 * credentials variant of createGroup queries the server version and then opens a ServerConnection1
 * with the given name, password and source. The other variant wraps an existing ServerLogin in a
 * ServerConnection2.
 */
package com.torvibex.orbitx.server.client.plugin;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.orbitx.server.client.EOSDataSetGroup;
import com.torvibex.orbitx.server.client.ServerConnection;
import com.torvibex.orbitx.server.client.ServerConnection1;
import com.torvibex.orbitx.server.client.ServerConnection2;
import com.torvibex.services.login.client.LoginDialog;
import com.torvibex.tool.login.ServerLogin;

import java.awt.Component;
import java.util.Properties;

public final class EOSPlugin implements OrbitServerFactory.Plugin
{
    /*------------------------------------------------------------------------------
    | OrbitServerFactory.Plugin interface implementation
    ------------------------------------------------------------------------------*/
    
    public final String getServerType()
    { return("EOS"); }
    
    /**
     * Matching ignores case, so "eos" and "Eos" both match; a null serverType throws
     * NullPointerException.
     */
    public final boolean hasServerType(String serverType)
    {
        if(serverType.equalsIgnoreCase("EOS")) return(true);
        else return(false);
    }

    public final boolean editConnectionProperties(Component parent, Properties properties, boolean serverEnabled, boolean userEnabled)
    {
        LoginDialog lDlg;
        
        // The dialog is titled with the server type, and this method returns whatever
        // LoginDialog.show reports for the given properties and enablement flags.
        lDlg = new LoginDialog(parent, "EOS");
        return(lDlg.show(properties, serverEnabled, userEnabled));
    }

    public final DataSetGroup createGroup(DataSetLocation location, String name, String password, String sourceName) throws Exception
    {
        ServerConnection1 connection;
        
        /* Query the server version before opening the connection. */
        ServerConnection.getServerVersion(location.getLocation());
        // An exception from the version query or from open propagates to the caller, so no group
        // is created when either fails.
        connection = ServerConnection1.open(location.getLocation(), name, password, sourceName, null);
        return(new EOSDataSetGroup(location, connection));
    }
    
    /*--------------------------------------------------------------------------
    | OrbitServerFactory.Plugin interface implementation
    -------------------------------------------------------------------------*/

    public final DataSetGroup createGroup(DataSetLocation location, ServerLogin login) throws Exception
    { return(new EOSDataSetGroup(location, new ServerConnection2(login))); }
}
