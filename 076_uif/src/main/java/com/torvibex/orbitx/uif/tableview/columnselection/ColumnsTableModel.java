package com.torvibex.orbitx.uif.tableview.columnselection;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;

import javax.swing.table.AbstractTableModel;

/**
 * This is a simple TableModel that displays some columns of a given attribute
 * set.
 *
 */
public class ColumnsTableModel extends AbstractTableModel {

    /**
     * The attribute set that the table is showing.
     */
    private AttributeSetDefinition attributeSet;

    /**
     * The values for each row contained in the table.
     */
    private Object[] rows;

    /**
     * The columns indexes of the attribute set that are shown. The
     * length of this array is the number of columns.
     */
    private int[] columnIndexes;

    /**
     * Creates a new ColumnsTableModel that shows the values for the given set
     * of rows of the given attribute set.
     *
     * @param attSet The attribute set to show.
     * @param rows The values for each row to show. This array must contained
     * instances of Object[] where each Object[] has a length of columnIndexes.length.
     * @param columnIndexes List of the indexes of the columns of the attribute
     * set that are showed. It is not necessary that the columns indexes are in
     * increasing order(0, 1, 2, 3, ...).
     */
    public ColumnsTableModel(AttributeSetDefinition attSet, Object[] rows,
            int[] columnIndexes) {
        // The arrays are stored as given, not copied, so later changes by the caller show up in
        // the table.
        this.attributeSet = attSet;
        this.rows = rows;
        this.columnIndexes = columnIndexes;
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // A null rows array shows as an empty table instead of failing.
        if (rows != null) {
            return rows.length;
        } else {
            return 0;
        }
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        if (columnIndexes != null) {
            return columnIndexes.length;
        } else {
            return 0;
        }
    }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex) {
        // The view column is mapped through columnIndexes to the attribute index. With
        // columnIndexes {3, 0}, column 0 is titled with the name of attribute 3.
        AttributeDefinition attDef = attributeSet.get(columnIndexes[columnIndex]);
        return attDef.getName();
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex >= attributeSet.size()) {
            throw new RuntimeException("TableModel : Requesting invalid column " + columnIndex + " of attribute set "
                    + attributeSet);
        }
        // Each row holds its values in display order, so columnIndex indexes the row directly, not
        // the attribute set.
        return ((Object[]) rows[rowIndex])[columnIndex];
    }

    /**
     * rowIndex is a model index. A caller working from a sorted view must convert the view index
     * first.
     */
    public Object[] getSelectedRow(int rowIndex) {
        return (Object[]) rows[rowIndex];
    }
}
