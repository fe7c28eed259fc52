package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Check-box editor used to edit cells.
 *
 */
public class ProductLicenseCheckBoxEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {

    /** Check box used to display values. */
    private JCheckBox checkBox;

    /** General editor component. */
    private JPanel editorComponent;

    /** Flag indicating that the events should be ignored. */
    private boolean ignoreEvents;

    /**
     * Create a new cell editor.
     */
    public ProductLicenseCheckBoxEditor() {

        this.checkBox = OrbitComponents.createCheckBox();
        this.checkBox.addActionListener(this);

        this.editorComponent = Components.assembleContainer(this.checkBox, 0.5f, true, 0.5f, true);
        // The panel is opaque, so the background set for each edit is actually painted around the
        // check box.
        this.editorComponent.setOpaque(true);

    }

    /**
     * Return the editor component for the cell being edited.
     * 
     * @param table
     *            Table in which the cell is being edited.
     * @param value
     *            Value to adjust.
     * @param isSelected
     *            True if the cell is selected.
     * @param row
     *            Row of the edited cell.
     * @param column
     *            Column of the edited cell.
     * @return The editor component.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // Set the component colors.
        this.editorComponent.setBackground(table.getSelectionBackground());
        // The editor is painted in the table's selection colors, matching a selected row.
        this.editorComponent.setForeground(table.getSelectionForeground());

        // Ignore selections.
        this.ignoreEvents = true;
        // The cell value must be a non-null Boolean: null fails on unboxing, and other types fail
        // the cast. Events raised while the value is loaded are ignored, so only a user click ends
        // the edit.
        this.checkBox.setSelected((Boolean) value);
        this.ignoreEvents = false;

        return this.editorComponent;

    }

    /**
     * Return the value contained in the cell being edited.
     * 
     * @return The check box state.
     */
    @Override
    public Object getCellEditorValue() {
        return this.checkBox.isSelected();
    }

    /**
     * An action was performed in the editor.
     * 
     * @param e
     *            An action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Ignore events if asked to do so.
        if (this.ignoreEvents == true) {
            // Events raised while a value is loaded are dropped here. Any other click ends editing
            // at once, so the table gets the new state without waiting for focus to move.
            return;
        }

        // Stop editing so that the registered listeners can work with the updated
        // contents.
        fireEditingStopped();

    }

}
