/*
 * Renders each cell of the detectors table from the unsorted model row behind the view row. The
 * sorted model converts the view row, then supplies both the raw cell value and, through the
 * detectors model, the row's record. The support column becomes a centred icon label with a
 * tooltip. Every other column becomes a text field whose alignment depends on the column.
 * Selection is found by scanning the table's selected view rows, and the selection colours are
 * painted on the returned component.
 */
package com.torvibex.app.ext.cc_insight.model;

import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * Cell render for the main table model which shows all Context Insights
 * information in the Context Insights panel.
 */
public final class DetectorsCellRenderer implements TableCellRenderer {

    /**
     * Converts view rows to unsorted model rows and gives the underlying model that raw cell
     * values are read from.
     */
    private SortedTableModel sortedTableModel;
    /**
     * Looked up with the unsorted row index to get the row's record.
     */
    private DetectorsTableModel tableModel;

    /**
     * Create this Context Insights detectors table.
     *
     * @param tableModel Table model
     * @param sortedTableModel Sorted table model
     */
    public DetectorsCellRenderer(
            SortedTableModel sortedTableModel,
            DetectorsTableModel tableModel) {
        this.sortedTableModel = sortedTableModel;
        this.tableModel = tableModel;
    }

    /**
     * Load the requested image with the given name.
     *
     * @param name Image file name
     * @return Icon
     */
    private static ImageIcon loadIcon(String name) {
        /**
         * Image.
         */
        Image image = Resources.getImage(name);
        // Called for every support cell painted, so each render builds a fresh icon from the named
        // image resource.
        return new ImageIcon(image);
    }

    @Override
    public final Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int col) {
        /**
         * Row index in the unsorted table model.
         */
        int rowIndex = sortedTableModel.getUnsortedRowIndex(row);
        /**
         * Value from the underlying model table model.
         */
        Object unsortedValue
                = sortedTableModel.getUnderlyingTableModel().getValueAt(rowIndex, col);
        /**
         * Data for record.
         */
        DetectorData data;
        // getRecord gives null when the model has no records or the index is negative, so a
        // placeholder field is returned before any value is used.
        if ((data = tableModel.getRecord(rowIndex)) == null) {
            return OrbitComponents.createTextField("loading");
        }
        /**
         * Check we need to mark the table row as selected or not.
         */
        boolean isRowSelected = false;
        /**
         * All selected rows.
         */
        int[] selectedRows;
        // Compared against the view row, as JTable reports selected rows in view order; with
        // selected rows {2, 5} and row 5 the loop matches on its second pass.
        selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            if (selectedRows[i] == row) {
                isRowSelected = true;
                break;
            }
        }
        // The value is compared by its string form, so a Boolean true or the text "true" gives the
        // green icon. Any other text gives red, and null gives gray with no tooltip.
        if (col == DetectorsTableModel.INDEX_SUPPORT) {
            JLabel label;
            if (unsortedValue == null) {
                label = OrbitComponents.createLabel(loadIcon("available_gray.png"));
            } else {
                /**
                 * Cell value.
                 */
                String current = unsortedValue.toString();
                if (current.equals("true")) {
                    label = OrbitComponents.createLabel(loadIcon("available_green.png"));
                    label.setToolTipText(
                            Settings.getLanguage(
                                    "cc_insight.table.supported.yes",
                                    "Detector is supported by Orbit"));
                } else {
                    label = OrbitComponents.createLabel(loadIcon("available_red.png"));
                    label.setToolTipText(
                            Settings.getLanguage(
                                    "cc_insight.table.supported.no",
                                    "Detector is not supported by Orbit"));
                }
            }
            label.setHorizontalAlignment(JLabel.CENTER);
            // Opacity must be on for the selection background to show; unselected labels stay
            // transparent over the table background.
            if (isRowSelected) {
                // Mark as selected
                label.setOpaque(true);
                label.setBackground(table.getSelectionBackground());
            } else {
                label.setOpaque(false);
                label.setBackground(table.getBackground());
            }
            return label;
        }
        JTextField textField = OrbitComponents.createTextField();
        /**
         * Cell value.
         */
        String unsortedString = unsortedValue.toString();
        // Version is right-aligned, display and directory names are left-aligned, and task, sub
        // task and date columns are centred.
        if (col == DetectorsTableModel.INDEX_VERSION) {
            textField.setHorizontalAlignment(JTextField.RIGHT);
        } else if (col == DetectorsTableModel.INDEX_DISPLAY_NAME
                || col == DetectorsTableModel.INDEX_DIR_NAME) {
            textField.setHorizontalAlignment(JTextField.LEFT);
        } else {
            textField.setHorizontalAlignment(JTextField.CENTER);
        }
        textField.setText(unsortedString);
        // Foreground is swapped too, so text stays readable on the selection background.
        if (isRowSelected) {
            // Mark as selected
            textField.setOpaque(true);
            textField.setBackground(table.getSelectionBackground());
            textField.setForeground(table.getSelectionForeground());
        } else {
            textField.setOpaque(false);
            textField.setBackground(table.getBackground());
            textField.setForeground(table.getForeground());
        }
        return textField;
    }
}
