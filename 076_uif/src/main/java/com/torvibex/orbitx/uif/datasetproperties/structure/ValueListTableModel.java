/*
 * Holds the two-column backing data for an editable Swing table of value/name pairs and writes
 * cell edits back to its ValueList. Values and names sit in two parallel lists that every add,
 * remove and set keeps index-aligned, so row i is values[i] with names[i]. The table always
 * reports one extra empty row past the data, and typing into it creates a new pair. Every
 * setValueAt ends by calling valueList.updateFromTable().
 */
package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ValueListTableModel implements TableModel{
    private String[] columnNames;
    /**
     * Parallel to values: index i in both lists is the same table row, so any change must touch
     * both lists.
     */
    private List<String> names = new ArrayList<String>();
    private List<Object> values = new ArrayList<Object>();
    private ArrayList<TableModelListener> listeners = new ArrayList<TableModelListener>();
    private ValueList valueList;


    public ValueListTableModel(String[] columnNames, ValueList valueList){
        this.valueList = valueList;
        this.columnNames = columnNames;
    }

    public void addRow(Object value, String name){
        // A pair is kept only when its value is non-null and not already in values (compared with
        // equals), which keeps column 0 unique. Otherwise nothing is added and an error message is
        // printed. For example, adding "a" twice leaves one row.
        if(values.indexOf(value) == -1 && value != null){
            names.add(name);
            values.add(value);
        }else{
            Message.printError("ValueListTableModel", "Value invalid or not unique.");
        }
    }

    public void addRow(){
        // Passes "" as the value and null as the name, so this adds a row only while no existing
        // row holds the value "".
        addRow("",null);
    }

    protected void fireUpdate(){
        for(int i=0; i<listeners.size(); i++){
            TableModelListener lst;
            lst = listeners.get(i);
            lst.tableChanged(new TableModelEvent(this));
        }
    }

    public void removeRow(int rowId){
        names.remove(rowId);
        values.remove(rowId);
    }

    public void clear(){
        names.clear();
        values.clear();
    }

    ValueList getValueList() {
        return valueList;
    }

    public String[] getNames() {
        return names.toArray(new String[]{});
    }

    public Object[] getValues() {
        return values.toArray(new Object[]{});
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return Object.class;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Edits on the trailing empty row (index names.size()) create a pair. Column 0 supplies
        // the value with an empty name, and column 1 supplies the name with "" as the value.
        if(rowIndex >= names.size()){
            if(columnIndex == 0)      addRow(value, "");
            else                      addRow("", value.toString());
        }else if(columnIndex == 0 && values.indexOf(value) != -1 && values.indexOf(value)!=rowIndex){
            // Reached when a column-0 edit repeats a value that a different row already holds. The
            // edited row is dropped from both lists instead of creating a duplicate.
            values.remove(rowIndex);
            names.remove(rowIndex);
        }else{
            if(columnIndex == 0)      values.set(rowIndex, value);
            else                      names.set(rowIndex, value.toString());
        }
        // Runs after every branch, including the removal one.
        valueList.updateFromTable();
    }

    @Override
    public int getRowCount() {
        if(names == null){
            return 0;
        }
        // The +1 is the blank entry row. With 3 pairs the table shows 4 rows, and getValueAt
        // returns null for row 3.
        return names.size()+1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(rowIndex >= names.size()){
            return null;
        }
        if(columnIndex == 0){
               return values.get(rowIndex);
        }else{
               return names.get(rowIndex);
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }
}
