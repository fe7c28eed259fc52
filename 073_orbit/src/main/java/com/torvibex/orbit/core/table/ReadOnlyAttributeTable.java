package com.torvibex.orbit.core.table;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;

/**
 * This class behaves like the parent {@link AttributeTable} but without write privileges.
 * For example only operations such as {@link #getColumns()} or {@link #getRows(com.torvibex.orbit.core.model.definition.AttributeSetDefinition, AttributeRowFilter, AttributeNameList)}
 * will be allowed.
 * So there is no use editing a ReadOnlyAttributeTable.
 */
public final class ReadOnlyAttributeTable implements AttributeTable
{

    /**
     * Every read is forwarded to this wrapped table, so rows or columns changed through it
     * directly still show up here.
     */
    private AttributeTable table;

    /**
     * The table is kept as given. A null one is not rejected here; it fails on the first forwarded
     * call instead.
     */
    public ReadOnlyAttributeTable(AttributeTable table)
    {
        this.table = table;
    }


    private void throwNotEditable()
    {
        // Unchecked, so callers of the write methods get a RuntimeException whose message names
        // the wrapped table's location.
        throw new RuntimeException("ReadOnlyAttributeTable : This table '" + getLocation() + "' is not editable");
    }


    /**
     * Returns {@inheritDoc}
     */
    public final String getLocation()
    {
        return table.getLocation();
    }

    /**
     * Returns {@inheritDoc}
     */
    public final boolean isEditable()
    {
        // Reports false whatever the wrapped table reports.
        return false;
    }

    /**
     * Returns {@inheritDoc}
     */
    public final AttributeDefinition[] getColumns() throws Exception
    {
        return table.getColumns();
    }

    /**
     * Returns {@inheritDoc}
     */
    public final AttributeDefinition findColumn(String name) throws Exception
    {
        return table.findColumn(name);
    }

    /**
     * Returns {@inheritDoc}
     */
    public final AttributeDefinition getColumn(String name) throws Exception
    {
        return table.getColumn(name);
    }

    /**
     * Returns {@inheritDoc}
     */
    public final int getRowCount() throws Exception
    {
        return table.getRowCount();
    }

    /**
     * Returns {@inheritDoc}
     */
    public final AttributeRowIterator getRows(AttributeSetDefinition outputDefinition,
                                              AttributeRowFilter filter, AttributeNameList orderToApplyByColumn) throws Exception
    {
        return table.getRows(outputDefinition, filter, orderToApplyByColumn);
    }

    /**
     * Always throws, this table is not editable.
     */
    public final Object[] addRow(String[] names, Object[] valuesByColumn, String[] resultColumns) throws Exception
    {
        throwNotEditable();
        // Never reached; the return only satisfies the compiler.
        return null;
    }

    /**
     * Always throws, this table is not editable.
     */
    public final void removeRows(AttributeRowFilter filter) throws Exception
    {
        throwNotEditable();
    }

    /**
     * Always throws, this table is not editable.
     */
    public final void updateRows(AttributeRowFilter filter, String[] columnNames, Object[] valuesByColumn) throws Exception
    {
        throwNotEditable();
    }
}
