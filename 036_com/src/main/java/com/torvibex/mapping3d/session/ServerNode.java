/*
 * Parses an optional explicit server definition from session properties. Session.getURL builds its
 * API address from the result and falls back to environment defaults when null comes back. The
 * public fields are filled only by fromProperties.
 */
package com.torvibex.mapping3d.session;

import com.torvibex.tool.Strings;

import java.util.Properties;

public final class ServerNode
{
    public boolean secure;
    public String nodeAddress;
    public String nodePrefix;
    public String nodePort;
    public int apiVersion;


    ServerNode()
    {
    }


    public static ServerNode fromProperties(Properties properties)
    {
        ServerNode node = new ServerNode();

        // Secure or not ?
        String cloudsecure = properties.getProperty("secure", "true");
        // Any value other than 'true' (ignoring case), such as 'yes', means not secure; a missing
        // key counts as secure.
        node.secure = cloudsecure.equalsIgnoreCase("true");

        // Server name
        node.nodeAddress = properties.getProperty("server.name");
        if(node.nodeAddress == null)
        {
            return null;
        }

        // Optional prefix, trimmed of leading and trailing slashes
        node.nodePrefix = properties.getProperty("server.prefix");
        if(node.nodePrefix != null)
        {
            // Strips slashes from both ends; for example, '/maps/' becomes 'maps'.
            node.nodePrefix = Strings.ltrim(Strings.rtrim(node.nodePrefix, '/'), '/');
        }

        // Port, defaulting to the standard port of the protocol
        node.nodePort = properties.getProperty("server.port", node.secure ? "443" : "80");
        if(node.nodePort == null)
        {
            return null;
        }

        // Specific API version ?
        String apiversion = properties.getProperty("server.apiversion", null);
        // Defaults to 2; a non-numeric value throws NumberFormatException.
        node.apiVersion = (apiversion != null) ? Integer.parseInt(apiversion) : 2;

        return node;
    }


    @Override()
    public final String toString()
    {
        return "[ServerNode:secure=" + this.secure + ",address='" + this.nodeAddress + "',prefix='" + this.nodePrefix + "',port=" + this.nodePort + ",api=" + this.apiVersion + "]";
    }


}
