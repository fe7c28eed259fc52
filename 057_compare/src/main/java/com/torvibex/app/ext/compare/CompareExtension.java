package com.torvibex.app.ext.compare;

import com.torvibex.app.ext.compare.control.ControlCenter;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;

import java.util.Properties;

import javax.swing.JPanel;

/**
 * Extension to allow generation and corrections instruments.
 */
public final class CompareExtension extends AbstractExtension implements SideBarAreaListener, ToolAction.Listener {

    /**
     * The current application.
     */
    private Application application;

    /**
     * Name of the extension.
     */
    private String name;

    /**
     * Description of the extension.
     */
    private String description;

    /**
     * Action to show the compare panel.
     */
    private ToolAction openAction;

    /**
     * The control center.
     */
    private ControlCenter controlCenter;

    /**
     * The panel used to open or hide the plugin panel.
     */
    private PluginPanel pluginPanel;

    ///////////////////////////////
    // -- ABSTRACT METHODS --
    ///////////////////////////////

    @Override
    public final String getExtensionName() {
        // Fixed name, independent of the name passed to createExtension.
        return "CompareExtension";
    }

    @Override
    public final void saveToWorkspace(final String s, final DataKey dataKey) {
        // Nothing to do. No configuration.
    }

    @Override
    public final void loadFromWorkspace(final String s, final DataKey dataKey) {
        // Nothing to do. No configuration.
    }

    @Override
    public final Object getComponent(final String s) {
        // No component is provided for any key.
        return null;
    }

    @Override
    public final void activateWizard(final String s) {
        // Nothing to do. No configuration.
    }

    @Override
    public final Object doAction(final String s, final Object... objects) throws Exception {
        // Nothing to do. No action.
        return null;
    }

    /**
     * The service, powerUser, data key and properties are not kept.
     */
    @Override
    public final void createExtension(final Application application,
                                      final I_Service service,
                                      final String name, final String description, final int powerUser,
                                      final DataKey dataKey, final Properties properties) throws Exception {
        this.application = application;
        this.name = name;
        this.description = description;
        // Create the trigger
        openAction = ToolAction.create("", "ext.compare.open", "Compare", "", this);
        // Create the control center
        controlCenter = new ControlCenter(this);
        // Create a panel to show and hide the plugin panel
        pluginPanel = new PluginPanel(this, controlCenter.getComponent()).copyFromAction(openAction);
        // Import the new plugin panel in the workspace.
        this.application.getWorkspace().getSidebarArea().addPanel(pluginPanel);
        // Listen to side bar area events
        this.application.getWorkspace().getSidebarArea().addListener(this);
    }

    /**
     * Change the view for the corrections.
     */
    public final void changePanels(boolean state) {
        try {
            Message.print("CompareExtension", "Change the panels : " + state);
            JPanel component = controlCenter.getViewPanel();
            application.doAction("CompareExtension", state, component);
            if (state) {
                // With the view active, the sidebar shows no panel; the view panel is handed to
                // the application first.
                application.getWorkspace().getSidebarArea().showPanel(null);
            }
        } catch (Exception ex) {
            // Failures, including from the application action, are only logged, so callers never
            // receive an exception.
            Message.printError("CompareExtension", ex, "Error while change the panels");
        }
    }

    @Override
    public final void openExtension() throws Exception {
        // Nothing to do
    }

    @Override
    public final void closeExtension() throws Exception {
        // Nothing to do
    }

    @Override
    public final void actionPerformed(ToolAction action) {
        // Nothing to do
    }

    ////////////////////////////////////
    // -- PUBLIC/PRIVATE METHODS --
    ////////////////////////////////////

    /**
     * Get the application.
     *
     * @return Orbit geo application.
     */
    public final Application getApplication() {
        return application;
    }

    @Override
    public final void changedVisiblePanel(SideBarArea sideBarArea, PluginPanel pluginPanel, boolean b) {
        // Only visibility changes of this extension's own panel count, compared by identity; shown
        // or hidden alike, the view is switched back.
        if (this.pluginPanel == pluginPanel) {
            changePanels(false);
        }
    }
}
