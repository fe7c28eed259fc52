package com.torvibex.orbitx.uif.datasetproperties.create;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
 * table model for table attribute.
 */
public class AttributeTableModel extends DefaultTableModel {

    /**
     * list of table attribute elements
     */
    private List<TableAttribute> tableAttributes;

    /**
     * table attribute model
     */
    private AttributeModel attributeModel;

    /**
     * <p>
     * Creates and initializes a newly allocated <code>AttributeTableModel</code> object.
     * </p>
     */
    public AttributeTableModel() {
        // The DefaultTableModel constructor already calls getRowCount before tableAttributes is
        // assigned, so getRowCount must handle a null list.
        super();
        attributeModel = new AttributeModel();
        tableAttributes = new ArrayList<TableAttribute>();
    }

    /**
     * <p>
     * Returns the number of rows in the model.
     * </p>
     *
     * @return number of elements in list of table attributes.
     */
    public int getRowCount() {
        // The list is also null when setTableAttributeList was given null. In both cases the table
        // shows zero rows.
        if (tableAttributes != null) {
            return tableAttributes.size();
        }
        return 0;
    }

    /**
     * <p>
     * Returns the number of columns in the model.
     * </p>
     *
     * @return number of columns in the model.
     */
    public int getColumnCount() {
        // The column count is fixed at four, taken from AttributeModel, and does not follow the
        // superclass column data.
        return AttributeModel.FIELD_COUNT;
    }

    /**
     * <p>
     * Returns the name of the column at columnIndex.
     * </p>
     *
     * @param column index of column.
     * @return name of column.
     */
    public String getColumnName(int column) {
        // Unlike getValueAt, an out-of-range column is not guarded here and throws.
        return attributeModel.getAttributeTitle(column);
    }

    /**
     * <p>
     * Returns the value for the cell at columnIndex and rowIndex.
     * </p>
     *
     * @param row index of row.
     * @param column index of column.
     * @return data in cell at columnIndex and rowIndex.
     */
    public Object getValueAt(int row, int column) {
        Object st = null;
        if (tableAttributes == null)
            return null;
        // Out-of-range row or column indices yield null instead of an exception, so a stale index
        // after a removal shows an empty cell.
        if ((row >= 0) && (row < tableAttributes.size())) {
            if ((column >= 0) && (column < AttributeModel.FIELD_COUNT)) {
                st = tableAttributes.get(row).getField(column);
            } else
                return null;
        } else
            return null;
        return st;
    }

    /**
     * <p>
     * Sets the value in the cell at columnIndex and rowIndex to aValue.
     * </p>
     *
     * @param obj new value of the cell as an Object.
     * @param row index of row of cell to modify.
     * @param column index of column of cell to modify.
     * @param bChanged if data has changed, this argument should be true.
     */
    public void setValueAt(Object obj, int row, int column, boolean bChanged) {
        // There is no null or bounds check here. A bad row throws IndexOutOfBoundsException.
        tableAttributes.get(row).setField(column, obj, false);
        // Passing false lets a caller apply several edits and fire a single change event on the
        // last one.
        if (bChanged)
            fireTableChanged(new TableModelEvent(this));
    }

    /**
     * <p>
     * Returns true if the cell at row and column is editable.
     * </p>
     *
     * @param rowIndex index of row.
     * @param columnIndex index of column.
     * @return always false.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Cells are never edited in place. Changes arrive only through the four-argument
        // setValueAt or by replacing the list.
        return false;
    }

    /**
     * <p>
     * Inits list of table of attributes from the specified list <code>lstAtb</code>.
     * </p>
     *
     * @param lstAtb list of table atttibutes.
     */
    public void setTableAttributeList(List<TableAttribute> lstAtb) {
        // The list is kept by reference, not copied. Later changes made by the caller appear only
        // when another change event fires.
        tableAttributes = lstAtb;
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * <p>
     * Removes the TableAttribute elements data at index <code>nElement</code>.
     * </p>
     *
     * @param nElement Index of the TableAttribute element to remove.
     */
    public void removeTableAttribute(int nElement) {
        if (tableAttributes == null)
            return;
        // Removing an element shifts every later row up by one, so indices held from before the
        // removal are stale.
        tableAttributes.remove(nElement);
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * <p>
     * Returns the TableAttribute elements at the given <code>indices</code>.
     * </p>
     *
     * @param indices indices of the TableAttribute elements to get.
     * @return the TableAttribute elements at the given <code>indices</code>
     */
    public TableAttribute[] getSelectedTableAttributes(int[] indices) {
        // The result keeps the order of indices. Duplicate indices repeat the element, an empty
        // array gives an empty result, and any out-of-range index throws.
        ArrayList<TableAttribute> list = new ArrayList();
        for (int i = 0; i < indices.length; i++) {
            list.add(tableAttributes.get(indices[i]));
        }
        return list.toArray(new TableAttribute[0]);
    }
}
