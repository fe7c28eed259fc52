package com.torvibex.orbitx.uif.resourcebrowser.node.server;

import com.torvibex.orbit.system.client.I_OrbitClient;

import java.util.Properties;

/**
 * Manages connections to a specific type of server.
 * ServerConnection acts as a factory for the creation of connections.
 * When creating a connection, ServerConnection fills in these properties if missing:
 * <ul>
 * <li>ServerName</li>
 * <li>ServerLocation</li>
 * <li>ServerType</li>
 * </ul>
 */
public class ServerConnection
{
    /**
     * Creates a server connection for the server type.
     * @param client The parent client.
     * @param serverType The type of server (e.g., EOS, WMS).
     * @param serverName The name to use for the connection to the server.
     * @param serverLocation The server locator.
     * @param properties The connection properties.
     * @return The connection.
     * @throws Exception If the connection could not be created.
     */
    public static I_ServerConnection create(I_OrbitClient client, String serverType, String serverName, String serverLocation, Properties properties)
        throws Exception
    {
        // A passed-in Properties object is filled in place, so the caller sees the added defaults.
        if (properties == null)
            properties = new Properties();

        // Values already present win, so explicit properties override serverName, serverLocation
        // and serverType.
        if (properties.getProperty("ServerName") == null)
            properties.setProperty("ServerName", serverName);
        if (properties.getProperty("ServerLocation") == null)
            properties.setProperty("ServerLocation", serverLocation);
        if (properties.getProperty("ServerType") == null)
            properties.setProperty("ServerType", serverType);

        return new StandardConnection(properties);
    }

    /**
     * Attempts to find the corresponding server type.
     * @param serverType The server type.
     * @return The validated server type.
     */
    public static String validateType(String serverType)
    {
        // Only EOS, WMS and WFS are accepted, case-sensitively; anything else throws a
        // RuntimeException. serverType must not be null.
        if (serverType.equals("EOS"))
            return serverType;
        if (serverType.equals("WMS"))
            return serverType;
        if (serverType.equals("WFS"))
            return serverType;
        throw new RuntimeException("ServerConnection : Unknown server type '" + serverType + "'");
    }
}
