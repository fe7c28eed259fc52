/*
 * Plugs a volume tool into the host application's extension framework. createExtension stores the
 * application, name, directory and properties the framework passes in and prints those properties;
 * openExtension then builds a ControlPanel around this extension, wraps its component in a
 * PluginPanel and adds that to the workspace sidebar. The getters give the control panel access to
 * that stored state. Workspace save and load, components, wizards, actions and closing do nothing,
 * returning null where a value is expected. createExtension must run before openExtension or any
 * getter that goes through the application.
 */
package com.torvibex.app.ext.volume;

import com.torvibex.app.ext.volume.control.ControlPanel;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;

import java.io.File;
import java.util.Properties;

/**
 * TorviBex Extension.
 */
public final class VolumeExtension extends AbstractExtension {

    // ----------------------------------
    // Attributes related to ALL datatype
    // ----------------------------------

    /**
     * TorviBex application.
     */
    private Application application;

    /**
     * Name of the extension.
     */
    private String extensionName;

    /**
     * Directory of the extension.
     */
    private String extensionDirectory;

    /**
     * General properties of the extension.
     */
    private DataKey dataKey;


    // -------------------------------------
    // Attributes related to OPEN datatype
    // -------------------------------------

    /**
     * Control panel of the extension.
     */

    private ControlPanel controlPanel;

    /**
     * Wraps the control panel's component for the sidebar; set only by openExtension and null
     * until then.
     */
    private PluginPanel pluginPanel;

    // ------------------------------------------
    // Methods related to ALL extension datatype
    // ------------------------------------------

    /**
     * Default constructor.
     */
    public VolumeExtension() {
    }

    @Override
    public final String getExtensionName() {
        return extensionName;
    }

    @Override
    public final void saveToWorkspace(String randomUID, DataKey properties) {
        // No save for this extension
    }

    @Override
    public final void loadFromWorkspace(String randomUID, DataKey properties) {
        // No load for this extension
    }

    @Override
    public final Object getComponent(String type) {
        // Do nothing here.
        return null;
    }

    @Override
    public final void activateWizard(String type) {
        // Do nothing here.
    }

    @Override
    public final Object doAction(String actionID, Object... args) throws Exception {
        // Do nothing here.
        return null;
    }

    /**
     * Keeps only the application, name, directory and properties; service, extensionID and
     * localizationProperties are not stored.
     */
    @Override
    public final void createExtension(Application application, I_Service service, String extensionName,
                                      String extensionDirectory, int extensionID, DataKey properties,
                                      Properties localizationProperties) throws Exception {
        this.application = application;
        this.extensionName = extensionName;
        this.extensionDirectory = extensionDirectory;
        this.dataKey = properties;

        Message.print("VolumeExtension", "The properties of the 'Orbit Volumes' extension are : ");
        // Properties may be null, in which case only the heading line above is printed.
        if (this.dataKey != null) {
            this.dataKey.print();
        }
    }

    @Override
    public final void openExtension() throws Exception {
        // The control panel gets this extension so it can reach the application, workspace and
        // properties through the getters below.
        this.controlPanel = new ControlPanel(this);

        this.pluginPanel = new PluginPanel(this, this.controlPanel.getComponent());

        // getWorkspace goes through the stored application, so this throws NullPointerException if
        // createExtension has not run first.
        getWorkspace().getSidebarArea().addPanel(
                this.pluginPanel.setLabel(ControlPanel.VOLUMES_NAME));
    }

    @Override
    public final void closeExtension() throws Exception {
        // Do nothing here.
    }

    // -----------------
    // UTILITY METHODS
    // -----------------

    public final Application getApplication() {
        return application;
    }

    public final Workspace getWorkspace() {
        // Looked up from the application on each call rather than cached, so it reflects whatever
        // the application currently returns.
        return getApplication().getWorkspace();
    }

    public final UIFDesktop getDesktop() {
        return getApplication().getDesktop();
    }

    public final File getExtensionDirectory() {
        // A new File is built from the stored string on each call; before createExtension the
        // string is null and the File constructor throws NullPointerException.
        return new File(extensionDirectory);
    }

    public final DataKey getProperties() {
        return dataKey;
    }

}
