/*
 * Renders cells of the symbol table, reading each value from the underlying model at the unsorted
 * row that matches the view row. Name cells are left-aligned text and most other columns are
 * centred text. The thumbnail column shows an icon chosen from a Boolean, and the status column
 * shows an icon with a description; both come from CloudUploadPanel. A whole row is highlighted
 * whenever any of its cells is selected.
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

final class CloudUploadSymbolCellRenderer implements TableCellRenderer {
    private SortedTableModel sortedModel;
    
    public CloudUploadSymbolCellRenderer(SortedTableModel pSortedModel) {
        this.sortedModel = pSortedModel;
    }
    
    /**
     * A new borderless text field on each call. A selected cell uses the table's selection
     * colours, an unselected one is transparent, and null text leaves it empty.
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
     * Label cell with an icon and optional text. Only the background follows the selection, so the
     * label keeps its default foreground colour.
     */
    private static JLabel createLabelCell(
            JTable pTable, 
            ImageIcon pIcon,
            String pText, 
            int pAlignment, 
            boolean pSelected) {
        JLabel cell = new JLabel();
        cell.setHorizontalAlignment(pAlignment);
        cell.setIcon(pIcon);
        if (pText!=null) {
            cell.setText(pText);
        }
        if (pSelected) {
            cell.setOpaque(true);
            cell.setBackground(pTable.getSelectionBackground());
        } else {
            cell.setOpaque(false);
            cell.setBackground(pTable.getBackground());
        }
        return cell;
    }
    
    /**
     * Compares the view row with all selected rows, so a row is drawn as selected even when
     * pSelected covers only another cell in it.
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
        // Maps the view row to the model row so the value belongs to the right item after sorting;
        // the pValue argument is not used.
        int realRow = sortedModel.getUnsortedRowIndex(pRow);
        Object obj = sortedModel.getUnderlyingTableModel().getValueAt(realRow, pCol);
        
        if (pCol==1) {
            return createTextCell(pTable, obj.toString(), JTextField.LEFT, isRowSelected(pTable, pRow));
        } else if (pCol==2) {
        	// For symbols, CloudUploadItem puts the result of hasThumbnail() in this column, so
        	// the value is a Boolean. The icon depends on whether a thumbnail exists, and no text
        	// is shown.
        	Boolean showText = (Boolean) obj;
        	ImageIcon icon = CloudUploadPanel.getIconThumbnail(showText.booleanValue());
            return createLabelCell(pTable, icon, null, JTextField.CENTER, isRowSelected(pTable, pRow));
        } else if (pCol==9) {
            // The status value yields both the description text and the icon, drawn left-aligned
            // in one label.
            String text = CloudUploadPanel.getDescriptionStatus(obj);
            ImageIcon icon = CloudUploadPanel.getIconStatus(obj);
            return createLabelCell(pTable, icon, text, JTextField.LEFT, isRowSelected(pTable, pRow));
        } else {
            return createTextCell(pTable, obj.toString(), JTextField.CENTER, isRowSelected(pTable, pRow));
        }
    }

}
