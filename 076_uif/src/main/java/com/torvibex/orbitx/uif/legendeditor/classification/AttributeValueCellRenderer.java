/*
 * Renders attribute values in a classification table as text, showing a null value as "<NULL>" so
 * it stands apart from an empty string.
 */
package com.torvibex.orbitx.uif.legendeditor.classification;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class AttributeValueCellRenderer extends DefaultTableCellRenderer {

    private ClassificationUsePanel classificationPanel;

    AttributeValueCellRenderer(ClassificationUsePanel classificationPanel) {
        this.classificationPanel = classificationPanel;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The superclass call sets the colors and border for the selection and focus state, and
        // only the text is replaced afterwards. String concatenation lets any value type render
        // through toString.
        if (value==null) {
            value = "<NULL>";
        }
        setText(value +"");
        return this;
    }

}
