/*
 * Plugs a stereo SoftCopy control panel into the application's sidebar and preferences, and ties
 * it to the panorama viewer's current project. createExtension only records its arguments, and
 * openExtension builds the ControlPanel and looks up the panorama viewer registered as "uas". Only
 * when that viewer exists and a debug setting is true does it add the sidebar panel, register
 * itself as a project listener and add a preferences page. Project switches from that viewer are
 * passed to the control panel through setRun, and getDEM walks from the viewer's project data type
 * to its DEM for the panel's Start action. openExtension must run before closeExtension or
 * isThisPanelVisibleInSidebar, since both dereference controlPanel.
 */
package com.torvibex.app.ext.softcopy;

import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.softcopy.control.ControlPanel;
import com.torvibex.app.ext.softcopy.control.SoftCopyPreferencesPanel;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.dem.datatype.DEM;
import com.torvibex.orbitx.dem.datatype.DEMDataType;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.util.Properties;

/**
 * SoftCopy extension adding a stereo control panel to the sidebar.
 *
 */
public final class SoftCopyExtension extends AbstractExtension implements IProjectListener {

    /**
     * Application object
     */
    private Application application;
    /**
     * Property for the extension name.
     */
    private String extensionName;
    /**
     * Property for the extension kind.
     */
    private String kind;
    /**
     * Property for all extension properties.
     */
    private DataKey properties;
    /**
     * The control panel (integrated into sidebar).
     */
    private ControlPanel controlPanel;
    /**
     * The sidebar.
     */
    private SideBarArea sideBarArea;
    /**
     * The sidebar plugin panel representing the controlPanel.
     */
    private PluginPanel pluginPanel;
    /**
     * The preferences panel
     */
    private SoftCopyPreferencesPanel preferencesPanel;
    /**
     * The sidebar plugin panel for the preferences.
     */
    private PluginPanel preferencesPluginPanel;
    /**
     * The panoramaViewer where the objects are drawn
     */
    private IPanoramaViewer panoramaViewer;

    // Init and Delete Extension
    @Override
    public void createExtension(final Application application, final I_Service service, final String name,
            final String kind, final int userLevel, final DataKey properties, final Properties settings) throws Exception {

        // Only stores what later methods read; no UI is built until openExtension, and service,
        // userLevel and settings are not kept.
        this.application = application;
        extensionName = name;
        this.kind = kind;
        this.properties = properties;
        Message.print("SoftCopyExtension", "The properties of the 'softcopy' extension are : ");
        // Properties may be null, in which case only the heading line is printed.
        if (properties != null) {
            properties.print();
        }
    }

    @Override
    public void openExtension() throws Exception {
        // Created whether or not the debug check below passes, so controlPanel is non-null after
        // openExtension and closeExtension can call close on it unconditionally.
        controlPanel = new ControlPanel(this);    // create panel with buttons
        sideBarArea = getWorkspace().getSidebarArea();   // get the sidebar

        pluginPanel = new PluginPanel(this, controlPanel.getComponent()).setLabel(ControlPanel.SOFTCOPY_NAME);
        // The viewer is looked up by the key "uas"; a null result turns off the sidebar panel, the
        // project listener and the DEM lookup.
        panoramaViewer = PanoramaExtensionUtils.getPanoramaViewer(application, "uas");

        // Both conditions must hold: a viewer must exist and the debug setting must read as true,
        // with false as the fallback given here, so by default nothing is added to the sidebar.
        boolean debug = panoramaViewer != null && Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN2, "false"), false);
        if (debug) {
            sideBarArea.addPanel(pluginPanel);  // add it to the mapping sidebar
            // Registering here is what makes changedProject receive project switches from this
            // viewer.
            panoramaViewer.addProjectListener(this);

            preferencesPanel = new SoftCopyPreferencesPanel(this);
            preferencesPluginPanel = new PluginPanel(this, preferencesPanel.getComponent())
                    .setShortLabel(ControlPanel.SOFTCOPY_LABEL)
                    .setLabel(ControlPanel.SOFTCOPY_NAME)
                    .setIcon(Resources.getImageIcon(Settings.getLanguage(
                            "softcopy.preferences.icon", "prefs_software_update.png")));
            // The internal name "softcopy" is the key ControlPanel passes to openPreferenceItem to
            // open this page.
            preferencesPluginPanel.setInternName("softcopy");
            getWorkspace().getPreferencePanel().addPanel(preferencesPluginPanel);
        }
    }

    @Override
    public void closeExtension() throws Exception {
        // panel
        controlPanel.close();
        // The viewer is null when the lookup in openExtension found none.
        if (panoramaViewer != null) {
            panoramaViewer.removeProjectListener(this);
        }
    }

    public Object getComponent(String name) {
        return null;
    }

    public void activateWizard(String name) {
    }

    public Object doAction(String action, Object... parameters) throws Exception {
        return null;
    }

    @Override
    public String getExtensionName() {
        return extensionName;
    }

    @Override
    public void saveToWorkspace(String name, DataKey dataKey) {
    }

    @Override
    public void loadFromWorkspace(String name, DataKey dataKey) {
    }

    /**
     * Get the application.
     *
     * @return
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Get the workspace.
     *
     * @return
     */
    public Workspace getWorkspace() {
        return getApplication().getWorkspace();
    }

    /**
     * Get the desktop.
     *
     * @return
     */
    public UIFDesktop getDesktop() {
        return getApplication().getDesktop();
    }

    /**
     * Return the properties.
     *
     * @return properties
     */
    public DataKey getProperties() {
        return properties;
    }

    /**
     * Uses Swing's isShowing, so this is false while the panel is not actually on screen, for
     * example when it was never added to the sidebar.
     */
    public boolean isThisPanelVisibleInSidebar() {
        return controlPanel.getComponent().isShowing();
    }

    @Override
    public void changedProject(IPanoramaViewer panoramaViewer) {
        // The identity check ignores events from any other viewer; only the one captured in
        // openExtension drives setRun.
        if (this.panoramaViewer == panoramaViewer) {
            controlPanel.setRun(this.panoramaViewer.getProject());
        }
    }

    /**
     * Returns null at the first missing link (no viewer, no project data type, or no DTM data
     * type); otherwise the DEM of the project's DTM data type. ControlPanel passes this
     * possibly-null value to the manager's createObjects.
     */
    public DEM getDEM() {
        if (panoramaViewer != null) {
            MoMaDataType dtGlobalz = panoramaViewer.getProjectDataType();
            if (dtGlobalz == null) {
                return null;
            }
            DEMDataType dtDEM = dtGlobalz.getDtmDataType();             // get the data type dtm from the project data type
            if (dtDEM == null) {
                return null;
            }
            return dtDEM.getDEM();
        } else {
            return null;
        }
    }
    
   
}
