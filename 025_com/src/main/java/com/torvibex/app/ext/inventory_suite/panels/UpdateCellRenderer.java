/*
 * Renders the cells of a two-column table. Column 0 and any row whose type code from UpdatePanel
 * is not 1 get a text field; rows with type 1 get a checkbox in the other columns. Every call
 * builds a new component through OrbitComponents. The selection colours come from the table's own
 * selected rows, not from the renderer's isSelected argument.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer voor de cellen van de tabel in het tabblad "Bijwerken".
 */
public final class UpdateCellRenderer implements TableCellRenderer {
    /**
     * Asked for the type code of each row outside column 0, which decides between a checkbox and a
     * text field.
     */
    private UpdatePanel updatePanel;
    
    public UpdateCellRenderer(UpdatePanel updatePanel) {
        this.updatePanel = updatePanel;
    }
    
    /**
     * Geef aan of de rij geselecteerd is.
     */
    private static boolean isRowSelected(JTable table, int index) {
        boolean isSelected = false;
        // Linear scan over the table's selected view rows. For example, with rows {2, 5} selected
        // and index 5, the match is found on the second pass and the loop stops.
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == index) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }
    
    /**
     * Shows value.toString() left-aligned, so value must be non-null. An unselected cell is made
     * non-opaque, so it does not paint its own background and the table's painting shows through.
     */
    private static JTextField createTextCell(JTable table, Object value, int rowIndex) {
        JTextField jTextField = OrbitComponents.createTextField();
        String columnValue = value.toString();
        jTextField.setHorizontalAlignment(SwingConstants.LEFT);
        jTextField.setText(columnValue);
        // Selection is recomputed from table.getSelectedRows(). Both that call and rowIndex use
        // view indices, so they stay consistent when the table is sorted.
        boolean isSelected = isRowSelected(table, rowIndex);
        if (isSelected) {
            jTextField.setOpaque(true);
            jTextField.setBackground(table.getSelectionBackground());
            jTextField.setForeground(table.getSelectionForeground());
        } else {
            jTextField.setOpaque(false);
            jTextField.setBackground(table.getBackground());
            jTextField.setForeground(table.getForeground());
        }
        // return the configured component.
        return jTextField;
    }
    
	/**
	 * Picks the component by column first and then by the row's type code. hasFocus and isSelected
	 * do not affect the result.
	 */
	@Override
    public final Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int rowIndex, int columnIndex) {
        Component component = null;
        
        if (columnIndex == 0) {
            // Tekstveld voor kolom waar de naam wordt weergegeven.
            component = createTextCell(table, value, rowIndex);
        } else {
            // Controleer het datatype van de rij.
            int type = updatePanel.getAttributeDefinitionType(table, rowIndex);
            // Only code 1 gets a checkbox. Every other code, including unknown ones, falls through
            // to a text field.
            if (type == 1) {
                // Checkbox in boolean-rijen in de tabel.
                JCheckBox jCheckBox = OrbitComponents.createCheckBox();
                // The value is turned into text first, so Boolean and String cell values reach
                // Numbers.getBoolean the same way.
                String columnValue = value.toString();
                jCheckBox.setSelected(Numbers.getBoolean(columnValue, false));
                boolean isRowSelected = isRowSelected(table, rowIndex);
                if (isRowSelected) {
                    jCheckBox.setOpaque(true);
                    jCheckBox.setBackground(table.getSelectionBackground());
                    jCheckBox.setForeground(table.getSelectionForeground());
                } else {
                    jCheckBox.setOpaque(false);
                    jCheckBox.setBackground(table.getBackground());
                    jCheckBox.setForeground(table.getForeground());
                }
                component = jCheckBox;
            } else {
                // Tekstveld voor de waarde.
                component = createTextCell(table, value, rowIndex);
            }
        }
        // Every branch assigns a new component, so the result is never null.
        return component;
    }
}
