/*
 * Exposes a table opened through TableManager as a read-only AttributeTable. The table is opened
 * lazily on first use: every query method takes the private lock, calls loadColumns to open the
 * table and cache its column definitions, and then runs its query against the shared I_Table
 * handle. The closed flag is set once by close, and every public method except getLocation fails
 * afterwards. Write methods check closed first and then editable, which the constructor always
 * stores as false, so they throw before the lock is taken.
 */
package com.torvibex.orbit.engine.table;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.table.AttributeRowFilter;
import com.torvibex.orbit.core.table.AttributeRowIterator;
import com.torvibex.orbit.core.table.AttributeTable;
import com.torvibex.orbit.tool.sql.TableUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.ColumnFilter;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.tool.table.TableManager;

final class OTable implements AttributeTable {

    /**
     * Used to open the table through TableManager.openReadTable and to name the table in every log
     * and error message.
     */
    private String location;

    private boolean editable;

    /**
     * Set by close and never reset, so checkNotClosed rejects all later calls on this instance.
     */
    private boolean closed;

    /**
     * Null until loadColumns first runs, and null again after close releases it.
     */
    private I_Table table;

    /**
     * Cached by loadColumns and handed out as the same array by getColumns, so callers share it
     * and must not modify it.
     */
    private AttributeDefinition[] columns;

    /**
     * Serialises the lazy opening of the table and every query, update and insert on the single
     * shared table handle.
     */
    private Object lock = new Object();

    /**
     * Only stores the location; the table is not opened here, so a bad location fails on first use
     * rather than on construction.
     */
    OTable(String location, boolean editable) throws Exception {
        this.location = location;
        // Tables are always opened read-only
        this.editable = false;
    }

    /**
     * The flag is raised before the table is released, so later calls fail in checkNotClosed. An
     * error while closing is only logged, and the handle is still cleared. A second call finds
     * table null and only sets the flag again.
     */
    final void close() {
        this.closed = true;
        if (this.table != null) {
            try {
                this.table.close();
            } catch (Exception err) {
                Message.printError("OTable", err, "Error while closing table '"+this.location+"'");
            }
        }
        this.table = null;
    }

    /**
     * Does nothing once table is set, so repeated calls cost only a null check. Callers hold the
     * lock so that two threads cannot both open the table.
     */
    private void loadColumns() throws Exception {
        if (this.table == null) {
            Message.print("OTable","Opening attribute table '"+this.location+"'");
            this.table = TableManager.openReadTable(this.location);
            ColumnDefinition[] definitions = this.table.getColumnDefinitions();
            AttributeDefinition[] result = new AttributeDefinition[definitions.length];
            for (int i = 0; i < definitions.length; i++) {
                ColumnDefinition definition = definitions[i];
                String name = definition.getName();
                int definitionType = TableUtil.toOrbitAttributeType(definition);
                // Each column keeps only its name and the Orbit type mapped by TableUtil; the
                // other two constructor arguments are left null.
                AttributeDefinition attributeDefinition = new AttributeDefinition(name, null, definitionType, null);
                result[i] = attributeDefinition;
            }
            this.columns = result;
        }
    }

    private void checkNotClosed() {
        if (this.closed) {
            throw new RuntimeException("OTable : The table '"+this.location+"' has been closed");
        }
    }

    private void checkEditable() {
        if (!this.editable) {
            throw new RuntimeException("OTable : The table '"+this.location+"' is not editable");
        }
    }

    //////////////////////////////////////////
    // AttributeTable
    //////////////////////////////////////////

    @Override
    public final String getLocation() {
        return this.location;
    }

    @Override
    public final boolean isEditable() {
        checkNotClosed();
        return this.editable;
    }

    /**
     * Opens the table on first call, so even reading the schema needs a table that TableManager
     * can open.
     */
    @Override
    public final AttributeDefinition[] getColumns() throws Exception {
        checkNotClosed();
        synchronized (this.lock) {
            loadColumns();
            return this.columns;
        }
    }

    /**
     * Linear scan that returns the first column accepted by hasName, or null when none matches;
     * getColumn turns that null into an exception.
     */
    @Override
    public final AttributeDefinition findColumn(String name) throws Exception {
        checkNotClosed();
        for (AttributeDefinition definition : getColumns()) {
            if (definition.hasName(name)) {
                return definition;
            }
        }
        return null;
    }

    @Override
    public final AttributeDefinition getColumn(String name) throws Exception {
        checkNotClosed();
        AttributeDefinition definition = findColumn(name);
        if (definition == null) {
            throw new RuntimeException("OTable : Column '"+name+"' not found in attribute table '"+this.location+"'");
        }
        return definition;
    }

    /**
     * Runs query kind 2 with no column, row or extra filter and reads the first column of the
     * first row as the count. If the result has no row, -1 is returned.
     */
    @Override
    public final int getRowCount() throws Exception {
        checkNotClosed();
        synchronized (this.lock) {
            loadColumns();
            I_QueryResult result = this.table.query(2,null,null,null);
            int count = -1;
            if (result.next()) {
                count = result.getInt(1);
            }
            result.close();
            return count;
        }
    }

    /**
     * A null criteria object gives a null RowFilter, which applies no restriction. Otherwise names
     * and values are paired by index, and each name gets a single-value restriction; for example
     * names {"a","b"} with values {1,2} give a=1 and b=2.
     */
    private static RowFilter toRowFilter(AttributeRowFilter attributeFilter) {
        if (attributeFilter == null) {
            return null;
        }

        RowFilter result = new RowFilter();
        String[] names = attributeFilter.getColumnNames();
        Object[] values = attributeFilter.getColumnValues();
        for (int i = 0; i < names.length; i++) {
            result.addRestriction(names[i], new Object[]{values[i]});
        }
        return result;
    }

    /**
     * Converts the raw row values with TableUtil.toOrbitRecord against the given column types,
     * then wraps them with metaSet's id and 0L as the second AttributeSet argument.
     */
    static AttributeSet toAttributeSet(ColumnDefinition[] columns, Object[] values, AttributeSetDefinition metaSet, int documentId) {
        Object[] objectValues = TableUtil.toOrbitRecord(values, columns);
        AttributeSet result = new AttributeSet(metaSet.getId(), 0L, objectValues);
        return result;
    }

    /**
     * The lock is held only while the query is opened. The returned iterator reads from the query
     * result after the lock is released, so the caller owns it and is expected to close it.
     */
    @Override
    public final AttributeRowIterator getRows(AttributeSetDefinition metaSet, AttributeRowFilter criteria, AttributeNameList columnsToReturn) throws Exception {
        checkNotClosed();
        synchronized (this.lock) {
            // Open the table
            loadColumns();
            ColumnDefinition[] tableColumns = this.table.getColumnDefinitions();

            // Restrict to the 'columnsToReturn' argument; no filter returns all the columns
            ColumnFilter columnFilter = (columnsToReturn == null) ? null : new ColumnFilter();
            if (columnFilter != null) {
                for (ColumnDefinition column : tableColumns) {
                    // A column is kept when the requested name list contains it under the
                    // attribute set's name paired with the column name.
                    if (columnsToReturn.contains(metaSet.getName(), column.getName())) {
                        columnFilter.addColumnName(column.getName());
                    }
                }
            }

            // Open the query result and return it
            RowFilter rowFilter = toRowFilter(criteria);
            // Query kind 0 applies the optional column and row filters; OQueryResult still
            // receives every table column definition, not only the filtered ones.
            I_QueryResult queryResult = this.table.query(0, columnFilter, rowFilter, null);
            AttributeRowIterator iterator = new OQueryResult(metaSet, tableColumns, queryResult);
            return iterator;
        }
    }

    @Override
    public final Object[] addRow(String[] columns2, Object[] values, String[] importProperties) throws Exception {
        checkNotClosed();
        // Because editable is never true, this check throws, and the insert below is never
        // reached.
        checkEditable();
        synchronized (this.lock) {
            loadColumns();
            return this.table.insert2(columns2, values, importProperties);
        }
    }

    @Override
    public final void removeRows(AttributeRowFilter criteria) throws Exception {
        checkNotClosed();
        // Same order as addRow: the closed check comes first, then the editable check, which
        // throws for every instance.
        checkEditable();
        synchronized (this.lock) {
            loadColumns();
            this.table.remove(toRowFilter(criteria));
        }
    }

    @Override
    public final void updateRows(AttributeRowFilter criteria, String[] columns, Object[] values) throws Exception {
        checkNotClosed();
        checkEditable();
        synchronized (this.lock) {
            loadColumns();
            this.table.update(columns, values, toRowFilter(criteria));
        }
    }
}
