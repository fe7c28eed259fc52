package com.torvibex.orbitx.uif.legendeditor.classification.pointcloud;

import com.torvibex.tool.Strings;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Holds the rows in insertion order; the wrapping SortedTableModel does the sorting. All cell
 * values are strings, and no cell is editable.
 */
public final class ClassificationTableModel extends AbstractTableModel {
    /**
     * Index of column
     */
    public static int INDEX_CLASS               = 0;
    public static int INDEX_LABEL               = 1;
    public static int INDEX_COLOR               = 2;
    public static int INDEX_POINT_COUNT         = 3;

    /**
     * Must equal the number of INDEX_ columns. getColumnCount returns it, and setWidthTable
     * expects indexes 0 to 3 to exist.
     */
    public static int COUNT                     = 4;


    /**
     * Raw list of data
     */
    private ArrayList<ClassificationData> rows;

    /**
     * Create ClassificationTableModel
     */
    public ClassificationTableModel(){
        this.rows = new ArrayList<>();
    }

    /**
     * Add a record to list
     *
     * @param data Data to add
     */
    public final void addClassificationData(ClassificationData data){
        this.rows.add(data);
    }

    /**
     * clean table
     */
    public final void clearTable(){
        this.rows.clear();
    }

    /**
     * Row count.
     *
     * @return The row count.
     */
    @Override
    public final int getRowCount() {
        return this.rows.size();
    }

    /**
     * Column count.
     *
     * @return The column count.
     */
    @Override
    public final int getColumnCount() {
        return COUNT;
    }

    /**
     * Format a column name.
     *
     * @param column The column.
     */
    @Override
    public final String getColumnName(int column){
        if(column == INDEX_CLASS){
            return Settings.getLanguage("datasetproperties.legend.classification.pointcloud.table.model.class", "Class");
        }
        else if(column == INDEX_LABEL){
            return Settings.getLanguage("datasetproperties.legend.classification.pointcloud.table.model.label", "Label");
        }
        else if(column == INDEX_COLOR){
            return Settings.getLanguage("datasetproperties.legend.classification.pointcloud.table.model.color", "Color");
        }
        else if(column == INDEX_POINT_COUNT){
            return Settings.getLanguage("datasetproperties.legend.classification.pointcloud.table.model.point_count", "Point Count");
        }
        else {
            // An unknown column is named by its index.
            return "" + column;
        }
    }

    /**
     * Get value for a row and column.
     *
     * @param row The row.
     * @param column The column.
     *
     * @return The value.
     */
    @Override
    public final Object getValueAt(int row, int column){
        if(row < 0){
            return null;
        }
        // A negative row or an empty model gives null. A row past the end throws from
        // ArrayList.get.
        if(this.rows.size() == 0){
            return null;
        }

        ClassificationData rec = this.rows.get(row);

        if(column == INDEX_CLASS){
            return rec.getClassName();
        }
        if(column == INDEX_LABEL){
            return rec.getLabel();
        }
        if(column == INDEX_COLOR){
            return rec.getColor();
        }
        if(column == INDEX_POINT_COUNT){
            // The stored count stays raw; only the displayed value is formatted.
            return Strings.addSpace3Characters(rec.getPointCount());
        }

        return "";
    }

    /**
     * Get a Classification data
     *
     * @param row   The row
     * @return      The classification data
     */
    public final ClassificationData getRecord(int row){
        // The renderer treats null as "loading"; an empty model or a negative row gives it.
        if(this.rows.size() == 0){
            return null;
        }

        if(row < 0){
            return null;
        }

        ClassificationData rec = this.rows.get(row);

        return rec;
    }

    /**
     * Tests whether a cell is editable or not.
     *
     * @param rowIndex The row.
     * @param columnIndex The column.
     *
     * @return The return value.
     */
    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Set the width table columns
     *
     * @param table the table to manage
     */
    public final void setWidthTable(JTable table){
        // class
        table.getColumnModel().getColumn(INDEX_CLASS).setPreferredWidth(50);
        // Setting min, max and preferred to the same value fixes the class, color and count
        // widths. The label column takes the remaining width.
        table.getColumnModel().getColumn(INDEX_CLASS).setMinWidth(50);
        table.getColumnModel().getColumn(INDEX_CLASS).setMaxWidth(50);

        // color
        table.getColumnModel().getColumn(INDEX_COLOR).setPreferredWidth(50);
        table.getColumnModel().getColumn(INDEX_COLOR).setMinWidth(50);
        table.getColumnModel().getColumn(INDEX_COLOR).setMaxWidth(50);

        // point count
        table.getColumnModel().getColumn(INDEX_POINT_COUNT).setPreferredWidth(90);
        table.getColumnModel().getColumn(INDEX_POINT_COUNT).setMinWidth(90);
        table.getColumnModel().getColumn(INDEX_POINT_COUNT).setMaxWidth(90);
    }
}
