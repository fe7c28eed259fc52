/*
 * Renders each cell of the resource table. It ignores the value the table passes in and reads the
 * value from the model under the sorted view, at the row mapped from the view row. Name cells are
 * left-aligned text. The status column shows an icon and a description from CloudUploadPanel. The
 * type column shows the part before an underscore, with the following part as tooltip. Every other
 * column is centred text. A whole row is highlighted whenever any of its cells is selected.
 */
package com.torvibex.app.ext.cloud3dm.tab;

import com.torvibex.app.ext.cloud3dm.control.CloudUploadPanel;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

final class CloudUploadResourceCellRenderer implements TableCellRenderer {
    private SortedTableModel sortedModel;
    
    public CloudUploadResourceCellRenderer(SortedTableModel pSortedModel) {
        this.sortedModel = pSortedModel;
    }
    
    /**
     * Builds a new borderless text field on each call. A selected cell is opaque and uses the
     * table's selection colours; an unselected one is transparent, so the table background shows
     * through. Null text leaves the field empty.
     */
    private static JTextField createTextCell(
            JTable pTable, 
            String pText, 
            int pAlignment, 
            boolean pSelected) {
        JTextField cell = OrbitComponents.createTextField();
        cell.setHorizontalAlignment(pAlignment);
        cell.setBorder(new EmptyBorder(0, 0, 0, 0));
        if (pText!=null) {
            cell.setText(pText);
        }
        if (pSelected) {
            cell.setOpaque(true);
            cell.setBackground(pTable.getSelectionBackground());
            cell.setForeground(pTable.getSelectionForeground());
        } else {
            cell.setOpaque(false);
            cell.setBackground(pTable.getBackground());
            cell.setForeground(pTable.getForeground());
        }
        return cell;
    }
    
    /**
     * Compares the view row with every selected row instead of using the cell's own selected flag.
     * With cell selection enabled that flag marks single cells, whereas this highlights the full
     * row.
     */
    private static boolean isRowSelected(JTable pTable, int pRow) {
        int[] selectedRows = pTable.getSelectedRows();
        for (int i = 0; i<selectedRows.length; i++) {
            int selectedRow = selectedRows[i];
            if (selectedRow==pRow) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final Component getTableCellRendererComponent(JTable pTable, Object pValue, 
            boolean pSelected, boolean pFocus, int pRow, int pCol) {
        // pRow is a view index. Converting it to the unsorted index reads the matching row of the
        // underlying model even after a sort.
        int realRow = sortedModel.getUnsortedRowIndex(pRow);
        Object obj = sortedModel.getUnderlyingTableModel().getValueAt(realRow, pCol);
        
        if (pCol==1) {
            return createTextCell(pTable, obj.toString(), JTextField.LEFT, isRowSelected(pTable, pRow));
        } else if (pCol==9) {
            String text = CloudUploadPanel.getDescriptionStatus(obj);
            ImageIcon icon = CloudUploadPanel.getIconStatus(obj);
            boolean selected = isRowSelected(pTable, pRow);
            JLabel cell = new JLabel();
            cell.setHorizontalAlignment(JLabel.LEFT);
            cell.setIcon(icon);
            if (text!=null) {
                cell.setText(text);
            }
            if (selected) {
                cell.setOpaque(true);
                cell.setBackground(pTable.getSelectionBackground());
            } else {
                cell.setOpaque(false);
                cell.setBackground(pTable.getBackground());
            }
            return cell;
        } else if (pCol==2) {
            // The value must contain an underscore. For "las_Point cloud" the cell shows "las"
            // centred and the tooltip reads "Point cloud"; with more underscores only the second
            // piece becomes the tooltip.
            String text = obj.toString();
            String ext = text.split("_")[0];
            String desc = text.split("_")[1];
            JTextField cell = createTextCell(pTable, ext, JTextField.CENTER, isRowSelected(pTable, pRow));
            cell.setToolTipText(desc);
            return cell;
        } else {
            return createTextCell(pTable, obj.toString(), JTextField.CENTER, isRowSelected(pTable, pRow));
        }
    }

}
