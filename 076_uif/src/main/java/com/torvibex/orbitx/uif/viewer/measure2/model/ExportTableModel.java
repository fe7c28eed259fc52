package com.torvibex.orbitx.uif.viewer.measure2.model;

import com.torvibex.orbitx.uif.viewer.measure2.ExportMeasurement;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Export info objects table model.
 *
 */
public final class ExportTableModel extends AbstractTableModel {
    /**
     * Column order. getColumnName, getValueAt, setValueAt and setWidthTable all branch on these
     * indices, and COUNT must equal the number of columns.
     */
    public static int INDEX_ID = 0;
    public static int INDEX_CODE = 1;
    public static int INDEX_COMMENT = 2;
    public static int COUNT = 3;

    private ExportMeasurement measurement;

    /**
     * The model keeps no copy of the rows. Every call reads the measurement's current export list,
     * so the table only repaints after a table-changed event is fired.
     */
    public ExportTableModel(ExportMeasurement measurement) {
        this.measurement = measurement;
    }

    /**
     * Get the objects list.
     *
     * @return Data
     */
    public final ArrayList<ExportObject> getData() {
	return measurement.getExportObjects();
    }

    /**
     * Get the number of rows.
     *
     * @return Number of rows
     */
    @Override
    public final int getRowCount() {
        return getData().size();
    }

    /**
     * Get the number of columns.
     *
     * @return Number of columns
     */
    @Override
    public final int getColumnCount() {
        return COUNT;
    }

    /**
     * Get the name of a column.
     *
     * @param column Column index
     * @return Column name
     */
    @Override
    public final String getColumnName(int column) {
        if (column == INDEX_ID) {
            return Settings.getLanguage("core_uif.measure.panel.export.table.model.id", "ID");
        } else if (column == INDEX_CODE) {
            return Settings.getLanguage("core_uif.measure.panel.export.table.model.code", "Code");
        } else if (column == INDEX_COMMENT) {
            return Settings.getLanguage("core_uif.measure.panel.export.table.model.comment", "Comment");            
        }
        else
        {
            // An unknown column uses its index as the header text.
            return "" + column;
        }
    }

    /**
     * Get the value of a row at a column.
     *
     * @param row    Row index
     * @param column Column index
     * @return Value
     */
    @Override
    public final Object getValueAt(int row, int column) {
        ExportObject object = getExportObject(row);
        if (column == INDEX_ID) {
            return "" + object.getId();
        } else if (column == INDEX_CODE) {
            return object.getCode();
        } else if (column == INDEX_COMMENT) {
            return object.getComment();
        } else {
            // An unknown column shows an empty cell.
            return "";
        }
    }

    /**
     * Set the value of a row at a column.
     *
     * @param value  Value
     * @param row    Row index
     * @param column Column index
     */
    @Override
    public final void setValueAt(Object value, int row, int column) {
        // Edits to the id column are ignored here, matching isCellEditable. Only code and comment
        // change, and both are stored as the value's text.
        ExportObject object = getExportObject(row);
        if (object == null) {
            return;
        }
        if (column == INDEX_CODE) {
            object.setCode(value.toString());
        } else if (column == INDEX_COMMENT) {
            object.setComment(value.toString());            
        }
    }

    /**
     * Get the export object at the row index.
     *
     * @param row Row index
     * @return ExportObject
     */
    public final ExportObject getExportObject(int row) {
        // A negative row gives null. A row at or past the list size makes ArrayList.get throw
        // IndexOutOfBoundsException.
        if (row < 0) return null;
        return getData().get(row);
    }


    /**
     * Check if a cell is editable.
     *
     * @param row    Row index
     * @param column Column index
     * @return True if the cell is editable
     */
    @Override
    public final boolean isCellEditable(int row, int column) {
        // Column 0 is the id column, which is read-only. Every other column can be edited.
        if (column == INDEX_ID) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Set all columns size.
     *
     * @param table Table
     */
    public final void setWidthTable(JTable table) {
        // Equal preferred, minimum and maximum widths fix the id column at 30 pixels and the code
        // column at 55. The comment column keeps its default sizing and takes the remaining width.
        table.getColumnModel().getColumn(INDEX_ID).setPreferredWidth(30);
        table.getColumnModel().getColumn(INDEX_ID).setMinWidth(30);
        table.getColumnModel().getColumn(INDEX_ID).setMaxWidth(30);
        table.getColumnModel().getColumn(INDEX_CODE).setPreferredWidth(55);
        table.getColumnModel().getColumn(INDEX_CODE).setMinWidth(55);
        table.getColumnModel().getColumn(INDEX_CODE).setMaxWidth(55);
    }

}
