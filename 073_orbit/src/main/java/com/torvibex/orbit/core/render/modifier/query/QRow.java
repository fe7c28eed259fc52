package com.torvibex.orbit.core.render.modifier.query;

/**
 * A QRow is a row of a QTable.<br>
 * A row contains a list of value appended to the QTable.
 */
public final class QRow {

    private QTable table;

    private Object[] values;

    /**
     * The values array is kept as given, not copied; index i holds the value of the table's column
     * i.
     */
    public QRow(QTable table, Object[] values) {
        this.table = table;
        this.values = values;
    }

    /**
     * @return row QTable (table and column informations)
     */
    public final QTable getTable() {
        return table;
    }

    /**
     * @return values of this row
     */
    public final Object[] getValues() {
        return values;
    }

    /**
     * Get value at column.
     *
     * @param column column index
     * @return value
     */
    public final Object getValue(int column) {
        return values[column];
    }
}
