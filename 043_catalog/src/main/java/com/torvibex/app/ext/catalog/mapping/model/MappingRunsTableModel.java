/*
 * Table model that holds an ordered list of run records, one per row, with 18 fixed columns whose
 * positions are the static INDEX_ fields, which the cell renderer also checks. getValueAt maps
 * each column index to one record getter, column names come from localized settings with English
 * defaults, and no cell is editable. Rows are appended, replaced by project file, or cleared
 * through methods that fire no table model events, so callers must notify the table after changes.
 * setWidthTable pins the width of selected columns and leaves the rest to share the remaining
 * space.
 */
package com.torvibex.app.ext.catalog.mapping.model;

import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Mapping runs table model
 */
public final class MappingRunsTableModel extends AbstractTableModel {
    /** COLUMNS */
    public static int INDEX_COLOR = 0;
    /**
     * Indices 0 to 17 each name one column; the model and the renderer both compare against these
     * fields, so they must stay distinct and below columnCount.
     */
    public static int INDEX_TYPE = 1;
    public static int INDEX_NAME = 2;
    public static int INDEX_DATE = 3;
    public static int INDEX_STATUS = 4;
    public static int INDEX_TRAJECTORY = 5;
    public static int INDEX_SPHERICALS_COUNT = 6;
    public static int INDEX_SPHERICALS_PERCENTAGE = 7;
    public static int INDEX_PLANARS_COUNT = 8;
    public static int INDEX_PLANARS_PERCENTAGE = 9;
    public static int INDEX_POINT_CLOUD = 10;
    public static int INDEX_DTM = 11;
    public static int INDEX_ORTHO = 12;
    public static int INDEX_MESH = 13;
    public static int INDEX_TOTAL_SIZE = 14;
    public static int INDEX_RELEVANT_SIZE = 15;
    public static int INDEX_WEB = 16;
    public static int INDEX_AVAILABLE = 17;

    /**
     * Must match the number of INDEX_ fields; a larger value would add columns that are named by
     * their number and filled with empty strings.
     */
    private static int columnCount = 18;
    /**
     * Row i of the table is element i of this list, in insertion order.
     */
    private ArrayList<MappingRunData> runData;

    /**
     * Constructor table model
     */
    public MappingRunsTableModel() {
        this.runData = new ArrayList<>();
    }

    /**
     * Add data to the table model
     * @param mappingRunData MappingRunData
     */
    public void addRunData(MappingRunData mappingRunData){
        // Appends without checking for duplicates and without firing an insert event.
        runData.add(mappingRunData);
    }

    /**
     * Edit  data on the table model
     * @param mappingRunData MappingRunData
     */
    public void setRunData(MappingRunData mappingRunData){
        // Replaces the first record whose project file matches and stops there; if no record
        // matches, the list is left unchanged and nothing is added.
        for(int i = 0; i < runData.size(); i++){
            MappingRunData data = runData.get(i);
            if(data.sameProjectFile(mappingRunData.getProjectFile())){
                runData.set(i, mappingRunData);
                return;
            }
        }
    }

    /**
     * Get run data list
     *
     * @return list
     */
    public ArrayList<MappingRunData> getRunData(){
        // Returns the live list, so changes made through it bypass the model and fire no events.
        return runData;
    }

    /**
     * Clear the contained list
     */
    public void clearTable() {
        // Empties the list without firing a data-changed event.
        runData.clear();
    }

    @Override
    public int getRowCount() {
        return runData.size();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Method to get the name of a column
     * @param column column index
     * @return column name
     */
    @Override
    public String getColumnName(int column) {
        // Each name is a settings language lookup by key, with the English text as fallback.
        if(column == INDEX_COLOR){
            return Settings.getLanguage("catalog.runs.table.model.color", "Color");
        }
        else
        if(column == INDEX_TYPE){
            return Settings.getLanguage("catalog.runs.table.model.type", "Type");
        }else
        if(column == INDEX_NAME) {
            return Settings.getLanguage("catalog.runs.table.model.name", "Name");
        }else
        if(column == INDEX_DATE) {
            return Settings.getLanguage("catalog.runs.table.model.date", "Collection date");
        }else
        if(column == INDEX_STATUS) {
            return Settings.getLanguage("catalog.runs.table.model.status", "Status");
        }else
        if(column == INDEX_TRAJECTORY){
            return Settings.getLanguage("catalog.runs.table.model.trajectory", "Trajectory");
        }else
        if(column == INDEX_SPHERICALS_COUNT){
            return Settings.getLanguage("catalog.runs.table.model.sphericals_count", "Panoramas #");
        }else
        if(column == INDEX_SPHERICALS_PERCENTAGE){
            return Settings.getLanguage("catalog.runs.table.model.sphericals_percentage", "Panoramas %");
        }else
        if(column == INDEX_PLANARS_COUNT){
            return Settings.getLanguage("catalog.runs.table.model.planars_count", "Planars #");
        }else
        if(column == INDEX_PLANARS_PERCENTAGE){
            return Settings.getLanguage("catalog.runs.table.model.planars_percentage", "Planars %");
        }else
        if(column == INDEX_POINT_CLOUD){
            return Settings.getLanguage("catalog.runs.table.model.pointcloud", "Point Cloud");
        }else
        if(column == INDEX_DTM){
            return Settings.getLanguage("catalog.runs.table.model.dtm", "DTM");
        }else
        if(column == INDEX_ORTHO){
            return Settings.getLanguage("catalog.runs.table.model.ortho", "Ortho");
        }else
        if(column == INDEX_MESH){
            return Settings.getLanguage("catalog.runs.table.model.mesh", "Mesh");
        }else
        if(column == INDEX_TOTAL_SIZE){
            return Settings.getLanguage("catalog.runs.table.model.total.size", "Total Size");
        }else
        if(column == INDEX_RELEVANT_SIZE){
            return Settings.getLanguage("catalog.runs.table.model.relevant.size", "Relevant Size");
        }else
        if(column == INDEX_WEB) {
            return Settings.getLanguage("catalog.runs.table.model.html5", "Web");
        }else
        if(column == INDEX_AVAILABLE) {
            return Settings.getLanguage("catalog.runs.table.model.avail", "Avail.");
        }else{
            // Unknown indices return the number as text; for example, column 20 gives "20".
            return ""+column;
        }
    }

    /**
     * Get the value expected given the position
     *
     * @param rowIndex Row index
     * @param columnIndex Column index
     * @return Text
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A negative row or an empty list returns null, while a row at or past the list size still
        // throws from ArrayList.get.
        if(rowIndex < 0 || runData.size()==0) {
            return null;
        }
        MappingRunData data = runData.get(rowIndex);
        if(columnIndex == INDEX_COLOR) {
            // The color column returns the record's color object, which the renderer casts to
            // Color in individual coloring mode.
            return data.getColor();
        } else
        if(columnIndex == INDEX_TYPE) {
            return data.getCatalogType();
        } else
        if(columnIndex == INDEX_NAME) {
            return data.getName();
        } else
        if(columnIndex == INDEX_DATE) {
            return data.getDate();
        } else
        if(columnIndex == INDEX_STATUS) {
            return data.getStatus();
        } else
        if(columnIndex == INDEX_TRAJECTORY){
            return data.getTrajectory_Length();
        } else
        if(columnIndex == INDEX_SPHERICALS_COUNT){
            return data.getSphericals_Positions();
        } else
        if(columnIndex == INDEX_SPHERICALS_PERCENTAGE){
            return data.getSphericals_Percentage();
        } else
        if(columnIndex == INDEX_PLANARS_COUNT){
            return data.getPlanars_Positions();
        } else
        if(columnIndex == INDEX_PLANARS_PERCENTAGE){
            return data.getPlanars_Percentage();
        } else
        if(columnIndex == INDEX_POINT_CLOUD){
            return data.getPointCloud_Count();
        } else
        if(columnIndex == INDEX_DTM){
            return data.getDtm();
        } else
        if(columnIndex == INDEX_ORTHO){
            return data.getOrtho();
        } else
        if(columnIndex == INDEX_MESH){
            return data.getMesh();
        } else
        if(columnIndex == INDEX_TOTAL_SIZE){
            return data.getTotal_Size();
        } else
        if(columnIndex == INDEX_RELEVANT_SIZE){
            return data.getRelevant_Size();
        } else
        if(columnIndex == INDEX_WEB) {
            return data.getWeb();
        } else
        if(columnIndex == INDEX_AVAILABLE) {
            return data.getAvailable();
        } else{
            // Unknown column indices return an empty string.
            return "";
        }
    }

    /**
     * Method to get the run data given a row index number
     * @param index Index value
     * @return Run data
     */
    public MappingRunData getRecord(int index){
        // Uses the same guard as getValueAt: null for an empty list or a negative index, and an
        // exception for an index past the end.
        if(runData.size()==0 || index < 0) {
            return null;
        }
        return runData.get(index);
    }

    /**
     * Method to set all cells not editables
     * @param rowIndex
     * @param columnIndex
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is read-only.
        return false;
    }

    /**
     * Method to set the table column width
     * @param table
     */
    public void setWidthTable(JTable table){
        // Each listed column gets equal preferred, minimum and maximum widths, which fixes its
        // size. Date, trajectory, point cloud, total size and relevant size are not listed and
        // share whatever width remains. getColumn takes a position in the column model, so this
        // assumes that the columns are still in model order.
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_COLOR).setPreferredWidth(40);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_COLOR).setMinWidth(40);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_COLOR).setMaxWidth(40);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_TYPE).setPreferredWidth(35);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_TYPE).setMinWidth(35);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_TYPE).setMaxWidth(35);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_NAME).setPreferredWidth(250);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_NAME).setMinWidth(250);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_NAME).setMaxWidth(250);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_STATUS).setPreferredWidth(45);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_STATUS).setMinWidth(45);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_STATUS).setMaxWidth(45);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_SPHERICALS_COUNT).setPreferredWidth(160);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_SPHERICALS_COUNT).setMinWidth(160);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_SPHERICALS_COUNT).setMaxWidth(160);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_SPHERICALS_PERCENTAGE).setPreferredWidth(90);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_SPHERICALS_PERCENTAGE).setMinWidth(90);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_SPHERICALS_PERCENTAGE).setMaxWidth(90);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_PLANARS_COUNT).setPreferredWidth(160);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_PLANARS_COUNT).setMinWidth(160);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_PLANARS_COUNT).setMaxWidth(160);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_PLANARS_PERCENTAGE).setPreferredWidth(90);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_PLANARS_PERCENTAGE).setMinWidth(90);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_PLANARS_PERCENTAGE).setMaxWidth(90);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_DTM).setPreferredWidth(40);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_DTM).setMinWidth(40);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_DTM).setMaxWidth(40);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_ORTHO).setPreferredWidth(40);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_ORTHO).setMinWidth(40);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_ORTHO).setMaxWidth(40);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_MESH).setPreferredWidth(40);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_MESH).setMinWidth(40);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_MESH).setMaxWidth(40);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_WEB).setPreferredWidth(45);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_WEB).setMinWidth(45);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_WEB).setMaxWidth(45);

        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_AVAILABLE).setPreferredWidth(45);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_AVAILABLE).setMinWidth(45);
        table.getColumnModel().getColumn(MappingRunsTableModel.INDEX_AVAILABLE).setMaxWidth(45);
    }
}
