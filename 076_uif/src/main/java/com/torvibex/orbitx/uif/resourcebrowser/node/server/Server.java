package com.torvibex.orbitx.uif.resourcebrowser.node.server;

import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRoot;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.I_Agent;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;

import javax.swing.JPopupMenu;

/**
 * A server in the tree.
 */
public class Server implements I_ResourceLocationNode
{
    // The server connection.
    private I_ServerConnection connection;

    // The root of the tree.
    private ServerRoot root;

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
    public Server(I_ServerConnection connection, ServerRoot root)
    {
        this.connection = connection;
        this.root = root;
    }

    @Override
    public I_ResourceLocationNode getParent()
    {
        return root;
    }

    @Override
    public ResourceLocation getResourceLocation()
    {
        return connection.getResourceLocation();
    }

    @Override
    public ResourceList getResourceList()
    {
        // Every listing first logs on with the location's type; if the logon fails, the node shows
        // an empty list instead of an error.
        boolean isLoggedOn = connection.logon(root.getBrowserComponent(), getResourceLocation().getType());
        if (!isLoggedOn)
            return new ResourceList();

        Resource[] resources = connection.getResources();

        // Each resource's location takes this connection's name, so every listed resource is
        // labelled with this server's name.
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
        // Servers have no child nodes in the tree; their contents come only through
        // getResourceList.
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
        return root.getTableMenu();
    }

    @Override
    public JPopupMenu getTreeMenu(boolean isRoot)
    {
        // The isRoot flag is ignored; the root is always asked for its tree menu with false.
        return root.getTreeMenu(false);
    }

    @Override
    public boolean isLeaf()
    {
        return false;
    }

    @Override
    public int[] getTableColumns()
    {
        return tableColumns;
    }

    /**
     * Checks an agent.
     * @param port The port.
     * @return true if successful, false otherwise.
     */
    public static boolean checkAgent(String port)
    {
        if (port == null)
            return false;

        try
        {
            // Open, check and close must all succeed for true; a null agent counts as failure, and
            // any exception is logged and reported as false.
            I_Agent agent = Network.openAgent(port);
            if (agent == null)
                return false;
            agent.check();
            agent.close();
            return true;
        }
        catch (Exception exception)
        {
            Message.printError("OrbitServerNode", exception, "Error while checking agent");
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
            // Sends one CheckRequest to the service registered as OrbitServer on the given port; a
            // null service or any exception yields false.
            I_Service service = Network.openService(port, "OrbitServer");
            if (service == null)
                return false;
            service.process(new CheckRequest());
            service.close();
            return true;
        }
        catch (Exception exception)
        {
            Message.printError("OrbitServerNode", exception, "Error while checking orbit server connection");
            return false;
        }
    }
}
