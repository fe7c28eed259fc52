/*
 * Renders each table cell as a newly created, left-aligned text field holding the value's string
 * form. The cell takes the table's selection colors when its row is among the table's selected
 * rows; otherwise it is transparent and uses the table's normal colors.
 */
package com.torvibex.app.torvibex.tool.georeference;

import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

final class PointTableCellRenderer implements TableCellRenderer {

    // Attributes
    private GeoreferenceSidePanel sidePanel;

    // Constructors

    public PointTableCellRenderer(GeoreferenceSidePanel sidePanel) {
        this.sidePanel = sidePanel;
    }

    // Override methods of TableCellRenderer

    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column) {
        JTextField txtField = OrbitComponents.createTextField();
        txtField.setHorizontalAlignment(SwingConstants.LEFT);
        txtField.setText(value.toString());
        boolean hasRowSelected = false;
        // Selection is read from the table's selected rows rather than from isSelected, so every
        // cell of a selected row is highlighted.
        for(int selectedRow : table.getSelectedRows()) {
            if(selectedRow == row) {
                hasRowSelected = true;
                break;
            }
        }
        if(!hasRowSelected) {
            // Not opaque, so the table's own background shows through unselected cells.
            txtField.setOpaque(false);
            txtField.setBackground(table.getBackground());
            txtField.setForeground(table.getForeground());
        }
        else {
            txtField.setOpaque(true);
            txtField.setBackground(table.getSelectionBackground());
            txtField.setForeground(table.getSelectionForeground());
        }
        return txtField;
    }
}
