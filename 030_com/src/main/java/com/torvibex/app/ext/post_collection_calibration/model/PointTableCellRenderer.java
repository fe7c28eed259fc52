/*
 * Renders each cell of the calibration point table as a new left-aligned text field. Rows whose
 * point lacks a coordinate or a photo pixel are shown in italics, and selected rows take the
 * table's selection colours. The row index is looked up in the control panel's point list, so that
 * list must stay in the same order as the table rows.
 */
package com.torvibex.app.ext.post_collection_calibration.model;

import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public final class PointTableCellRenderer implements TableCellRenderer {

    /**
     * Main control panel
     */
    private ControlPanel controlPanel;

    /**
     * Render the cell on the JTable
     * @param controlPanel Main panel
     */
    public PointTableCellRenderer(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                         boolean hasFocus, int row, int column) {
        JTextField field = OrbitComponents.createTextField();
        field.setHorizontalAlignment(JTextField.LEFT);
        field.setText(value.toString());
        CalibrationPoint point = controlPanel.getPointList().get(row);
        if (!point.validPoint()) {
            field.setFont(field.getFont().deriveFont(Font.ITALIC));
        }
        // Selection is decided by searching the table's selected rows for this row index, not by
        // the isSelected argument.
        int[] selectedRows = table.getSelectedRows();

        boolean selected = false;
        for (int rowSelected : selectedRows) {
            if (rowSelected == row) {
                selected = true;
                break;
            }
        }
        if (selected) {
            field.setOpaque(true);
            field.setBackground(table.getSelectionBackground());
            field.setForeground(table.getSelectionForeground());
        } else {
            // Unselected fields are drawn non-opaque, so the table background shows through them.
            field.setOpaque(false);
            field.setBackground(table.getBackground());
            field.setForeground(table.getForeground());
        }
        return field;
    }
}
