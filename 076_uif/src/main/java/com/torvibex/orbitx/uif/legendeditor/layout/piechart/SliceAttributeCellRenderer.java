/*
 * Draws each cell of the pie chart slices table: column 0 an attribute name, column 1 a colour
 * swatch and column 2 plain text. Column 0 values are ItemHolders wrapping {attributeSetName,
 * attributeName}, and isAttributeExisting checks them against the manager's current model
 * definition to pick the background. A single component instance is returned for every cell, so
 * each branch resets the text and background it uses. Other column indexes keep whatever the
 * previous cell left.
 */
package com.torvibex.orbitx.uif.legendeditor.layout.piechart;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.style.PieChartStyle;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SliceAttributeCellRenderer extends DefaultTableCellRenderer {
    public static final String MODULE = "SliceAttributeCellRenderer";
    // The slices panel providing the model definition
    private PiechartSlicesPanel panel;
    private Color defaultBackground;
    private String noAttributeText = " " + 
            Settings.getLanguage("datasetproperties.legend.piechart.attribute.noattribute", "-no attribute-") + " ";

    public SliceAttributeCellRenderer(PiechartSlicesPanel panel) {
        this.panel = panel;
        // DefaultTableCellRenderer is not asked for its default setup here, so the selection and
        // focus flags never change how a cell looks.
        this.setOpaque(true); //MUST do this for background to show up.
        // The background is captured once and restored on later cells, because this one instance
        // is reused for every cell.
        defaultBackground = this.getBackground();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // Attributes missing from the model are shown on a red background
        if (column == 0) {
            // A null value keeps this false, so an empty attribute cell also gets the red
            // background.
            boolean isExisting = false;
            if (value == null) {
                this.setText(noAttributeText);
            } else {
                ItemHolder itemHolder = (ItemHolder) value;
                Object[] objs = (Object[]) itemHolder.getObject();
                String attributeSetName = (String) objs[0];
                String attributeName = (String) objs[1];
                ModelDefinition modelDefinition = panel.getManager().getModelDefinition();
                isExisting = isAttributeExisting(attributeSetName, attributeName);
                // The display name is always shown, even when the attribute is missing and the
                // cell is marked red.
                this.setText(PieChartStyle.getUserAttributeName(modelDefinition, attributeSetName, attributeName));
            }
            if (isExisting) {
                setBackground(defaultBackground);
            } else {
                setBackground(Color.red.brighter());
            }
        } else if (column == 1) {
            setText("");
            // With a null colour the previous cell's background is kept.
            if (value != null) {
                this.setBackground((Color) value);
            }
        } else if (column == 2) {
            this.setText( (String) value);
            setBackground(defaultBackground);
        }
        return this;
    }


    /**
     * Returns true only when the model definition, the attribute set and the attribute are all
     * found; a missing model definition makes every attribute count as missing.
     */
    private boolean isAttributeExisting(String attributeSetName, String attributeName) {
        ModelDefinition modelDefinition = panel.getManager().getModelDefinition();
        if (modelDefinition == null) return false;
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet(attributeSetName);
        if (attributeSetDefinition == null) return false;
        AttributeDefinition attributeDefinition = attributeSetDefinition.find(attributeName);
        if (attributeDefinition == null) return false;
        return true;
    }
}
