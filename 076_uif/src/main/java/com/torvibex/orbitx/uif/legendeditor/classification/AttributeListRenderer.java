/*
 * Renders each entry of the attribute selection combo box. An attribute is drawn in bold when the
 * owning panel's legend model has a node for it whose use is anything other than NotUsed, and in
 * plain type otherwise. The model is read through AttributeNodePanel.getModel on every paint, so a
 * change of use shows as soon as the list repaints.
 */
package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.legend.model.AttributeNode;
import com.torvibex.orbit.core.legend.model.LegendModel;
import com.torvibex.orbit.core.legend.model.NotUsed;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.tool.layout.ItemHolder;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

final class AttributeListRenderer extends DefaultListCellRenderer  {

    private Font plainFont;
    private Font boldFont;
    /**
     * Source of the legend model. It can return null before a usable legend is loaded, and then
     * every attribute renders plain.
     */
    private AttributeNodePanel editorPanel;

    AttributeListRenderer(AttributeNodePanel editorPanel) {
        plainFont = new Font(null, Font.PLAIN, 12);
        boldFont = new Font(null, Font.BOLD, 12);
        this.editorPanel = editorPanel;
    }

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                            boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ItemHolder holder = (ItemHolder) value;
        // Entries without an object keep the text and colors set by the superclass call and get no
        // font choice.
        if (holder.getObject()==null) {
            return this;
        }
        AttributeSetDefinition aSet = AttributeSelectionBox.getAttributeSet(holder);
        AttributeDefinition attribute = AttributeSelectionBox.getAttribute(holder);
        // Entries that do not resolve to both an attribute set and an attribute keep whatever font
        // the superclass left.
        if (aSet!=null && attribute!=null) {
            LegendModel model = editorPanel.getModel();
            boolean isUsed = false;
            if (model!=null) {
                AttributeNode node = model.findAttribute(aSet.getName(), attribute.getName());
                if (node!=null && !(node.getAttributeUse() instanceof NotUsed)) {
                    isUsed = true;
                }
            }
            if (isUsed) {
                label.setFont(boldFont);
            } else {
                label.setFont(plainFont);
            }
        }
        // Only the selected row paints its background, so unselected rows show the list behind
        // them.
        label.setOpaque(isSelected);
        return label;
    }

}
