/*
 * Table cell editor that edits attribute values in a plain text field from OrbitComponents, and
 * keeps a reference to the owning classification panel.
 */
package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.DefaultCellEditor;

final class AttributeValueCellEditor extends DefaultCellEditor {

    private ClassificationUsePanel classificationPanel;

    AttributeValueCellEditor(ClassificationUsePanel classificationPanel) {
        super(OrbitComponents.createTextField());
        this.classificationPanel = classificationPanel;
    }

}
