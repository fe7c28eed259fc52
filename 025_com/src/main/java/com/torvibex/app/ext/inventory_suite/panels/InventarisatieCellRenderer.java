/*
 * Renders each cell of an inventory table as a new text field whose text depends on the column's
 * attribute type, found through the InventarisatieTableModel held by the SelectionTable.
 * Highlighting comes from scanning the table's selected rows for the cell's row.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.stappen.Attribuut;
import com.torvibex.orbitx.uif.util.SelectionTable;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class InventarisatieCellRenderer implements TableCellRenderer {

    private SelectionTable selectionTable;
 
    /**
     * @param selectionTable
     */
    public InventarisatieCellRenderer(SelectionTable selectionTable) {
        this.selectionTable = selectionTable;
    }
    
    /**
     * Create the cell field, highlighted when its row is selected.
     * @param table
     * @param value
     * @param row
     * @return
     */
    private static JTextField createCellField(JTable table, Object value, int row) {
        // A new field is built for every cell on every render call.
        JTextField field = OrbitComponents.createTextField();
        String text = value.toString();
        field.setHorizontalAlignment(SwingConstants.LEFT);
        field.setText(text);
        int running = row;
        // The row counts as selected if it appears in the table's selected rows; the isSelected
        // argument is not consulted.
        int[] seln = table.getSelectedRows();
        boolean selected = false;
        for (int sel : seln) {
            if (sel == running) {
                selected = true;
                break;
            }
        }
        if (selected) {
            // Selected cells are opaque in selection colours; others stay non-opaque so the table
            // background shows through.
            field.setOpaque(true);
            field.setBackground(table.getSelectionBackground());
            field.setForeground(table.getSelectionForeground());
        } else {
            field.setOpaque(false);
            field.setBackground(table.getBackground());
            field.setForeground(table.getForeground());
        }
        return field;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        JTextField tf = null;
        // The cast requires the SelectionTable to hold an InventarisatieTableModel; the column
        // index is used as the table passes it.
        InventarisatieTableModel model = (InventarisatieTableModel) this.selectionTable.getTableModel();
        Attribuut attribuut = model.getAttributeForColumn(column);
        switch (attribuut.getType()) {

            case 1:
                /* 1 = boolean type */
                tf = createCellField(table, "" + Numbers.getBoolean(value.toString(), false), row);
                break;
            default:
                tf = createCellField(table, value, row);
                break;
        }
        return tf;
    }
}
