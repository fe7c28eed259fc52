/*
 * Adds a shape creator to the host application and connects its parts. createExtension stores the
 * application, name and version and runs the ShapeParameters directory check; openExtension then
 * builds the ShapeManager and ControlPanel and puts the control panel in the workspace sidebar. A
 * preferences panel is built and registered only when a boolean debug setting is on, so
 * preferencesPanel can stay null. Workspace save and load, components, wizards and actions do
 * nothing here. getShapeLocations and refreshShapeLocations pass through to the ShapeManager, so
 * they work only after openExtension has run.
 */
package com.torvibex.app.ext.shapecreator;

import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.shapecreator.control.ControlPanel;
import com.torvibex.app.ext.shapecreator.control.ShapeCreatorPreferencesPanel;
import com.torvibex.app.ext.shapecreator.manager.ShapeManager;
import com.torvibex.app.ext.shapecreator.model.ShapeLocation;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;

/**
 * Shape Creator extension main class.
 */
public final class ShapeCreatorExtension extends AbstractExtension {

    private Application application;
    private String extensionName;
    private String version;

    private ShapeManager shapeManager;
    private ControlPanel controlPanel;
    private ShapeCreatorPreferencesPanel preferencesPanel;
    private PluginPanel preferencesPluginPanel;

    @Override
    public final String getExtensionName() {
        return extensionName;
    }


    @Override
    public final void saveToWorkspace(String pathname, DataKey dataKey) {
    }


    @Override
    public final void loadFromWorkspace(String pathname, DataKey dataKey) {
    }


    @Override
    public final Object getComponent(String name) {
        return null;
    }


    @Override
    public final void activateWizard(String wizardName) {
    }


    @Override
    public final Object doAction(String name, Object... arguments) throws Exception {
        return null;
    }


    @Override
    public final void createExtension(Application application,
                                      I_Service service,
                                      String extensionName, String version,
                                      int userLevel,
                                      DataKey dataKey,
                                      Properties properties) throws Exception {
        this.application = application;
        this.extensionName = extensionName;
        this.version = version;

        // This check runs at creation time, before openExtension builds the ShapeManager that
        // lists the shape locations.
        ShapeParameters.checkShapesDirectories();
    }


    @Override
    public final void openExtension() throws Exception {
        // shapeManager must be set before the preferences panel is built, because that panel's
        // constructor calls getShapeLocations, which uses this manager.
        shapeManager = new ShapeManager(this);
        controlPanel = new ControlPanel(this);

        // add control panel to plugin area

        SideBarArea sb = application.getWorkspace().getSidebarArea();
        sb.addPanel(new PluginPanel(this, controlPanel.getComponent())
                .setLabel(ControlPanel.SHAPE_CREATOR_NAME));

        // A missing setting reads as "false", so the preferences panel exists only when the
        // setting is turned on.
        boolean debug = Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN, "false"), false);
        if (debug) {

            // add preferences panel

            preferencesPanel = new ShapeCreatorPreferencesPanel(this);

            preferencesPluginPanel = new PluginPanel(this, preferencesPanel.getComponent())
                    .setShortLabel(ControlPanel.SHAPE_CREATOR_LABEL)
                    .setLabel(ControlPanel.SHAPE_CREATOR_NAME)
                    .setIcon(Resources.getImageIcon(Settings.getLanguage("shape_creator.preferences.icon", "prefs_shape_creator.gif")));
            // The preferences panel goes into the workspace preference area, not into the sidebar
            // used by the control panel.
            getWorkspace().getPreferencePanel().addPanel(preferencesPluginPanel);
        }

    }


    @Override
    public final void closeExtension() throws Exception {
    }

    // open/close extension end


    @Override
    public final Application getApplication() {
        return application;
    }


    @Override
    public final UIFDesktop getDesktop() {
        return application.getDesktop();
    }


    @Override
    public final Workspace getWorkspace() {
        return application.getWorkspace();
    }


    public final ArrayList<ShapeLocation> getShapeLocations() {
        // Works only after openExtension, since shapeManager is null until then.
        return shapeManager.getList();
    }


    /**
     * The manager reloads first, and then the control panel is rebuilt, so the panel shows the new
     * list; the preferences panel calls this after saving.
     */
    public final void refreshShapeLocations() {
        shapeManager.refreshShapeLocations();
        controlPanel.setThisPanel();
    }


    public final void clearPreferencePanel() {
        // The null check is needed because the preferences panel is created only when the debug
        // setting is on.
        if (preferencesPanel != null) {
            preferencesPanel.clearPanel();
        }
    }


    /**
     * make all outputs( map view ) visible
     */
    public final void reattachWindows() {

        // reattach map windows

        MappingExtension me = getApplication().findExtension(MappingExtension.class);
        // Map windows are reattached by clicking the mapping extension's own button, so its normal
        // handler runs; this step is skipped if that extension or its button is absent.
        JButton btnReattach = me != null ? me.getReattachButton() : null;
        if (btnReattach != null) {
            btnReattach.doClick();
        }

        Workspace ws = getWorkspace();
        // After the map windows, every tab in the workspace tab area is reattached as well.
        ws.getTabArea().reattachAllTabs();
    }

}
