package com.torvibex.orbitx.uif.resourcebrowser.node.server;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;

import java.awt.Component;
import java.util.Properties;

/**
 * Handles the connection to a specific server.
 */
public interface I_ServerConnection
{
    /**
     * Gets the server type.
     * @return The server type.
     */
    public String getServerType();

    /**
     * Gets the properties to logon to this server.
     * @return The properties to logon.
     */
    public Properties getLogonPropertyMap();

    /**
     * Edit connection properties.
     * @param component The parent component.
     * @param type The server type.
     * @return true if the user canceled, false otherwise.
     */
    public boolean edit(Component component, String type);

    /**
     * Log in to the server.
     * @param component The parent component.
     * @param type The server type.
     * @return true if successful.
     */
    public boolean logon(Component component, String type);

    /**
     * Log in to the server.
     * @param component The parent component.
     * @param type The server type.
     * @param silentMode True if properties are used instead of interactive mode.
     * @param isRetry True if the login is a retry after a previous failed try.
     * @return true if successful.
     */
    public boolean logon(Component component, String type, boolean silentMode, boolean isRetry);

    /**
     * Determines if this server is logged on.
     * @return true if this server is logged on.
     */
    public boolean isLoggedOn();

    /**
     * Logs off this server.
     */
    public void logoff();

    /**
     * Gets the dataset location for this connection.
     * @return The dataset location.
     */
    public DataSetLocation getDataSetLocation();

    /**
     * Gets the resource location for this connection.
     * @return The resource location.
     */
    public ResourceLocation getResourceLocation();

    /**
     * Finds a dataset by its name.
     * @param datasetName The dataset name.
     * @return The dataset.
     */
    public DataSetDescription findDataSet(String datasetName);

    /**
     * Gets the list of resources.
     * @return The resources.
     */
    public Resource[] getResources();
}
