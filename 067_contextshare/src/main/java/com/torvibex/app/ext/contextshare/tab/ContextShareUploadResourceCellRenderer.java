/*
 * Draws every table cell as a new text field whose alignment, colors and tooltip come from the
 * row's data in the underlying unsorted model. When a row's file name column holds "-" or nothing,
 * the row is drawn in the not-editable color while unselected.
 */
package com.torvibex.app.ext.contextshare.tab;

import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Cell renderer class of the panel.
 *
 */
final class ContextShareUploadResourceCellRenderer implements TableCellRenderer {

    /**
     * Maps view rows to model rows and gives access to the unsorted model.
     */
    private SortedTableModel sortedTableModel;

    /**
     * Creates the cell renderer.
     *
     * @param sortedTableModel
     */
    public ContextShareUploadResourceCellRenderer(SortedTableModel sortedTableModel) {
        this.sortedTableModel = sortedTableModel;
    }

    private static JTextField createCell(JTable table,
                                         String value,
                                         int align,
                                         boolean selected,
                                         boolean editable) {
        JTextField field = OrbitComponents.createTextField();
        // Tooltips are set only for non-blank text, so empty cells show none.
        if (value != null && value.trim().length() > 0) field.setToolTipText(value);
        field.setHorizontalAlignment(align);
        field.setBorder(new EmptyBorder(0, 0, 0, 0));
        if (value != null) field.setText(value);
        if (selected) {
            field.setOpaque(true);
            field.setBackground(table.getSelectionBackground());
            field.setForeground(table.getSelectionForeground());
        } else {
            field.setOpaque(false);
            field.setBackground(table.getBackground());
            // Selection colors take precedence over the editable shading. Only unselected rows of
            // resources without a file get the not-editable color.
            if (!editable) field.setForeground(OrbitColor.TEXTFIELD_NOT_EDITABLE);
            else field.setForeground(table.getForeground());
        }
        return field;
    }

    /**
     * Return true if the row is selected.
     *
     * @param table
     * @param row
     * @return
     */
    private static boolean isRowSelected(JTable table, int row) {
        // Checks the whole-row selection rather than the single cell, so every cell of a selected
        // row is highlighted even though cell selection is enabled.
        int[] rows = table.getSelectedRows();
        for (int r = 0; r < rows.length; r++) {
            int selectedRow = rows[r];
            if (selectedRow == row) return true;
        }
        return false;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {

        // The view row is mapped back to the model row and the value is read there, ignoring the
        // obj argument. This keeps the value and the column 4 check on the same resource after
        // sorting.
        int r = sortedTableModel.getUnsortedRowIndex(row);
        TableModel model = sortedTableModel.getUnderlyingTableModel();
        Object objectValue = model.getValueAt(r, column);

        // Get the file name in column 4
        boolean editable = true;
        Object name = model.getValueAt(r, 4);
        if (name == null || name.toString().equals("-")) editable = false;

        // Align
        if (column == 0 || column == 2 || column == 5 || column == 4 || column == 1) {
            // Text columns 0, 1, 2, 4 and 5 align left. The remaining columns 3, 6 and 7 (size,
            // created, modified) align right.
            return createCell(table, objectValue.toString(), SwingConstants.LEFT, isRowSelected(table, row), editable);
        } else return createCell(table, objectValue.toString(), SwingConstants.RIGHT, isRowSelected(table, row), editable);
    }

}
