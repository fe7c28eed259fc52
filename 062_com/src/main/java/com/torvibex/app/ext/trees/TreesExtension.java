package com.torvibex.app.ext.trees;

import com.torvibex.app.ext.trees.control.ControlPanel;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.toolx.license.LicenseRequest;

import java.io.File;
import java.util.Properties;

/**
 * Trees extension, it works as a plugin for the TorviBex application
 */
public final class TreesExtension extends AbstractExtension {

    /**
     * The main TorviBex application
     */
    private Application application;

    /**
     * The extension name
     */
    private String extensionName;

    /**
     * The extension directory
     */
    private String extensionDirectory;

    /**
     * The properties of the extension
     */
    private DataKey dataKey;

    /**
     * The found license
     */
    private LicenseRequest license;

    /**
     * The control panel of the 'trees' extension
     */
    private ControlPanel controlPanel;

    /**
     * The sidebar area of the TorviBex interface
     */
    private SideBarArea sidebarArea;

    /**
     * The plugin panel of the 'trees' extension
     */
    private PluginPanel pluginPanel;

    /**
     * Indicates the name of the extension.
     *
     * @return the extension name
     */
    public final String getExtensionName() {
        return extensionName;
    }

    /**
     * Indicates the directory of the extension.
     *
     * @return the extension directory
     */
    public final File getExtensionDirectory() {
        // This builds a new File on every call from the path given to createExtension. Before that
        // call the path is null, and the File constructor throws NullPointerException.
        return new File(extensionDirectory);
    }

    /**
     * Registration of managers and controllers of the extension in the
     * workspace.
     */
    public final void saveToWorkspace(String s, DataKey dataKey) {
    }

    /**
     * Reloading managers and controls of the extension from the
     * workspace.
     */
    public final void loadFromWorkspace(String s, DataKey dataKey) {
    }

    /**
     * References to important elements of the extension.
     */
    public final Object getComponent(String s) {
        return null;
    }

    /**
     * Launch wizards to guide users in using the extension.
     */
    public final void activateWizard(String s) {
    }

    /**
     * Launch an action controllable by an automated process.
     *
     * @param s       the type of action to be taken
     * @param objects the list of options that can be applied to the action
     */
    public final Object doAction(String s, Object... objects) throws Exception {
        return null;
    }

    /**
     * Initialize the extension.
     * This is done to trigger the extension needs.
     *
     * @param application the main application instance
     * @param service the service
     * @param extensionName the name of the extension
     * @param extensionDirectory the directory of the extension
     * @param i an integer value passed by the application
     * @param dataKey the structured property for the 'trees' extension
     * @param properties the basic property object of this extension
     */
    public final void createExtension(Application application, I_Service service, String extensionName, String extensionDirectory, int i, DataKey dataKey, Properties properties) throws Exception {
        // SET THE VARIABLES
        this.application = application;
        // These fields must be set before openExtension runs, because getWorkspace and getDesktop
        // both go through the stored application.
        this.extensionName = extensionName;
        this.extensionDirectory = extensionDirectory;
        this.dataKey = dataKey;

        Message.print("TreesExtension","The properties of the 'trees' extension are : ");
        // The properties object may be null. It is printed only when present.
        if (dataKey != null) {
            dataKey.print();
        }

        // GET THE LICENSE FOR THIS EXTENSION
        this.license = DetectorManager.getSemiAutomatedLicenseRequest();

        // The license found here gates openExtension and closeExtension. Without a license, no
        // control panel is created and none is closed.
        if (this.license != null) {
            Message.print("TreesExtension","Found the license of the 'trees' extension");
        }
    }

    /**
     * Activation of the extension within the application.
     * An extension may have its menu items.
     * An extension may be the source of access to a group of processes or systems.
     */
    public final void openExtension() throws Exception {
        // Order matters here. The control panel must exist before its component is wrapped in the
        // plugin panel, and only then is the plugin panel added to the sidebar.
        if (this.license != null) {
            // Create a new control panel
            this.controlPanel = new ControlPanel(this);

            // GET THE SIDEBAR AREA OF THE WORKSPACE
            this.sidebarArea = this.getWorkspace().getSidebarArea();

            // CREATE A NEW PLUGIN PANEL
            this.pluginPanel = new PluginPanel(this, this.controlPanel.getComponent()).setLabel(ControlPanel.TREES_NAME);

            // ADD THE PLUGIN PANEL TO THE SIDEBAR AREA
            this.sidebarArea.addPanel(this.pluginPanel);
        }
    }

    /**
     * Start disabling the extension in the application.
     * And therefore before its destruction and in prevision of it may be reactivated.
     */
    public final void closeExtension() throws Exception {
        // Only the control panel is closed here. The plugin panel and sidebar references are kept.
        if (this.license != null) {
            if (this.controlPanel != null) {
                this.controlPanel.close();
            }
        }
    }

    /**
     * Returns the instance of the application.
     *
     * @return the application
     */
    public final Application getApplication() {
        return application;
    }

    /**
     * Returns the current TorviBex workspace frame (sidebar, views, etc..).
     *
     * @return the workspace
     */
    public final Workspace getWorkspace() {
        // This relies on createExtension having stored the application. Before that call it throws
        // NullPointerException.
        return getApplication().getWorkspace();
    }

    /**
     * The <ins><code>UIFDesktop</code></ins> is responsible to display panels
     * and dialog boxes on for main panel of TorviBex.
     *
     * @return the desktop
     */
    public final UIFDesktop getDesktop() {
        return getApplication().getDesktop();
    }

    /**
     * Get the properties of the 'trees' extension
     * @return  the <ins><code>DataKey</code></ins>
     */
    public final DataKey getProperties() {
        // Returns null when createExtension received no properties.
        return this.dataKey;
    }
}
