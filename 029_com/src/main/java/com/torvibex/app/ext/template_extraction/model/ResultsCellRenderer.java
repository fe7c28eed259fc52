package com.torvibex.app.ext.template_extraction.model;

import com.torvibex.app.ext.template_extraction.control.ControlPanel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer of tables displaying results.
 *
 */
public final class ResultsCellRenderer implements TableCellRenderer {

    //Java objects
    private ControlPanel controlPanel;

    /**
     * Create the renderer for a results table
     *
     * @param controlPanel control panel of the extension
     */
    public ResultsCellRenderer(ControlPanel controlPanel) {
        super();
        this.controlPanel = controlPanel;
    }

	/* (non-Javadoc)
     * @see
	 * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.
	 * swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value,
                                                         boolean isSelected, boolean hasFocus, int row, int column) {
        // A new text field is created for every rendered cell.
        JTextField button = OrbitComponents.createTextField();
        button.setHorizontalAlignment(JTextField.CENTER);
        // value must not be null, because toString is called on it directly.
        button.setText(value.toString());

        //By default the row is not selected
        boolean isRowSelected = false;

		/* Look for the row in all the selected rows */
        int[] rows = table.getSelectedRows();
        // getSelectedRows and row are both view indices, so they can be compared directly.
        for(int i=0; i<rows.length; i++) {
            if(rows[i] == row) {
                isRowSelected = true;
                break;
            }
        }

        // Colours come from the table, so result cells match the table's own selection look.
        if(isRowSelected) {
            //The current row is selected
            button.setOpaque(true);
            button.setBackground(table.getSelectionBackground());
            button.setForeground(table.getSelectionForeground());
        }
        else {
            //The row is not selected
            button.setOpaque(false);
            button.setBackground(table.getBackground());
            button.setForeground(table.getForeground());
        }

        return button;
    }
}
