package com.torvibex.orbit.core.render.modifier.query;

import com.torvibex.orbit.core.model.definition.AttributeTypes;

/**
 * A QTable is a sheet of information.<br>
 * A sheet is organized with column and rows.<br>
 */
public final class QTable {

    private String name;

    private QColumn[] columns;

    private QRow[] rows;

    public QTable(String name, QColumn[] columns) {
        this.name = name;
        this.columns = columns;
    }

    /**
     * @return table name
     */
    public final String getName() {
        return name;
    }

    /**
     * @return columns count
     */
    public final int getColumnCount() {
        return columns.length;
    }

    /**
     * Get column at index.
     *
     * @param index column index
     * @return column at index
     */
    public final QColumn getColumn(int index) {
        return columns[index];
    }

    /**
     * Get the List of columns
     *
     * @return columns
     */
    public final QColumn[] listColumns() {
        return columns;
    }

    /**
     * Gives 0 for null or non-integer text, which indexOf treats as no number.
     */
    private static int parseIntOrZero(String column, int defaultValue) {
        if (column==null) {
            return 0;
        }
        try {
            return Integer.parseInt(column);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Test if the table use a column name.
     *
     * @param column test column
     * @return index of column return -1 if not found
     */
    public final int indexOf(String column) {
        // Names and aliases win over positions: a column named "2" is found before the second
        // column.
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].hasName(column)) {
                return i;
            }
        }
        // couldn't find the column name, try use the column as if it were a number
        int columnNumber = parseIntOrZero(column,0);
        // no number 
        if (columnNumber==0) {
            return -1;
        }
        int i = columnNumber-1;
        if (i>=0 && i<getColumnCount()) return i;
        return -1;
    }

    /**
     * Find a column from its name.
     *
     * @param columnName column to find
     * @return null if not found else column
     */
    public final QColumn findColumn(String columnName) {
        int c;
        if ((c = indexOf(columnName)) < 0) {
            return null;
        }
        return columns[c];
    }


    /**
     * Get column type of a column 0 if undefined.
     * To get column type this method scan the column to find the first valid value in it.
     *
     * @param column column
     * @return type of column AttributeTypes.* constants
     */
    public final int getColumnType(int column) {
        // TODO design a automatic column detection algorithm not only with values.
        for (int i = 0; i < rows.length; i++) {
            // Returns the type of the first row whose value has a nonzero type; 0 when all values
            // are untyped or there are no rows.
            int valueType;
            if ((valueType = AttributeTypes.getValueType(rows[i].getValue(column))) != 0) {
                return valueType;
            }
        }
        return 0;
    }

    /**
     * Get row count.
     *
     * @return row count
     */
    public final int getRowCount() {
        return rows.length;
    }

    /**
     * Get row at index.
     *
     * @param index index of row
     * @return row
     */
    public final QRow getRow(int index) {
        return rows[index];
    }

    /**
     * Set result rows to the table.
     *
     * @param rows result rows
     */
    public final void setRows(QRow[] rows) {
        // Rows are held as given; getRowCount, getRow and getColumnType read them, so this must be
        // called first.
        this.rows = rows;
    }
}
