/*
 * A browser tree node for one server connection, held under a ServerRootSidePanel. Listing its
 * resources first logs on through the connection and then renames each resource's location to the
 * server's own location name. Menus come from the root panel, and the node reports itself as a
 * leaf with no children. Two static helpers probe a port, one for an agent and one for an
 * OrbitServer service, returning false rather than throwing on failure.
 */
package com.torvibex.orbitx.uif.resourcebrowser.node.server;

import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRootSidePanel;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.I_Agent;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;

import javax.swing.JPopupMenu;

/**
 * A server in the tree.
 */
public class ServerSidePanel implements I_ResourceLocationNode
{
    // The server connection.
    private I_ServerConnection connection;

    // The root of the tree.
    private ServerRootSidePanel rootPanel;

    // The table columns.
    private int[] tableColumns = new int[]
    {
        10
    };

    /**
     * Create the node.
     * @param connection The server connection.
     * @param root The node root.
     */
    public ServerSidePanel(I_ServerConnection connection, ServerRootSidePanel root)
    {
        this.connection = connection;
        this.rootPanel = root;
    }

    @Override
    public I_ResourceLocationNode getParent()
    {
        return rootPanel;
    }

    @Override
    public ResourceLocation getResourceLocation()
    {
        return connection.getResourceLocation();
    }

    @Override
    public ResourceList getResourceList()
    {
        // The root panel's browser component serves as parent for any logon dialog, and the
        // location type is passed as the server type. A failed logon yields an empty list, not an
        // exception.
        boolean isLoggedOn = connection.logon(rootPanel.getBrowserComponent(), getResourceLocation().getType());
        if (!isLoggedOn)
            return new ResourceList();

        Resource[] resources = connection.getResources();

        // Each resource's location takes the connection's location name, so every listed resource
        // shows under the server's name.
        for (int i = 0; i < resources.length; i++)
            resources[i].getLocation().setName(connection.getResourceLocation().getName());

        ResourceList list = new ResourceList();
        for (int i = 0; i < resources.length; i++)
            list.add(resources[i]);

        return list;
    }

    @Override
    public I_ResourceLocationNode[] getChildren()
    {
        // Always empty, which agrees with isLeaf returning true.
        return new I_ResourceLocationNode[0];
    }

    /**
     * Gets the server connection.
     * @return The server connection.
     */
    public I_ServerConnection getConnection()
    {
        return connection;
    }

    @Override
    public JPopupMenu getTableMenu()
    {
        return rootPanel.getTableMenu();
    }

    @Override
    public JPopupMenu getTreeMenu(boolean isRoot)
    {
        // isRoot is ignored; the root's tree menu is always requested with false.
        return rootPanel.getTreeMenu(false);
    }

    @Override
    public boolean isLeaf()
    {
        return true;
    }

    @Override
    public int[] getTableColumns()
    {
        // The field itself is returned, so a caller changing the array changes the widths this
        // node reports.
        return tableColumns;
    }

    /**
     * Checks an agent.
     * @param port The port.
     * @return true if successful, false otherwise.
     */
    public static boolean checkAgent(String port)
    {
        // A null port returns false without touching the network.
        if (port == null)
            return false;

        try
        {
            // A null agent counts as failure; an exception from check is logged and gives false,
            // and in that case close is not reached.
            I_Agent agent = Network.openAgent(port);
            if (agent == null)
                return false;
            agent.check();
            agent.close();
            return true;
        }
        catch (Exception exception)
        {
            Message.printError("ServerSidePanel", exception, "Error while checking agent");
            return false;
        }
    }

    /**
     * Checks an OrbitServer.
     * @param port The port.
     * @return true if successful, false otherwise.
     */
    public static boolean checkOrbitServer(String port)
    {
        if (port == null)
            return false;

        try
        {
            // The service name OrbitServer is requested on the port; a processed CheckRequest
            // followed by a clean close counts as success.
            I_Service service = Network.openService(port, "OrbitServer");
            if (service == null)
                return false;
            service.process(new CheckRequest());
            service.close();
            return true;
        }
        catch (Exception exception)
        {
            Message.printError("ServerSidePanel", exception, "Error while checking orbit server connection");
            return false;
        }
    }
}
