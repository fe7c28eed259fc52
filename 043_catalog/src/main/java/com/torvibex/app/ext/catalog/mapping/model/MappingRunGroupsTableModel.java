/*
 * Holds the rows of the run-group table as a list of MappingRunGroupData and serves them through
 * the Swing table model interface. Column positions are fixed by the INDEX_ constants, which the
 * cell renderer also reads, and COUNT gives the column total. getValueAt returns raw numbers for
 * the numeric columns, so sorting compares values, and strings or a Color elsewhere. Rows are
 * appended, replaced by matching project file, or cleared, and none of these methods fires a table
 * change event, so refreshing the view is left to the caller.
 */
package com.torvibex.app.ext.catalog.mapping.model;

import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class MappingRunGroupsTableModel extends AbstractTableModel {

    /**
     * Model column positions; setWidthTable and the renderer address columns by these values.
     */
    public static int INDEX_COLOR = 0;
    public static int INDEX_TYPE = 1;
    public static int INDEX_TITLE = 2;
    public static int INDEX_RUNS = 3;
    public static int INDEX_OLDEST = 4;
    public static int INDEX_NEWEST = 5;
    public static int INDEX_TRAJECTORY = 6;
    public static int INDEX_SPHERICALS = 7;
    public static int INDEX_PLANARS = 8;
    public static int INDEX_POINT_CLOUD = 9;
    public static int INDEX_TOTAL_SIZE = 10;
    public static int INDEX_AVAILABLE = 11;
    /**
     * COUNT equals the last index plus one (11 + 1 = 12) and is what getColumnCount returns, so
     * adding a column means raising it.
     */
    public static int COUNT = 12;
    //Declare the list of data
    private ArrayList<MappingRunGroupData> runGroupData;

    //Creates an empty Model
    public MappingRunGroupsTableModel() {
        // Starts with no rows, so getRowCount returns 0 and getValueAt returns null until data is
        // added.
        runGroupData = new ArrayList<MappingRunGroupData>();
    }

    /**
     * Adds a new MappingRunGroupData to the Table Model
     *
     * @param mappingRunGroupData The added element
     */
    public final void addRunGroupData(MappingRunGroupData mappingRunGroupData) {
        // No duplicate check is made, so two entries can share a project file; setRunGroupData
        // would then replace only the first.
        this.runGroupData.add(mappingRunGroupData);
    }

    /**
     * Sets the new MappingRunGroupData
     *
     * @param mappingRunGroupData the element
     */
    public final void setRunGroupData(MappingRunGroupData mappingRunGroupData) {
        //We search the Element
        MappingRunGroupData element;
        // Linear scan that replaces the first entry whose project file matches; if none matches,
        // nothing is added and the argument is dropped. The argument's project file must not be
        // null because sameProjectFile calls equals on it.
        for (int i = 0; i < this.runGroupData.size(); i++) {
            element = this.runGroupData.get(i);
            //Ask if they have the same file
            if (element.sameProjectFile(mappingRunGroupData.getProjectFile())) {
                //Replace the element
                runGroupData.set(i, mappingRunGroupData);
                //Break
                break;
            }
        }
    }

    /**
     * Returns the List with all MappingRunGroupData
     *
     * @return The list with the data
     */
    public final ArrayList<MappingRunGroupData> getRunGroupData() {
        // The live list is returned, so a caller's edits change the model's rows directly without
        // any event.
        return runGroupData;
    }

    /**
     * Clears the table
     */
    public final void clearTable() {
        // Rows are removed without firing an event, so a visible table keeps its old row count
        // until it is told to refresh.
        this.runGroupData.clear();
    }

    @Override
    public final int getRowCount() {
        return this.runGroupData.size();
    }

    @Override
    public final int getColumnCount() {
        return COUNT;
    }

    @Override
    public final String getColumnName(int columnIndex) {
        // Header text comes from the language settings with an English default for each known
        // index.
        if (columnIndex == INDEX_COLOR) {
            return Settings.getLanguage("catalog.projects.table.model.color", "Color");
        } else if (columnIndex == INDEX_TYPE) {
            return Settings.getLanguage("catalog.projects.table.model.type", "Type");
        } else if (columnIndex == INDEX_TITLE) {
            return Settings.getLanguage("catalog.projects.table.model.title", "Title");
        } else if (columnIndex == INDEX_RUNS) {
            return Settings.getLanguage("catalog.projects.table.model.runs", "Runs");
        } else if (columnIndex == INDEX_OLDEST) {
            return Settings.getLanguage("catalog.projects.table.model.oldest_run", "Oldest Run");
        } else if (columnIndex == INDEX_NEWEST) {
            return Settings.getLanguage("catalog.projects.table.model.newest_run", "Newest Run");
        } else if (columnIndex == INDEX_TRAJECTORY) {
            return Settings.getLanguage("catalog.projects.table.model.trajectory", "Trajectory");
        } else if (columnIndex == INDEX_SPHERICALS) {
            return Settings.getLanguage("catalog.projects.table.model.sphericals", "Sphericals");
        } else if (columnIndex == INDEX_PLANARS) {
            return Settings.getLanguage("catalog.projects.table.model.planars", "Planars");
        } else if (columnIndex == INDEX_POINT_CLOUD) {
            return Settings.getLanguage("catalog.projects.table.model.pointcloud", "Point Cloud");
        } else if (columnIndex == INDEX_TOTAL_SIZE) {
            return Settings.getLanguage("catalog.projects.table.model.total.size", "Total Size");
        } else if (columnIndex == INDEX_AVAILABLE) {
            return Settings.getLanguage("catalog.projects.table.model.available", "Available");
        }
        // An unknown index falls back to its own number, so index 12 yields "12".
        return "" + columnIndex;
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // Negative rows and an empty model give null; an index at or past the size is not checked,
        // so ArrayList.get throws IndexOutOfBoundsException.
        if (rowIndex < 0) {
            return null;
        }
        if (runGroupData.size() == 0) {
            return null;
        }
        //We get the row data
        MappingRunGroupData fileData = runGroupData.get(rowIndex);
        if (columnIndex == INDEX_COLOR) {
            return fileData.getColor();
        } else if (columnIndex == INDEX_TYPE) {
            return fileData.getCatalogType();
        } else if (columnIndex == INDEX_TITLE) {
            return fileData.getTitle();
        } else if (columnIndex == INDEX_RUNS) {
            // The integer run count is returned here, while the renderer shows the string from
            // getNumberOfRuns.
            return fileData.getNumber_Of_Runs();
        } else if (columnIndex == INDEX_OLDEST) {
            return fileData.getOldestRun();
        } else if (columnIndex == INDEX_NEWEST) {
            return fileData.getNewestRun();
        } else if (columnIndex == INDEX_TRAJECTORY) {
            // Returns the summed Double, which stays 0.0 when no run had a trajectory, rather than
            // the label shown to the user.
            return fileData.getTrajectory_Length();
        } else if (columnIndex == INDEX_SPHERICALS) {
            return fileData.getSphericals_Count();
        } else if (columnIndex == INDEX_PLANARS) {
            return fileData.getPlanars_Count();
        } else if (columnIndex == INDEX_POINT_CLOUD) {
            return fileData.getPointCloud_Count();
        } else if (columnIndex == INDEX_TOTAL_SIZE) {
            return fileData.getTotal_Size();
        } else if (columnIndex == INDEX_AVAILABLE) {
            // Gives "true", "false" or null when availability is hidden; the renderer turns these
            // into icons.
            return fileData.getAvailable();
        }
        // Any column outside the known indices yields an empty string.
        return "";
    }

    /**
     * Returns the row of the MappingRunGroupsTableModel
     *
     * @param rowIndex the row
     *
     * @return the MappingRunGroupData
     */
    public final MappingRunGroupData getRecord(int rowIndex) {
        //We return null if the model is empty
        if (runGroupData.size() == 0) {
            // Same guards as getValueAt in the opposite order, so an empty model or negative row
            // returns null.
            return null;
        }
        if (rowIndex < 0) {
            return null;
        }
        return runGroupData.get(rowIndex);
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // No cell can be edited through the table, including the colour column.
        return false;
    }

    /**
     * Pins the colour, type, title, runs and available columns by giving each equal preferred,
     * minimum and maximum widths, e.g. 40 for colour; the other columns keep default sizing and
     * share the remaining width. The table's columns must already exist, or getColumn throws for a
     * missing index.
     */
    public final void setWidthTable(JTable table) {
        //Now let's set the width of the columns
        //COLOR
        table.getColumnModel().getColumn(INDEX_COLOR).setPreferredWidth(40);
        table.getColumnModel().getColumn(INDEX_COLOR).setMinWidth(40);
        table.getColumnModel().getColumn(INDEX_COLOR).setMaxWidth(40);
        //TYPE
        table.getColumnModel().getColumn(INDEX_TYPE).setPreferredWidth(35);
        table.getColumnModel().getColumn(INDEX_TYPE).setMinWidth(35);
        table.getColumnModel().getColumn(INDEX_TYPE).setMaxWidth(35);
        //TITLE
        table.getColumnModel().getColumn(INDEX_TITLE).setPreferredWidth(250);
        table.getColumnModel().getColumn(INDEX_TITLE).setMinWidth(250);
        table.getColumnModel().getColumn(INDEX_TITLE).setMaxWidth(250);

        table.getColumnModel().getColumn(INDEX_RUNS).setPreferredWidth(60);
        table.getColumnModel().getColumn(INDEX_RUNS).setMinWidth(60);
        table.getColumnModel().getColumn(INDEX_RUNS).setMaxWidth(60);
        table.getColumnModel().getColumn(INDEX_AVAILABLE).setPreferredWidth(60);
        table.getColumnModel().getColumn(INDEX_AVAILABLE).setMinWidth(60);
        table.getColumnModel().getColumn(INDEX_AVAILABLE).setMaxWidth(60);
    }
}
