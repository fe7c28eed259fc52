package com.torvibex.app.torvibex.tool.util;

import java.awt.Container;

import javax.swing.JPanel;

public class Gim {

    /**
     * Enable or disable all components of a container, descending into nested panels.
     * @param container Container whose components are updated.
     * @param enabled New enabled state.
     */
    public static void setEnabled(Container container, boolean enabled) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Container component = (Container) container.getComponent(i);
            if (component instanceof JPanel) {
                setEnabled(component, enabled);
            } else {
                component.setEnabled(enabled);
            }
        }
    }

}
