/*
 * Adapts an array of column names and a list of Object[] rows to Swing's AbstractTableModel as a
 * read-only table, so a JTable can show query results. A null array or a null list counts as zero
 * columns or zero rows.
 */
package com.torvibex.orbitx.uif.tablejoin.tableview;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Simple table model implementation.
 *
 */
 
public class TableModel  extends AbstractTableModel {
    
    private String[] columnNames;        
    private List rows;     
   
    
    public TableModel( String[] columnNames, List rows ) {  
        this.columnNames = columnNames;
        this.rows = rows;
    }

   @Override
    public int getRowCount() {
        if( rows != null ) {
            return rows.size();
        } else {
            return 0;
        }
    }
    
   @Override
    public int getColumnCount() {
        if( columnNames != null ) {
            return columnNames.length;
        } else {
            return 0;
        }
    }
    
    @Override
    public String getColumnName( int c ) {
        return columnNames[c];
    }      
    
    @Override
    public Object getValueAt( int r, int c ) {
        // Each row must be an Object[] with at least c+1 entries; for rows = [{"a", 1}],
        // getValueAt(0, 1) returns 1.
        return ((Object[])rows.get(r))[c];
    }
    
    public String[] getColumnNames() {
        return columnNames;
    }
    
    public Object[] getSelectedRow( int r ) {
        return ((Object[])rows.get(r));
    }
}
