/*
 * Renders each cell of the point-cloud classification table. A view row is mapped through the
 * sorted model to its unsorted index, and both the cell value and the record are read from the
 * underlying models with that index. The color column becomes a panel filled with the parsed color
 * at full alpha. Every other column becomes a text field aligned by column and highlighted when
 * its row is selected.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.pointcloud;

import com.torvibex.tool.Colors;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class ClassificationCellRenderer implements TableCellRenderer {
    /**
     * The sortedModel owner model that decided how to sort a value
     */
    private SortedTableModel sortedModel;

    /**
     * The underlying ClassificationTableModel
     */
    private ClassificationTableModel classificationModel;

    /**
     * Create a ClassificationCellRenderer
     *
     * @param sortedModel           The sorted model that owner this
     * @param classificationModel   The underlying table model of this
     */
    public ClassificationCellRenderer(SortedTableModel sortedModel, ClassificationTableModel classificationModel){
        this.sortedModel = sortedModel;
        this.classificationModel = classificationModel;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // get a renderer
        JTextField textField = null;

        // get the respective record
        int selrowindex = sortedModel.getUnsortedRowIndex(row);

        // The value comes from the underlying model at the unsorted index, so it matches the
        // record fetched next even when the table is sorted.
        Object val = sortedModel.getUnderlyingTableModel().getValueAt(selrowindex, column);

        // get record
        ClassificationData rec = classificationModel.getRecord(selrowindex);
        // getRecord returns null for an empty list or a negative row, for example while the table
        // is being cleared and repopulated; a placeholder is shown instead of the value.
        if(rec == null){
            return OrbitComponents.createTextField("loading");
        }

        // row highlighting follows the table's selected rows, not isSelected/hasFocus
        boolean rowSel = false;
        // With single selection this array holds at most one row, so the scan is short.
        int[] rowList = table.getSelectedRows();
        for(int selRow : rowList){
            if(selRow == row){
                rowSel = true;
                break;
            }
        }

        // get strValue
        String strValue = val.toString();

        // if color column - special renderer
        if(column == ClassificationTableModel.INDEX_COLOR){
            // get color
            Color cr = Colors.parseColor(strValue, Color.RED);

            // set a alpha value
            cr = Colors.adjustAlpha(cr, 255);

            // create JPanel
            JPanel newPanel = OrbitComponents.createPanel();
            // Without opacity the panel would not paint its background, and the color swatch would
            // be invisible.
            newPanel.setOpaque(true);
            newPanel.setBackground(cr);
            return newPanel;
        } else {
            // A new text field is built on every call, so no styling carries over from one cell to
            // another.
            textField = OrbitComponents.createTextField();

            // Class codes and point counts are numeric, so they are right-aligned; the point count
            // arrives already grouped by the model.
            if ( (column == ClassificationTableModel.INDEX_CLASS) || (column == ClassificationTableModel.INDEX_POINT_COUNT) ){
                textField.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else if(column == ClassificationTableModel.INDEX_LABEL){
                textField.setHorizontalAlignment(SwingConstants.LEFT);
            }
            else {
                textField.setHorizontalAlignment(SwingConstants.CENTER);
            }

            textField.setText(strValue);

            if(rowSel){
                textField.setOpaque(true);

                textField.setBackground(table.getSelectionBackground());
                textField.setForeground(table.getSelectionForeground());
            } else {
                // Unselected fields stay transparent so the table's own background shows through.
                textField.setOpaque(false);

                textField.setBackground(table.getBackground());
                textField.setForeground(table.getForeground());
            }

            return textField;
        }
    }
}
