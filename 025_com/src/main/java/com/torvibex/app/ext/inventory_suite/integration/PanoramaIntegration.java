/*
 * Adds a snapshot button to the control panel of every panorama viewer found among the
 * application's panorama extensions, and keeps the buttons in step with the client's current
 * object. open installs at most one button per viewer and remembers it in the buttons map. close
 * removes every button and empties the map, so open can be called again afterwards. updateState,
 * also reached through setObjectChanged, shows and enables the buttons. A click reaches
 * actionPerformed, which finds the viewer whose panorama is showing, asks the client to store
 * snapshots from it and then opens the photos tab.
 */
package com.torvibex.app.ext.inventory_suite.integration;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Integration with the panorama viewers of the mapping extensions: an "Add Snapshot" button in
 * the control panel of each viewer, shown while the client has a current object.
 */
public class PanoramaIntegration implements ToolAction.Listener {
    private InventorySuiteClient client;
    private ToolAction snapshotAction;
    /** The snapshot button added to the control panel of each panorama viewer */
    private Map<IPanoramaViewer, JButton> buttons = new HashMap<IPanoramaViewer, JButton>();

    public PanoramaIntegration(InventorySuiteClient client) {
        this.client = client;
        // The instance is the action's listener, so every button made from snapshotAction reports
        // its clicks to actionPerformed below.
        this.snapshotAction = ToolActionFactory.create("", "inventarisatie_suite.panorama.button.snapshot",
                "Add Snapshot", "", this);
    }

    public void open() {
        for (IPanoramaExtension extension : PanoramaExtensionUtils.getPanoramaExtensions(client.getApplication())) {
            IPanoramaViewer viewer = extension.getPanoramaViewer();
            // Viewers without a control panel get no button, and a viewer already in the map is
            // skipped, so repeated open calls add no duplicate buttons.
            if (viewer == null || viewer.getControlPanel() == null || buttons.containsKey(viewer))
                continue;
            Message.print("PanoramaIntegration", "Open panorama integration with '" + extension.getExtensionName() + "'");
            JButton button = this.snapshotAction.createButton(true, false, true);
            viewer.getControlPanel().add(button);
            buttons.put(viewer, button);
        }
        // Runs after the loop so newly added buttons take the visibility and enabled state of the
        // current object at once.
        updateState();
    }

    public void close() {
        for (Map.Entry<IPanoramaViewer, JButton> entry : buttons.entrySet()) {
            entry.getKey().getControlPanel().remove(entry.getValue());
        }
        buttons.clear();
    }

    /**
     * The panorama viewer whose tab is showing, or null when no panorama tab is showing.
     */
    public IPanoramaViewer checkPanoramaTabVisibility() {
        for (IPanoramaExtension extension : PanoramaExtensionUtils.getPanoramaExtensions(client.getApplication())) {
            IPanoramaViewer viewer = extension.getPanoramaViewer();
            if (viewer == null)
                continue;
            PluginPanel tab = viewer.getPanoramaTab();
            // A viewer without its own tab is judged by its control panel instead; a value that is
            // not an AWT Component counts as not showing.
            Object component = (tab != null) ? tab.getComponent() : viewer.getControlPanel();
            if (component instanceof Component && ((Component) component).isShowing())
                return viewer;
        }
        return null;
    }

    /**
     * The snapshot buttons show only while the client has a current object, and are disabled
     * during a fast inventory.
     */
    public void updateState() {
        boolean hasObject = this.client.getObjId() != null;
        for (JButton button : buttons.values()) {
            button.setVisible(hasObject);
            button.setEnabled(hasObject && !this.client.getFastInventory());
            // Revalidating the parent lets the control panel lay out again after the button
            // appears or disappears; a button with no parent is skipped.
            if (button.getParent() != null) {
                ((JPanel) button.getParent()).revalidate();
            }
        }
    }

    public void setObjectChanged() {
        updateState();
    }

    @Override
    public void actionPerformed(ToolAction toolAction) {
        if (toolAction == snapshotAction) {
            // Null when no panorama is showing; it is passed on to the client unchanged.
            IPanoramaViewer viewer = checkPanoramaTabVisibility();
            // A reset run keeps the earlier snapshots of the object and adds new ones
            this.client.addPanoramaSnapshots(viewer, false, false, true);
            this.client.openPhotosTab();
        }
    }
}
