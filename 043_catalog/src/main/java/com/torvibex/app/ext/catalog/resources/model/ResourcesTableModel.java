/*
 * Backs a read-only Swing table of reference resources with a list of ResourceData rows: the list
 * position is the model row, and getValueAt maps each column index to one ResourceData getter.
 * Rows are added, replaced by resource directory name or cleared through this class, but none of
 * these fire table events, so the caller must notify the table afterwards. setWidthTable fixes the
 * narrow columns of a JTable that uses this model.
 */
package com.torvibex.app.ext.catalog.resources.model;

import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Reference resources table model (the sibling of MappingRunsTableModel).
 */
public final class ResourcesTableModel extends AbstractTableModel {
    /** COLUMNS (the type column is at MappingRunsTableModel.INDEX_TYPE, as the renderer reads it) */
    public static int INDEX_COLOR = 0;
    public static int INDEX_TYPE = 1;
    public static int INDEX_NAME = 2;
    public static int INDEX_FORMAT = 3;
    public static int INDEX_FILES = 4;
    public static int INDEX_TOTAL_SIZE = 5;
    public static int INDEX_WEB = 6;
    public static int INDEX_AVAILABLE = 7;

    /**
     * Must equal the number of INDEX fields, which must hold the distinct values 0 to columnCount
     * - 1; a column beyond them gets its number as name and an empty string as value.
     */
    private static int columnCount = 8;

    /** List position is the model row index */
    private ArrayList<ResourceData> resourceData;

    public ResourcesTableModel() {
        this.resourceData = new ArrayList<>();
    }

    public void addResourceData(ResourceData data) {
        resourceData.add(data);
    }

    /**
     * Replaces the first resource with the same resource directory name; does nothing if none.
     */
    public void setResourceData(ResourceData data) {
        // Compares with equals on the stored name, so rows with a null directory name are skipped
        // and a null name in data never matches; with rows named a, b, a, a new a replaces only
        // row 0.
        for (int i = 0; i < resourceData.size(); i++) {
            String dirName = resourceData.get(i).getResourceDirName();
            if (dirName != null && dirName.equals(data.getResourceDirName())) {
                resourceData.set(i, data);
                return;
            }
        }
    }

    /** @return The live list of the resources in the table */
    public ArrayList<ResourceData> getResourceData() {
        // Changes made through this list bypass table events, as the methods here do.
        return resourceData;
    }

    public void clearTable() {
        resourceData.clear();
    }

    @Override
    public int getRowCount() {
        return resourceData.size();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public String getColumnName(int column) {
        // Each header is a language setting with its English default; an index outside the INDEX
        // fields gives its number as text, so column 9 is named "9".
        if (column == INDEX_COLOR) {
            return Settings.getLanguage("catalog.resources.table.model.color", "Color");
        } else if (column == INDEX_TYPE) {
            return Settings.getLanguage("catalog.resources.table.model.type", "Type");
        } else if (column == INDEX_NAME) {
            return Settings.getLanguage("catalog.resources.table.model.name", "Name");
        } else if (column == INDEX_FORMAT) {
            return Settings.getLanguage("catalog.resources.table.model.format", "Format");
        } else if (column == INDEX_FILES) {
            return Settings.getLanguage("catalog.resources.table.model.files", "Files");
        } else if (column == INDEX_TOTAL_SIZE) {
            return Settings.getLanguage("catalog.resources.table.model.total.size", "Total Size");
        } else if (column == INDEX_WEB) {
            return Settings.getLanguage("catalog.resources.table.model.html5", "Web");
        } else if (column == INDEX_AVAILABLE) {
            return Settings.getLanguage("catalog.resources.table.model.avail", "Avail.");
        }
        return "" + column;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A negative row or an empty list gives null; a row at or past the size still throws
        // IndexOutOfBoundsException from ArrayList.get.
        if (rowIndex < 0 || resourceData.size() == 0) {
            return null;
        }
        ResourceData data = resourceData.get(rowIndex);
        if (columnIndex == INDEX_COLOR) {
            return data.getColor();
        } else if (columnIndex == INDEX_TYPE) {
            return data.getTypeForValueAt();
        } else if (columnIndex == INDEX_NAME) {
            return data.getName();
        } else if (columnIndex == INDEX_FORMAT) {
            return data.getFormat();
        } else if (columnIndex == INDEX_FILES) {
            return data.getNumber_Of_Files();
        } else if (columnIndex == INDEX_TOTAL_SIZE) {
            return data.getTotal_Size();
        } else if (columnIndex == INDEX_WEB) {
            return data.getWeb();
        } else if (columnIndex == INDEX_AVAILABLE) {
            return data.getAvailable();
        }
        // Reached only for a column outside the INDEX fields.
        return "";
    }

    public ResourceData getRecord(int index) {
        // Same guard as getValueAt: null for a negative index or when there are no rows.
        if (resourceData.size() == 0 || index < 0) {
            return null;
        }
        return resourceData.get(index);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public void setWidthTable(JTable table) {
        // The two arrays pair by position, so colour is 40, type 35, web 45 and available 45
        // pixels; equal preferred, minimum and maximum widths keep these columns from being
        // resized, while the name column only gets a preferred width.
        int[] fixed = { INDEX_COLOR, INDEX_TYPE, INDEX_WEB, INDEX_AVAILABLE };
        int[] widths = { 40, 35, 45, 45 };
        for (int i = 0; i < fixed.length; i++) {
            table.getColumnModel().getColumn(fixed[i]).setPreferredWidth(widths[i]);
            table.getColumnModel().getColumn(fixed[i]).setMinWidth(widths[i]);
            table.getColumnModel().getColumn(fixed[i]).setMaxWidth(widths[i]);
        }
        table.getColumnModel().getColumn(INDEX_NAME).setPreferredWidth(250);
    }
}
