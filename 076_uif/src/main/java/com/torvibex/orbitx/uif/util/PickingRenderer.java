/*
 * Shows list entries that are themselves Swing components by returning that component directly,
 * recoloured to match the list's selection state, while any other value falls back to the default
 * label rendering.
 */
package com.torvibex.orbitx.uif.util;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A renderer for displaying Components on the JList for the popUp menu.
 */
class PickingRenderer extends DefaultListCellRenderer {

    public PickingRenderer() {
        setOpaque(true);
    }

    @Override
    public Component
            getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        if (value instanceof Component) {
            Component component = (Component) value;
            // Buttons lose their border and are left-aligned so they line up like plain list rows.
            if (value instanceof AbstractButton) {
                ((AbstractButton)value).setBorder(new EmptyBorder(0, 0, 0, 0));
                ((AbstractButton)value).setHorizontalAlignment(SwingConstants.LEFT);
            }
            // Both branches reset colours on every call, since the same component is painted again
            // later and would otherwise keep stale selection colours.
            if (isSelected) {
                component.setBackground(list.getSelectionBackground());
                component.setForeground(list.getSelectionForeground());
            } else {
                component.setBackground(list.getBackground());
                component.setForeground(list.getForeground());
            }
            return component;
        } else {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
}
