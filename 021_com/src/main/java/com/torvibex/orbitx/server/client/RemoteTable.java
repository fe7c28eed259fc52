/*
 * Represents one read-only attribute table on the EOS server, identified by its location inside
 * the data set owned by its manager. The column definitions are fetched once under a lock and then
 * shared by findColumn and getColumn, while each getRows call sends a new row request and wraps
 * the returned array in an iterator. Both requests go through the server object behind the group's
 * connection and carry the login identifier, the data set name and the location. All edits pass
 * through checkEditable, which always throws because the table reports itself as not editable.
 */
package com.torvibex.orbitx.server.client;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.table.AttributeRowFilter;
import com.torvibex.orbit.core.table.AttributeRowIterator;
import com.torvibex.orbit.core.table.AttributeTable;
import com.torvibex.orbit.core.table.RowArrayIterator;
import com.torvibex.orbitx.server.request.table.GetColumnsOperation;
import com.torvibex.orbitx.server.request.table.GetColumnsResult;
import com.torvibex.orbitx.server.request.table.GetRowsOperation;
import com.torvibex.orbitx.server.request.table.GetRowsResult;

/**
 * This class implements an attribute table stored on an OrbitX EOS server.
 *
 *
 * @see RemoteTableManager
 */

final class RemoteTable implements AttributeTable {

    /** The table manager */
    private RemoteTableManager manager = null;

    /** The location */
    private String location = null;

    /** The lock for up-to-date columns */
    private Object lock = new Object();

    /** The columns */
    private AttributeDefinition[] columns = null;


    /**
     * Creates a remote table.
     *
     * @param manager the table manager
     * @param location the table location
     */
    RemoteTable(RemoteTableManager manager, String location) {
        this.manager = manager;
        this.location = location;
    }

    /**
     * Make sure that the table is editable.
     */
    private void checkEditable() {
        // Because isEditable always returns false, this throws on every call and names the table
        // location.
        if (!isEditable()) {
            throw new RuntimeException("RemoteTable : The table '"
                    + getLocation() + "' is not editable");
        }
    }


    @Override
    public final String getLocation() {
        return location;
    }

    @Override
    public final boolean isEditable() {
        // The table is not editable
        return false;
    }

    @Override
    public final AttributeDefinition[] getColumns()
            throws Exception {
        // The lock makes concurrent first calls send a single columns request; later calls return
        // the cached array without contacting the server.
        synchronized(lock) {
            if (columns != null) {
                return columns;
            }
            // Get the columns from the server
            ServerConnection connection
                    = manager.getDataSet().getGroup().getServerConnection();
            // The connection is reached through manager, data set and group on each fetch, so the
            // group must still hold its connection.
            GetColumnsOperation operation = new GetColumnsOperation(
                    connection.getLoginIdentifier(),
                    manager.getDataSet().getDataSetName(), location);
            // Sent through the connection's server object rather than the group's runOperation, so
            // the group's open-data-set check is not applied.
            GetColumnsResult result = (GetColumnsResult)
                    connection.getServer().process(operation);
            columns = result.getColumns();
            return columns;
        }
    }

    @Override
    public final AttributeDefinition findColumn(String columnId)
            throws Exception {
        AttributeDefinition[] columns = getColumns();
        int columnIndex = AttributeDefinition.indexOf(columns, columnId);
        // A negative index means no column matched, which is reported as null rather than as an
        // error.
        if (columnIndex < 0) {
            return null;
        }
        return columns[columnIndex];
    }

    @Override
    public final AttributeDefinition getColumn(String columnId)
            throws Exception {
        AttributeDefinition column = findColumn(columnId);
        // Unlike findColumn, a missing column is an error here.
        if (column == null) {
            throw new RuntimeException("RemoteTable : Unable to find column "
                    + "'" + columnId + "' in table '" + getLocation() + "'");
        }
        return column;
    }

    @Override
    public final int getRowCount()
            throws Exception {
        // Don't know the count in advance
        return -1;
    }

    @Override
    public final AttributeRowIterator getRows(AttributeSetDefinition rowDefinition,
            AttributeRowFilter rowFilter, AttributeNameList attributeList)
            throws Exception {
        // Get the rows from the server
        ServerConnection connection
                = manager.getDataSet().getGroup().getServerConnection();
        GetRowsOperation operation = new GetRowsOperation(
                connection.getLoginIdentifier(),
                manager.getDataSet().getDataSetName(), location, rowDefinition,
                rowFilter, attributeList);
        GetRowsResult result = (GetRowsResult)
                connection.getServer().process(operation);
        // The whole result arrives as one array before iteration starts.
        return new RowArrayIterator(result.getRows());
    }

    @Override
    public final Object[] addRow(String[] columnIds, Object[] values,
            String[] defaultValueParameters)
            throws Exception {
        checkEditable();
        // Never reached while checkEditable throws.
        return null;
    }

    @Override
    public final void removeRows(AttributeRowFilter rowFilter)
            throws Exception {
        checkEditable();
    }

    @Override
    public final void updateRows(AttributeRowFilter rowFilter,
            String[] columnIds, Object[] values)
            throws Exception {
        checkEditable();
    }

}
