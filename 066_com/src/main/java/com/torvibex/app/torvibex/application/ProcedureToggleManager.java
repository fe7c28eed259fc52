/*
 * Gives TorviBex procedure tool bars and toggle buttons a shared look. Toggles come from the
 * inherited TogglesManager factory and are restyled here, and tool bars come from the platform
 * factory with a translucent gray background. A single lazily created instance is reached through
 * getInstance.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.app.torvibex.util.TogglesManager;
import com.torvibex.orbitx.uif.util.VerticalUI;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * Allows configuring and creating tool bars and toggle buttons for TorviBex
 * procedures.
 */
public class ProcedureToggleManager extends TogglesManager {

    private static ProcedureToggleManager instance;

    public static ProcedureToggleManager getInstance() {
        synchronized (ProcedureToggleManager.class) {
            if (instance == null) {
                instance = new ProcedureToggleManager();
            }
        }
        return instance;
    }

    @Override
    public JToggleButton createToggle(String id) {
        // The id is passed on as the orientation, so only the ids "horizontal" and "vertical"
        // change more than the white foreground.
        JToggleButton button = super.createToggle(id);
        applyProceduresStyle(button, id);
        return button;
    }

    public static void applyProceduresStyle(AbstractButton button, String orientation) {
        button.setForeground(Color.WHITE);
        // Any other orientation string keeps the default UI, border and focusability, and a null
        // orientation throws NullPointerException from equals.
        if (orientation.equals("horizontal")) {
            button.setFocusable(false);
        }
        if (orientation.equals("vertical")) {
            button.setUI(new VerticalUI(270));
            button.setBorder(new EmptyBorder(0, 0, 0, 0));
            button.setFocusable(false);
        }
    }

    public static OToolBar createToolbar() {
        OToolBar bar = OrbitComponents.createToolBar(4);
        bar.setOpaque(true);
        bar.setContentAreaFilled(false);
        // Alpha 178 of 255 makes the gray about 70 percent opaque.
        bar.setBackground(new Color(100, 100, 100, 178));
        return bar;
    }
}
