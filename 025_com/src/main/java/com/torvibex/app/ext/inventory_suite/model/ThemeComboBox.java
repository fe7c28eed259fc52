/*
 * Wraps a combo box and registers a keyboard tool action with the client, with this object as the
 * action's listener. When that action fires, the combo box is on screen and it has at least one
 * item, the box takes focus and opens its drop-down list.
 */
package com.torvibex.app.ext.inventory_suite.model;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComboBox;

/**
 * Combobox for selecting a specific theme
 */
public final class ThemeComboBox implements ToolAction.Listener {

    private InventorySuiteClient client;
    private JComboBox comboBox;
    private ToolAction sac;

    public ThemeComboBox(final InventorySuiteClient client) {
        this.client = client;
        comboBox = OrbitComponents.createComboBox();
        // The action's listener is this object, and registering the action with the keyboard
        // manager lets a key trigger actionPerformed.
        sac = ToolActionFactory.create("", "inventarisatie_suite.fast.inventory.combobox.action",
                "Show drop down list", "", this);
        this.client.addActionToKeyboardManager(sac);
    }

    public final JComboBox getComboBox() {
        return comboBox;
    }

    @Override
    public final void actionPerformed(ToolAction action) {
        // Reacts only to the action created in the constructor. The request is ignored while the
        // combo box is hidden or empty.
        if (action == sac) {

            if (comboBox.isShowing()) {
                if (comboBox.getItemCount() > 0) {
                    Message.print("ThemeComboBox", "Show popup combobox with themes");

                    comboBox.requestFocus();
                    comboBox.showPopup();
                }
            }
        }
    }
}
