/*
 * Table model for an editable two-column list of unique values, each with a display name: column 0
 * shows the value and column 1 the name. Values and names live in two parallel lists, and every
 * add, remove and clear changes both at the same index, so they stay the same length. The table
 * shows one extra blank row past the data, and typing into that row appends a new entry through
 * addRow. After every cell edit, the owning ValueList's updateFromTable is called.
 */
package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ValueListTableModel implements TableModel {

    private String[] columnNames;
    private List<String> names;
    private List<Object> values;
    private ArrayList<TableModelListener> listeners;
    private ValueList valueList;

    public ValueListTableModel(String[] columnNames, ValueList valueList) {
        names = new ArrayList<String>();
        values = new ArrayList<Object>();
        listeners = new ArrayList<TableModelListener>();
        this.valueList = valueList;
        this.columnNames = columnNames;
    }

    public void addRow(Object value, String name) {
        // A null value, or one equal by equals to an existing value, is logged and dropped, which
        // keeps values unique. Names are not checked, so they may repeat or be null.
        if (values.indexOf(value) != -1 || value == null) {
            Message.printError("ValueListTableModel", "Value invalid or not unique.");
            return;
        }
        names.add(name);
        values.add(value);
    }

    public void addRow() {
        // Adds a blank-string value with a null name. If a blank value is already present, it is
        // rejected like any other duplicate.
        addRow("", null);
    }

    protected void fireUpdate() {
        for (int i = 0; i < listeners.size(); i++) {
            TableModelListener t = listeners.get(i);
            t.tableChanged(new TableModelEvent(this));
        }

    }

    public void removeRow(int row) {
        names.remove(row);
        values.remove(row);
    }

    public void clear() {
        names.clear();
        values.clear();
    }

    public String[] getNames() {
        return names.toArray(new String[0]);
    }

    public Object[] getValues() {
        return values.toArray(new Object[0]);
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
    public void setValueAt(Object value, int row, int col) {
        // A row index at or past the data size is the trailing blank row, and an edit there
        // appends a new row. When column 1 is edited, the new row gets a blank value, so it is
        // rejected if a blank value already exists.
        if (row >= names.size()) {
            if (col == 0) {
                addRow(value, "");
            } else {
                addRow("", value.toString());
            }
        } else {
            // The edit is kept when it changes a name, or when the new value is absent or already
            // sits at this row. Example: with values [A, B], setting row 1 column 0 to A finds A
            // at index 0, not 1, so the else branch deletes row 1.
            if (col != 0 || values.indexOf(value) == -1 || values.indexOf(value) == row) {
                if (col == 0) {
                    values.set(row, value);
                } else {
                    names.set(row, value.toString());
                }
            } else {
                values.remove(row);
                names.remove(row);
            }
        }
        valueList.updateFromTable();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        if (names == null) {
            return 0;
        } else {
            // One more than the data rows, which gives the blank entry row that setValueAt and
            // getValueAt handle specially.
            return names.size() + 1;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (row >= names.size()) {
            return null;
        }
        if (col == 0) {
            return values.get(row);
        } else {
            return names.get(row);
        }
    }

    @Override
    public String getColumnName(int i) {
        return columnNames[i];
    }

    @Override
    public void addTableModelListener(TableModelListener tableModelListener) {
        listeners.add(tableModelListener);
    }

    @Override
    public void removeTableModelListener(TableModelListener tableModelListener) {
        listeners.remove(tableModelListener);
    }
}
