/*
 * Renders cells of a sorted results table. Each view row is mapped to its row in the underlying
 * model, and the cell value and the row's id are read from that model. Text is bold when the
 * checker tab reports the project with that id as opened. Columns 3, 4 and 7 show a green or red
 * dot icon. All other columns show left- or centre-aligned text, with selection colours applied
 * per row.
 */
package com.torvibex.app.ext.clearance_checker.tab;

import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

final class ClearanceCheckerCellRenderer implements TableCellRenderer {

	private ClearanceCheckerTab checkerTab;
	private SortedTableModel tableModel;
    

	public ClearanceCheckerCellRenderer(ClearanceCheckerTab checkerTab, SortedTableModel tableModel) {
		super();
		this.checkerTab = checkerTab;
		this.tableModel = tableModel;
	}
	
	/**
	 * Builds a borderless text field; null text leaves it empty, and boldText switches between
	 * bold and plain forms of the field's own font.
	 */
	private static JTextField createTextCell(JTable table, String text, int align, boolean rowSelected, boolean boldText) {
    	JTextField cell = OrbitComponents.createTextField();
    	cell.setHorizontalAlignment(align);
        cell.setBorder(new EmptyBorder(0,0,0,0));
    	if (text != null) {
            cell.setText(text);
        }
        Font fontText = cell.getFont();
        fontText = boldText ? fontText.deriveFont(Font.BOLD) : fontText.deriveFont(Font.PLAIN);
        cell.setFont(fontText);
        if (rowSelected) {
            cell.setOpaque(true);
            cell.setBackground(table.getSelectionBackground());
            cell.setForeground(table.getSelectionForeground());
        } else {
            cell.setOpaque(false);
            cell.setBackground(table.getBackground());
            cell.setForeground(table.getForeground());
        }
        return cell;
    }
	
	/**
     * Return true if the row is selected.
     * @param table parent table
     * @param rowIndex index of the row in the table
     * @return True if the row is selected, false otherwise.
     */
    private static boolean isRowSelected(JTable table, int rowIndex) {
        int[] indices = table.getSelectedRows();
        for (int index : indices) {
            if (index == rowIndex) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Green only when the value's string form is exactly "true" (such as Boolean.TRUE); null,
     * "false", "TRUE" or any other value gives red.
     */
    protected static ImageIcon getIconStatus(final Object valueOfCell) {
        ImageIcon iconStatus;
        if (valueOfCell == null) {
            iconStatus = Resources.getImageIcon("ogx_dot8_red.png");
        } else if (valueOfCell.toString().equals("true")) {
            iconStatus = Resources.getImageIcon("ogx_dot8_green.png");
        } else {
            iconStatus = Resources.getImageIcon("ogx_dot8_red.png");
        }
        return iconStatus;
    }
    
	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value, 
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		
		// The row argument is a view index after sorting, so it is converted to the underlying
		// model's row before any value is read. For example, if sorting moved underlying row 4 to
		// the top, row 0 maps to 4.
		int indexInUnderlyingTableModel = this.tableModel.getUnsortedRowIndex(row);

        // The column index is passed through unchanged, so it addresses the underlying model's
        // columns directly.
        Object valueOfCell = this.tableModel.getUnderlyingTableModel().getValueAt(indexInUnderlyingTableModel, column);
        
    	// Column 0 of the underlying model must hold the id as a String; it decides the bold
    	// styling for every text cell in the row.
    	String id = (String) tableModel.getUnderlyingTableModel().getValueAt(indexInUnderlyingTableModel, 0);
    	boolean isProjectOpened = this.checkerTab.isProjectOpened(id);

        // Columns 0 and 1: left aligned text.
        if (column == 0 || column == 1) {
			// valueOfCell must be non-null for text columns, since toString is called on it.
			return createTextCell(table, valueOfCell.toString(), SwingConstants.LEFT, isRowSelected(table, row), isProjectOpened);
        }
        
        // Columns 3, 4 and 7: status icon.
        if (column == 3 || column == 4 || column == 7) {
        	
        	JLabel label;
            ImageIcon icon = getIconStatus(valueOfCell);
        	label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
        	label.setIcon(icon);
        	// Only the background is set here because the label shows an icon and no text.
        	if (isRowSelected(table, row)) {
                label.setOpaque(true);
                label.setBackground(table.getSelectionBackground());
            } else {
                label.setOpaque(false);
                label.setBackground(table.getBackground());
            }
            return label;
        }
        
        // Other columns: centered text.
        return createTextCell(table, valueOfCell.toString(), SwingConstants.CENTER, isRowSelected(table, row), isProjectOpened);
    }
}
