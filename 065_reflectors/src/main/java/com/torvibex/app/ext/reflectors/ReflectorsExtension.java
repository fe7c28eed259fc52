/*
 * Adds a reflectors control panel to the host application's sidebar, but only when a license
 * request was found during creation. createExtension stores the application, name, directory and
 * data key. When Start.isStartupBeta accepts this extension, it also prints the properties and
 * fetches a semi-automated license request. openExtension and closeExtension act only when that
 * request is non-null. Workspace and desktop are reached through the stored application, so
 * createExtension must run first.
 */
package com.torvibex.app.ext.reflectors;

import com.torvibex.app.ext.reflectors.control.ControlPanel;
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
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseRequest;

import java.io.File;
import java.util.Properties;

public final class ReflectorsExtension extends AbstractExtension {
    private Application application;
    private String extensionName;
    private String extensionDirectory;
    private DataKey dataKey;
    /**
     * Stays null unless the beta check passes and DetectorManager returns a request; while null,
     * opening and closing do nothing.
     */
    private LicenseRequest licenseRequest;
    private ControlPanel controlPanel;
    private SideBarArea sideBarArea;
    private PluginPanel pluginPanel;

    @Override
    public final String getExtensionName() {
        return extensionName;
    }

    @Override
    public final File getExtensionDirectory() {
        // A new File is built on each call from the stored string; before createExtension that
        // string is null, and the File constructor throws NullPointerException.
        return new File(extensionDirectory);
    }

    /**
     * No state is persisted or restored: both workspace hooks ignore their arguments.
     */
    @Override
    public final void saveToWorkspace(String name, DataKey dataKey) {

    }

    @Override
    public final void loadFromWorkspace(String name, DataKey dataKey) {

    }

    @Override
    public final Object getComponent(String name) {
        // No components are exposed under any name.
        return null;
    }

    @Override
    public final void activateWizard(String wizardName) {

    }

    @Override
    public final Object doAction(String action, Object... properties) throws Exception {
        // Every action is ignored and yields null.
        return null;
    }

    @Override
    public final void createExtension(Application application,
                                      I_Service iService,
                                      String extensionName,
                                      String extensionDirectory,
                                      int userLevel,
                                      DataKey dataKey,
                                      Properties properties) throws Exception {
        this.application = application;
        this.extensionName = extensionName;
        this.extensionDirectory = extensionDirectory;
        this.dataKey = dataKey;
        // If this check fails, licenseRequest stays null, so openExtension later adds no panel.
        if(Start.isStartupBeta("Reflectors Analysis extension")){
            Message.print("ReflectorsExtension", "The properties of the 'reflectors' extension are : ");
            if(dataKey!=null){
                // The data key may be absent, so printing is skipped rather than dereferencing
                // null.
                dataKey.print();
            }
            licenseRequest = DetectorManager.getSemiAutomatedLicenseRequest();
            if(licenseRequest!=null) {
                Message.print("ReflectorsExtension", "Found the license of the 'reflectors' extension");
            }
        }
    }

    @Override
    public final void openExtension() throws Exception {
        if(licenseRequest!=null) {
            controlPanel = new ControlPanel(this);
            // Relies on the application stored by createExtension.
            sideBarArea = getWorkspace().getSidebarArea();
            // The panel label is derived from ControlPanel.REFLECTORS_NAME through
            // Start.getBetaLabel.
            pluginPanel = new PluginPanel(this, controlPanel.getComponent()).setLabel(Start.getBetaLabel(ControlPanel.REFLECTORS_NAME));
            sideBarArea.addPanel(pluginPanel);
        }
    }

    @Override
    public final void closeExtension() throws Exception {
        if(licenseRequest!=null) {
            // Guards against close being called without a prior openExtension, when no panel was
            // built.
            if (controlPanel != null) {
                controlPanel.close();
            }
        }
    }

    @Override
    public final Application getApplication() {
        return application;
    }

    @Override
    public final Workspace getWorkspace() {
        return getApplication().getWorkspace();
    }

    @Override
    public final UIFDesktop getDesktop() {
        return getApplication().getDesktop();
    }

    @Override
    public final DataKey getProperties() {
        // Returns the data key given to createExtension unchanged, null if none was passed.
        return dataKey;
    }
}
