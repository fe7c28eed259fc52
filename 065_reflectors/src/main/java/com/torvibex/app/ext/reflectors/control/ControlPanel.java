/*
 * Holds a BorderLayout panel with the REFLECTORS_NAME label along its top for the reflectors
 * extension. close logs a message naming the extension and removes every child from the panel.
 */
package com.torvibex.app.ext.reflectors.control;

import com.torvibex.app.ext.reflectors.ReflectorsExtension;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The side bar panel of the reflectors extension.
 */
public final class ControlPanel {

    /**
     * Name of the panel.
     */
    public static final String REFLECTORS_NAME = "Reflectors Analysis";

    /**
     * Used here only for its name in the close message.
     */
    private final ReflectorsExtension extension;

    private final JPanel component;

    public ControlPanel(ReflectorsExtension extension) {
        this.extension = extension;
        component = OrbitComponents.createPanel(new BorderLayout());
        component.add(OrbitComponents.createLabel(REFLECTORS_NAME), BorderLayout.NORTH);
    }

    public final JComponent getComponent() {
        return component;
    }

    /**
     * Empties the panel when the extension closes.
     */
    public final void close() {
        Message.print("ControlPanel", "Close the panel of the extension " + extension.getExtensionName());
        // Removes the title label too, so after close the panel is blank.
        component.removeAll();
    }
}
