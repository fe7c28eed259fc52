package com.torvibex.orbitx.uif.resourcebrowser.node.server;

import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.Components;

import java.awt.Component;
import java.util.Properties;

/**
 * Server Login dialog.
 */
public class ServerLoginDialog
{
    // The dialog.
    private static ComponentWindow window;

    // The content.
    private static ServerLoginPanel panel;

    /**
     * Do not create.
     */
    private ServerLoginDialog()
    {
    }

    /**
     * Edit the server login properties.
     * @param component The component.
     * @param title The title.
     * @param properties The properties to show and to update.
     * @param edited If true, the fields can be edited.
     * @return true if canceled, false otherwise.
     */
    public static boolean edit(Component component, String title, Properties properties, boolean edited)
    {
        // The panel and window are built once and reused for every call; the parent and title of
        // the first call build the window, later calls only retitle and recenter it.
        if (panel == null)
            panel = new ServerLoginPanel();
        if (window == null)
            window = new ComponentWindow(component, title, panel, true);

        window.setWindowTitle(title);
        Components.centerOn(component, window.getWindow());
        panel.populateFields(properties, edited);
        // canceled starts as true, so closing the window any way other than OK counts as cancel.
        panel.reset();
        window.getWindow().setVisible(true);
        if (panel.isCanceled())
            return true;
        else
        {
            // Properties are written back only on OK; on cancel the caller's object is left
            // unchanged.
            panel.storeFields(properties);
            return false;
        }
    }
}
