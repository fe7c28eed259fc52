/*
 * Holds clearance results in a list and exposes them as a three-column, read-only Swing table
 * model. The ID column shows the shortened id, the Z range column shows the formatted text from
 * getZ_Range, and the last column shows the point count as text.
 */
package com.torvibex.app.ext.clearance_checker.model;

import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ResultsTableModel extends AbstractTableModel{
    /** Index of the id. */
    public static final int INDEX_ID = 0;
    
    /** Index of the z range. */
    public static final int INDEX_Z_RANGE = 1;
    
    /** Index of the number of points. */
    public static final int INDEX_NUM_POI = 2;
    
    /**
     * List of clearance checker results. 
     */
    private ArrayList<ClearanceResult> records;

    public ResultsTableModel() {
    	super();
    	records = new ArrayList<ClearanceResult>();
    }
    
    /**
     * Appends at the end, so row indices follow insertion order; it fires no table-change event
     * itself.
     */
    public void addResult(ClearanceResult clearanceResult) {
    	records.add(clearanceResult);
    }
    
	public int getRowCount() {
		return records.size();
	}
	
	public int getColumnCount() {
    	return 3;
    }
	
	public String getColumnName(int column) {
		if (column == INDEX_ID) {
			return Settings.getLanguage("clearance_checker.table.model.id", "ID");
    	} else if (column == INDEX_Z_RANGE) {
    		return Settings.getLanguage("clearance_checker.table.model.z_range", "Z range");
    	} else if (column == INDEX_NUM_POI) {
    		return Settings.getLanguage("clearance_checker.table.model.num_poi", "#pnts");
    	}
    	// Unknown columns fall back to their number as text, e.g. column 5 is titled "5".
    	return "" + column;
    }
	
	/**
	 * An invalid row index throws from the list; an unknown column yields an empty string.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Get record.
        ClearanceResult clearanceResult = records.get(rowIndex);
        if (columnIndex == INDEX_ID) {
        	return clearanceResult.getIdShort();
    	} else if (columnIndex == INDEX_Z_RANGE) {
    		return clearanceResult.getZ_Range();
    	} else if (columnIndex == INDEX_NUM_POI) {
    		return clearanceResult.getNum_Poi();
    	}
        return "";
	}
	
	public ClearanceResult getRecord(int rowIndex) {
		return records.get(rowIndex);
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
    	return false;
    }
}
