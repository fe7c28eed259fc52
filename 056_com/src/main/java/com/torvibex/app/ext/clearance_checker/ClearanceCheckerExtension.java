/*
 * Hosts the clearance-checker tool inside the application's extension framework. createExtension
 * must run first: it stores the application, name, directory and data key, and tries to obtain a
 * license. openExtension builds the control panel, side-bar panel and tab panel only if that
 * license was obtained. It then listens for side-bar selection, so the tab shows only while its
 * own side-bar panel is selected. Most of the remaining public methods pass straight through to
 * the control panel, so they need openExtension to have run with a license.
 */
package com.torvibex.app.ext.clearance_checker;

import com.torvibex.app.ext.clearance_checker.control.ControlPanel;
import com.torvibex.app.ext.clearance_checker.tab.ClearanceCheckerTab;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.toolx.license.LicenseRequest;

import java.io.File;
import java.util.Properties;

/**
 * Main extension controlled by the OrbitAPP.
 */
public final class ClearanceCheckerExtension extends AbstractExtension implements SideBarAreaListener {

    /**
     * Main interface of TorviBex.
     */
    private Application application;

    /**
     * Name of the extension.
     */
    private String _extensionName;

    /**
     * Directory of the extension.
     */
    private String extensionDirectory;

    /**
     * Properties.
     */
    private DataKey properties;

    /**
     * License request.
     */
    private LicenseRequest licenseRequest;

    /**
     * Control panel for plugin.
     */
    private ControlPanel controlPanel;

    /**
     * Run panel for plugin.
     */
    private ClearanceCheckerTab clearanceCheckerTab;

    /**
     * Side bar area.
     */
    private SideBarArea sidebarArea;

    /**
     * Side bar plugin panel.
     */
    private PluginPanel sidebarPanel;

    /**
     * Tab plugin panel.
     */
    private PluginPanel tabPanel;

    @Override
    public String getExtensionName() {
        return _extensionName;
    }

    @Override
    public File getExtensionDirectory() {
        // Builds a new File from the stored path on each call; before createExtension the path is
        // null and the File constructor throws NullPointerException.
        return new File(extensionDirectory);
    }

    @Override
    public void saveToWorkspace(String id, DataKey dk) {

    }

    @Override
    public void loadFromWorkspace(String id, DataKey dk) {

    }

    @Override
    public Object getComponent(String id) {
        return null;
    }

    @Override
    public void activateWizard(String wizardTag) {

    }

    @Override
    public Object doAction(String actionTag, Object... objects) throws Exception {
        return null;
    }

    @Override
    public void createExtension(Application application, I_Service service, String extensionName, String extensionDirectory, int i, DataKey dataKey, Properties properties) throws Exception {
        this.application = application;
        this._extensionName = extensionName;
        this.extensionDirectory = extensionDirectory;
        // The DataKey argument, not the Properties argument, becomes what getProperties returns;
        // the Properties and int arguments are not kept.
        this.properties = dataKey;
        Message.print("ClearanceCheckerExtension", "The properties of the 'Orbit Clearance Checker' extension are : ");
        // A null data key is allowed; only the printing is skipped.
        if (dataKey != null)
            dataKey.print();
        // Check license
        try {
            // If this constructor throws, licenseRequest is set to null, and openExtension and
            // closeExtension then skip all of their work.
            this.licenseRequest = new LicenseRequest("289", "Orbit Clearance Checker", null);
            Message.print("ClearanceCheckerExtension", "Found the license of the 'Orbit Clearance Checker' extension");
        } catch (Exception e) {
            Message.printWarning("ClearanceCheckerExtension", "Failed to load the license of the 'Orbit Clearance Checker' extension");
            licenseRequest = null;
        }
    }

    @Override
    public void openExtension() throws Exception {

        // Without a license none of the panels are built, so controlPanel stays null and the
        // delegating getters below cannot be used.
        if(licenseRequest != null) {
            controlPanel = new ControlPanel(this);
            sidebarArea = getWorkspace().getSidebarArea();
            sidebarPanel = new PluginPanel(this, controlPanel.getComponent())
                    .setLabel(ControlPanel.CLEARANCE_CHECKER_NAME);
            sidebarArea.addPanel(sidebarPanel);
            // The tab panel is created here but not added to the tab area; changedVisiblePanel
            // adds and removes it.
            clearanceCheckerTab = new ClearanceCheckerTab(this);
            tabPanel = new PluginPanel(this, clearanceCheckerTab.getMainComponent())
                    .setLabel(ControlPanel.CLEARANCE_CHECKER_NAME);
            // Registering last ensures tabPanel already exists when the first selection callback
            // arrives.
            sidebarArea.addListener(this);
        }
    }

    @Override
    public void closeExtension() throws Exception {

        if(licenseRequest != null) {
            if(controlPanel != null) {
                controlPanel.close();
            }
            if(clearanceCheckerTab != null) {
                clearanceCheckerTab.refreshTab(null);
            }
        }
    }

    public Application getApplication() {
        return application;
    }

    public Workspace getWorkspace() {
        return getApplication().getWorkspace();
    }

    public UIFDesktop getDesktop() {
        return getApplication().getDesktop();
    }

    public DataKey getProperties() {
        return properties;
    }

    public boolean isThisPanelVisibleInSidebar() {
        // Needs a control panel built by a licensed openExtension.
        return controlPanel.getComponent().isShowing();
    }

    public void refreshTab(I_DataSet pointcloud) {
        // The null check lets this be called before openExtension, or when no license was found,
        // without effect.
        if(clearanceCheckerTab != null) {
            clearanceCheckerTab.refreshTab(pointcloud);
        }
    }

    public I_DataSet getPointCloudDataSet() {
        // This and the next four methods delegate to the control panel and share the same
        // precondition.
        return controlPanel.getPointCloudDataSet();
    }

    public boolean busyAnalyze() {
        return controlPanel.busyAnalyze();
    }

    public boolean isProjectOpened(String projectPath) {
        return controlPanel.isProjectOpened(projectPath);
    }

    public String getTextGroupBy(String tableName) {
        return controlPanel.getTextGroupBy(tableName);
    }

    public String getTextGroundReference(String tableName) {
        return controlPanel.getTextGroundReference(tableName);
    }

    @Override
    public void changedVisiblePanel(SideBarArea area, PluginPanel selectedPanel, boolean isTopPanel) {
        // Uses a reference comparison, so only this extension's own side-bar panel counts;
        // selecting any other panel removes the tab.
        if(selectedPanel == sidebarPanel) {
            getWorkspace().getTabArea().addPanel(tabPanel);
            getWorkspace().getTabArea().showPanel(tabPanel);
        } else {
            getWorkspace().getTabArea().removePanel(tabPanel);
        }
    }

}
