/*
 * Plugs the contour lines tool into the application. createExtension only stores the application,
 * name and directory it receives. openExtension builds the ControlPanel and adds it to the
 * workspace sidebar under the contour lines label. closeExtension passes on to the panel, which
 * closes any open project, and nothing is saved to or loaded from a workspace. createExtension
 * must run before openExtension, since the panel reads the application from this object.
 */
package com.torvibex.app.ext.contour_lines;

import com.torvibex.app.ext.contour_lines.control.ControlPanel;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;

import java.io.File;
import java.util.Properties;

/**
 * TorviBex extension computing the contour lines of a TIN or a point cloud.
 */
public final class ContourLinesExtension extends AbstractExtension {

    private Application application;
    private String extensionName;
    private String extensionDirectory;
    private ControlPanel controlPanel;
    private PluginPanel pluginPanel;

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
        // No component is offered to other parts of the application, whatever the type asked for.
        return null;
    }

    @Override
    public final void activateWizard(String type) {
    }

    @Override
    public final void createExtension(Application application, I_Service service, String extensionName,
                                      String extensionDirectory, int extensionID, DataKey properties,
                                      Properties localizationProperties) throws Exception {
        this.application = application;
        this.extensionName = extensionName;
        this.extensionDirectory = extensionDirectory;
    }

    @Override
    public final void openExtension() throws Exception {
        this.controlPanel = new ControlPanel(this);
        this.pluginPanel = new PluginPanel(this, this.controlPanel.getComponent());
        getWorkspace().getSidebarArea().addPanel(this.pluginPanel.setLabel(ControlPanel.CONTOUR_LINES_NAME));
    }

    /**
     * The open project is closed with the extension.
     */
    @Override
    public final void closeExtension() throws Exception {
        // controlPanel is still null when the extension was created but never opened.
        if (this.controlPanel != null) {
            this.controlPanel.close();
        }
    }

    @Override
    public final Application getApplication() {
        return application;
    }

    @Override
    public final File getExtensionDirectory() {
        // Built from the string stored by createExtension. Called before that, new File(null)
        // throws a NullPointerException.
        return new File(extensionDirectory);
    }
}
