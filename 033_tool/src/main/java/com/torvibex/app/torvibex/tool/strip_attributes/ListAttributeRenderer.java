/*
 * Renders each StripAttribute in a JList as a checkbox. A single component instance is
 * reconfigured for every cell with the attribute's name, check state and tooltip, then returned.
 * Italics mark attributes that have two or more descriptions.
 */
package com.torvibex.app.torvibex.tool.strip_attributes;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class ListAttributeRenderer extends JCheckBox implements ListCellRenderer {
    @Override
    public final Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      try {
        StripAttribute attribute = (StripAttribute)value;
        setText(attribute.getName());
        if (attribute.multipleDescriptions()) {
          setFont(getFont().deriveFont(Font.ITALIC));
        } else {
          // Resets to a fresh checkbox's font, because the shared instance may still carry the
          // italic font from the previous cell.
          setFont(OrbitComponents.createCheckBox().getFont());
        }
        
        setSelected(attribute.isSelected());
        setOpaque(false);
        setBackground(list.getBackground());
        setForeground(list.getForeground());
        setToolTipText(attribute.getTooltip());
      } catch (Exception exception) {
        Message.printError("ListAttributeRenderer", exception, "Error while rendering attribute list");
      }
      
      // This is returned even after a failure, so that cell then shows whatever state the previous
      // cell left behind.
      return this;
    }

}
