package com.torvibex.orbitx.uif.legendeditor.layout.piechart;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.chooser.ColorChooser;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class SliceAttributeCellEditor extends AbstractCellEditor implements AttributeSelectionBox.Listener, TableCellEditor {
    /**
     * Records which editor was last handed out, so getCellEditorValue knows whether to read the
     * combo box or the text field.
     */
    private int editorKind;
    private final int ATTRIBUTE_EDITOR = 10;
    private final int TEXT_EDITOR = 20;

    private AttributeSelectionBox attributeBox;
    private JComponent parentComponent;
    private JTextField textField;

    public SliceAttributeCellEditor(JComponent parentComponent, PiechartPanel filter) {
        this.parentComponent = parentComponent;
        attributeBox = new AttributeSelectionBox(this);
        attributeBox.setFilter(filter);
        textField = OrbitComponents.createTextField();
    }

    public void setModel(I_DataSet dataSet, ModelDefinition modelDefinition) {
        attributeBox.setModel(dataSet, modelDefinition);
    }

    // This method is called when a cell value is edited by the user.
    @Override
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column
    ) {
        // 'value' is the current value at position row,column
        // of the JTable.
        // Set up the editor GUI.
        if (column == 0) {
            editorKind = ATTRIBUTE_EDITOR;
            attributeBox.clearSelection();
            if (value != null) {
                // Column 0 values are ItemHolders wrapping {attributeSetName, attributeName}. A
                // null set name means no attribute is assigned, so the box stays on "no
                // attribute".
                ItemHolder itemHolder = (ItemHolder) value;
                Object[] objs = (Object[]) itemHolder.getObject();
                if (objs[0] != null) {
                    attributeBox.selectAttribute((String) objs[0], (String) objs[1]);
                }
            }
            // Editing ends as soon as an attribute is picked, because attributeSelected fires
            // editingStopped.
            return attributeBox.getComboBox();
        } else if (column == 1) {
            // Colors are edited through a chooser instead of an in-cell editor. The result is
            // written straight into the table, and cancelling writes back the old color.
            Color color = ColorChooser.chooseColor(parentComponent, (Color) value);
            if (color == null) {
                table.setValueAt((Color) value, row, column);
            } else {
                table.setValueAt(color, row, column);
            }
            // No editor component is returned for the color column.
            return null;
        } else if (column == 2) {
            editorKind = TEXT_EDITOR;
            textField.setText((String) value);
            return textField;
        } else {
            return null;
        }
    }

    // Returns the new value to be put in the table.
    @Override
    public Object getCellEditorValue() {
        switch (editorKind) {
            case ATTRIBUTE_EDITOR:
                // The table model reads the attribute set and the attribute, both null for "no
                // attribute".
                return new ItemHolder(new Object[]{attributeBox.getAttributeSetDefinition(), attributeBox.getAttributeDefinition()},
                                      attributeBox.getAttributeItem().getTitle());
            case TEXT_EDITOR:
                return textField.getText();
            // This is the value before any attribute or text editor has been handed out.
            default:
                return null;
        }
    }

    /**
     * Invoked whenever an attribute is selected
     */
    @Override
    public void attributeSelected(AttributeSelectionBox source,
                                  I_DataSet dataSet,
                                  ModelDefinition modelDefinition,
                                  AttributeSetDefinition attributeSetDefinition,
                                  AttributeDefinition attributeDefinition) {
        // Tell the table that the user has selected a value.
        fireEditingStopped();
    }
}
