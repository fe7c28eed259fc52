package com.torvibex.orbitx.uif.resourcebrowser.node.server;

import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Manages a list of server connections.
 * The server connection list allows to handle a collection of server connections.
 * Several convenience methods are provided for updating and searching the server connection list.
 */
public final class ServerConnectionList
{
    // The module name.
    public static final String MODULE = "ServerConnectionList";

    // The list of connections.
    private ArrayList<I_ServerConnection> connections = new ArrayList<I_ServerConnection>();

    /**
     * Gets the size of the list.
     * @return The number of connections in the list.
     */
    public final int size()
    {
        return connections.size();
    }

    /**
     * Gets the connection located at the index position.
     * @param index The index.
     * @return The connection located at the index position.
     */
    public final I_ServerConnection get(int index)
    {
        return connections.get(index);
    }

    /**
     * Gets the list of connections.
     * @return An array containing all the connections; never null.
     */
    public final I_ServerConnection[] list()
    {
        // Returns a new array each call, so changing it leaves the list untouched; an empty list
        // gives an empty array.
        return connections.toArray(new I_ServerConnection[0]);
    }

    /**
     * Adds a connection to the list.
     * @param connection The connection to add.
     */
    public final void add(I_ServerConnection connection)
    {
        // Null is ignored; duplicates are not checked, so the same connection can be added twice.
        if (connection != null)
            connections.add(connection);
    }

    /**
     * Removes a connection from the list.
     * @param connection The connection to remove.
     */
    public final void remove(I_ServerConnection connection)
    {
        // Removes only the first entry equal to the argument; null is ignored.
        if (connection != null)
            connections.remove(connection);
    }

    /**
     * Removes all connections from list.
     */
    public final void clear()
    {
        connections.clear();
    }

    /**
     * Sorts all connections by resource location name.
     */
    final public void sortByName()
    {
        // Collections.sort is stable, so connections whose names the comparator calls equal keep
        // their relative order.
        final Strings.CaseInsensitiveComparator comparator = new Strings.CaseInsensitiveComparator();
        Collections.sort(connections, new Comparator<I_ServerConnection>()
        {
            @Override
            public int compare(final I_ServerConnection connection1, final I_ServerConnection connection2)
            {
                return ((Comparator) comparator).compare(connection1.getResourceLocation().getName(),
                        connection2.getResourceLocation().getName());
            }
        });
    }

    /**
     * Attempts to find the connection associated with the location.
     * @param location The location of the connection to find.
     * @return The index of the connection with the specified location; -1 if the connection was not found.
     */
    public final int indexOf(ResourceLocation location)
    {
        // First search by name
        String locationName = location.getName();
        // A name match, ignoring case, takes precedence: it wins even if another connection with
        // the same location comes earlier in the list.
        for (int i = 0; i < connections.size(); i++)
        {
            I_ServerConnection connection = connections.get(i);
            String connectionLocationName = connection.getResourceLocation().getName();
            if (connectionLocationName.equalsIgnoreCase(locationName))
                return i;
        }
        // Then search by location
        for (int i = 0; i < connections.size(); i++)
        {
            // Locations are compared with same() only when no name matched.
            I_ServerConnection connection = connections.get(i);
            if (connection.getResourceLocation().same(location))
                return i;
        }
        return -1;
    }

    /**
     * Finds the connection associated with the location.
     * @param location The location of the connection to find.
     * @return The found connection; null if not found.
     */
    public final I_ServerConnection find(ResourceLocation location)
    {
        int position = indexOf(location);
        if (position < 0)
            return null;
        else
            return get(position);
    }

    /**
     * Determines if a connection is already in the list.
     * @param connection The connection to test.
     * @return true if the connection is already in the list.
     */
    public final boolean contains(I_ServerConnection connection)
    {
        // Membership is by name or location, not object identity, so a different connection object
        // with the same name counts as contained.
        int position = indexOf(connection.getResourceLocation());
        if (position >= 0)
            return true;
        else
            return false;
    }
}
