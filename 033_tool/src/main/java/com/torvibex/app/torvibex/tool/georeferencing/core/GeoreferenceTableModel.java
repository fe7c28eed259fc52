package com.torvibex.app.torvibex.tool.georeferencing.core;

import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Each row is a Vector: point name, four JButton placeholders (columns 1 to 4), and the mean fault
 * as a Double (column 5).
 */
public class GeoreferenceTableModel extends AbstractTableModel {

    private Vector<String> columnNames = new Vector<String>();
    private Vector<Vector<Object>> data;

    public GeoreferenceTableModel(){
        columnNames.add("Name");
        columnNames.add("");
        columnNames.add("Reference");
        columnNames.add("");
        columnNames.add("New Image");
        columnNames.add("Mean Fault");
    }

    public Vector<String> getColumnNames() {
        return columnNames;
    }

    public Vector<Vector<Object>> getData() {
        return data;
    }


    /**
     * Adds a new row to the table with a default name
     */
    public void addRow() {
        // The next id comes from the last row's name: "Point 3".substring(6) is "3", giving 4.
        // An empty table starts again at 1; otherwise the last row's name must have the "Point N" form.
        int id=1;
        if(!data.isEmpty()){
            String name=(String) ((List<Object>)data.get(data.size()-1)).get(0);
            id=Integer.parseInt(name.substring(6))+1;
        }
        addNewRow(id);
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Remove a specified row
     */
    public void removeRow(int pointNr) {
       	// The argument is a row index, not a point number.
       	data.remove( pointNr );
    }
    /**
     *  Remove all rows
     */
    public void removeRows(){
        data.clear();
    }

    public void addNewRow(int pointNr){
        Vector<Object> v=new Vector<Object>();
        data.add(v);
        // Names use the six-character prefix "Point ", which addRow strips to parse the number.
        v.add(new String("Point "+pointNr));
        v.add(new JButton());
        v.add(new JButton());
        v.add(new JButton());
        v.add(new JButton());
        v.add(Double.valueOf(0.0));
    }
    /**
     * Get the name of a point
     * @param row The selected index
     * @return The point Name
     */
    public String getPointName(int row) {
        return (String) data.get(row).get(0);
    }


    /**
     * Set the three first data rows
     */
    public void initiateDataTable() {
        // The Vector is cleared rather than replaced after the first call. The button renderer and
        // editor hold a reference to this same list, and a new Vector would leave them reading
        // stale rows.
        if(data==null)	{
            data=new Vector<Vector<Object>>();
        }	else{
            data.clear();
        }
        // Default rows are Point 1, Point 2 and Point 3.
        for(int i=0;i<3;i++){
            addNewRow(i+1);
        }
    }

    /**
     * reset table.
     */
    public void reinitiateDataTable(){
        initiateDataTable();
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * force model repaint
     */
    public void refreshTable(){
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Reset mean faults
     */
    public void resetMeanfaults(){
        for(int k=0;k<data.size();k++){
            data.get(k).set(5,Double.valueOf(0.0));
        }
        fireTableChanged(new TableModelEvent(this));
    }

    /**	
     * calculate a new error value for each row for a new GeoreferenceCalculator
     */
    public void setMeanfaults(int geoCalcMethod,GeoreferenceCalculator geoCalc){
        for(int k=0;k<data.size();k++){
            double error=geoCalc.errorOnPoint(geoCalcMethod,(String)((List)data.get(k)).get(0));
            // Only positive errors are stored; zero or negative results keep the previous value,
            // so resetMeanfaults clears stale values first.
            if(error>0){
                data.get(k).set(5,Double.valueOf(error));
            }
        }
        fireTableChanged(new TableModelEvent(this));
    }

    public String getColumnName(int col) {
        return columnNames.get(col).toString();
    }

    public int getRowCount() {
        return data.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public Object getValueAt(int row, int col) {
        return ((List<Object>)data.get(row)).get(col);
    }

    /*
     * Columns 1 to 4 hold the buttons and are editable.
     */
    public boolean isCellEditable(int row, int col) {
        //Note that the data/cell address is constant,
        //no matter where the cell appears onscreen.
        if (col >0 && col<=4) {
            return true;
        }else{
            return false;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        data.get(row).set(col,value);
        fireTableCellUpdated(row,col);
    }

    /*
     * JTable uses this method to determine the default renderer/
     * editor for each cell.
     */
    public Class getColumnClass(int columnIndex) {
        // Uses row 0, so the table must not be empty. Columns 1 to 4 report JButton, which selects
        // the button renderer and editor.
        return getValueAt(0,columnIndex).getClass();
    }

    public void fireTableChanged(){
        // Fires a change event for all rows and cells.
        super.fireTableDataChanged();
    }

}
