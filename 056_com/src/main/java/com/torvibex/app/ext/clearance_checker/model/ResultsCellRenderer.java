/*
 * Renders each results-table cell as a centred text field showing the value's string form. A cell
 * gets the table's selection colours when its row is among the table's selected rows.
 */
package com.torvibex.app.ext.clearance_checker.model;

import com.torvibex.app.ext.clearance_checker.control.ControlPanel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class ResultsCellRenderer implements TableCellRenderer {
	private ControlPanel controlPanel;
	  
    public ResultsCellRenderer(ControlPanel controlPanel) {
		super();
		this.controlPanel = controlPanel;
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
	    	
    	JTextField cell = OrbitComponents.createTextField();
    	cell.setHorizontalAlignment(SwingConstants.CENTER);
    	// The value must be non-null, since its string form is taken directly.
    	cell.setText(value.toString());
		
    	// Search if this row is selected.
    	boolean rowSelected = false;
    	// Selection is checked against the table's selected rows rather than the isSelected
    	// argument, so every cell of a selected row is highlighted the same way.
    	int[] indices = table.getSelectedRows();
        for (int index : indices) {
        	if (index == row) {
        		rowSelected = true;
        		break;
        	}
        }
        
        if (rowSelected) {
            // Opaque is needed for the selection background to be painted; the unselected branch
            // leaves the field transparent so the table's own background shows.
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
}
