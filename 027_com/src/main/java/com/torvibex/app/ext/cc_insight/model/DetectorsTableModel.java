package com.torvibex.app.ext.cc_insight.model;

import com.torvibex.tool.setting.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 *
 * Model over all Context Insights data as a table. Each row represents a
 * Context Insights detector.
 */
public final class DetectorsTableModel extends AbstractTableModel {

    // Index's of each column.
    public static int INDEX_DISPLAY_NAME = 0;
    public static int INDEX_DIR_NAME = 1;
    public static int INDEX_TASK_TYPE = 2;
    public static int INDEX_SUB_TASK_TYPE = 3;
    public static int INDEX_DATE_TIME = 4;
    public static int INDEX_VERSION = 5;
    public static int INDEX_SUPPORT = 6;
    /**
     * COUNT must stay one more than the highest index (6 + 1 = 7). The indices decide column order
     * in getColumnName, getValueAt and setWidthTable.
     */
    public static int COUNT = 7;

    // Detector data records
    /**
     * Data records.
     */
    private ArrayList<DetectorData> records;

    /**
     * Create the Context Insights detectors table model.
     */
    public DetectorsTableModel() {
        super();

        // Create the data records
        records = new ArrayList<DetectorData>();
    }

    /**
     * Add the passed data of a detector. The data will be a row of the Context
     * Insights table model.
     *
     * @param data Detector data
     */
    public final void addDetectorData(DetectorData data) {
        // Add the data to the records
        records.add(data);
    }

    /**
     * Clear all detector informations, e.g. all rows of the Context Insights
     * table model will be removed.
     */
    public final void clearTable() {
        // Neither clearTable nor addDetectorData fires a table event. A view shows the change only
        // after the caller notifies it.
        records.clear();
    }

    @Override
    public final int getRowCount() {
        return records.size();
    }

    @Override
    public final int getColumnCount() {
        return COUNT;
    }

    @Override
    public final String getColumnName(int col) {
        if (col == INDEX_DISPLAY_NAME) {
            return Settings.getLanguage(
                    "cc_insight.table.model.display_name",
                    "Display Name");
        } else if (col == INDEX_DIR_NAME) {
            return Settings.getLanguage(
                    "cc_insight.table.model.dir_name",
                    "Directory Name");
        } else if (col == INDEX_TASK_TYPE) {
            return Settings.getLanguage(
                    "cc_insight.table.model.task_type",
                    "Task Type");
        } else if (col == INDEX_SUB_TASK_TYPE) {
            return Settings.getLanguage(
                    "cc_insight.table.model.sub_task_type",
                    "Sub Task Type");
        } else if (col == INDEX_DATE_TIME) {
            return Settings.getLanguage(
                    "cc_insight.table.model.date_time",
                    "Date Time");
        } else if (col == INDEX_VERSION) {
            return Settings.getLanguage(
                    "cc_insight.table.model.version",
                    "Version");
        } else if (col == INDEX_SUPPORT) {
            return Settings.getLanguage(
                    "cc_insight.table.model.support",
                    "");
        }
        // An unknown column is named by its index as text, for example "9".
        return "" + col;
    }

    @Override
    public final Object getValueAt(int row, int col) {
        // A negative row or an empty list gives null. A row at or past the size makes ArrayList
        // throw an IndexOutOfBoundsException.
        if (row < 0 || records.size() == 0) {
            return null;
        }
        /**
         * Data for record.
         */
        DetectorData data;
        data = records.get(row);
        // Get each column as string
        if (col == INDEX_DISPLAY_NAME) {
            return data.getDisplayName();
        } else if (col == INDEX_DIR_NAME) {
            return data.getDirName();
        } else if (col == INDEX_TASK_TYPE) {
            return data.getTaskType();
        } else if (col == INDEX_SUB_TASK_TYPE) {
            return data.getSubTaskType();
        } else if (col == INDEX_DATE_TIME) {
            return data.getDateTime();
        } else if (col == INDEX_VERSION) {
            return data.getVersion();
        } else if (col == INDEX_SUPPORT) {
            return data.getSupport();
        }
        // An unknown column gives an empty string, not null.
        return "";
    }

    /**
     * Get the detector data of the requested row in the Context Insights table
     * model.
     *
     * @param row Row index
     * @return Detector data
     */
    public final DetectorData getRecord(int row) {
        // Same bounds rule as getValueAt: null for negative or empty, and an exception past the
        // end.
        if (records.size() == 0 || row < 0) {
            return null;
        }
        return records.get(row);
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Set the column widths of the Context Insights table.
     *
     * @param table Context Insights table
     */
    public final void setWidthTable(JTable table) {
        // Setting the preferred, minimum and maximum width to one value fixes these four columns.
        // The display name, directory name and task type columns share the rest of the width.
        table.getColumnModel().getColumn(INDEX_SUPPORT).setPreferredWidth(25);
        table.getColumnModel().getColumn(INDEX_SUPPORT).setMinWidth(25);
        table.getColumnModel().getColumn(INDEX_SUPPORT).setMaxWidth(25);
        table.getColumnModel().getColumn(INDEX_VERSION).setPreferredWidth(50);
        table.getColumnModel().getColumn(INDEX_VERSION).setMinWidth(50);
        table.getColumnModel().getColumn(INDEX_VERSION).setMaxWidth(50);
        table.getColumnModel().getColumn(INDEX_DATE_TIME).setPreferredWidth(80);
        table.getColumnModel().getColumn(INDEX_DATE_TIME).setMinWidth(80);
        table.getColumnModel().getColumn(INDEX_DATE_TIME).setMaxWidth(80);
        table.getColumnModel().getColumn(INDEX_SUB_TASK_TYPE).setPreferredWidth(90);
        table.getColumnModel().getColumn(INDEX_SUB_TASK_TYPE).setMinWidth(90);
        table.getColumnModel().getColumn(INDEX_SUB_TASK_TYPE).setMaxWidth(90);
    }

    /**
     * Convert the passed date-time into a date only string. If it can't be
     * parsed then return the passed value.
     *
     * @param dateString Date-time
     * @return Date or the passed value
     */
    public static String getDateTime(String dateString) {
        // The pattern has no zone, so the text is read in the default time zone. parse reads only
        // the leading part that matches, so text after the seconds, such as fractions or an
        // offset, is ignored. A string that does not match the pattern is returned unchanged.
        try {
            /**
             * Parsed date.
             */
            Date date;
            date = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss").parse(dateString);
            if (date == null) {
                return dateString;
            }
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException ex) {
            return dateString;
        }
    }
}
