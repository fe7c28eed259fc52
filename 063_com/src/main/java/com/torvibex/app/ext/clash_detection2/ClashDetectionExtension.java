/*
 * Plugs the clash detection tools into the host application's workspace, but only when its license
 * request can be built. createExtension stores the application, name, directory and properties and
 * tries to create the license request. openExtension then builds the slice component for the tab
 * area and the control panel for the sidebar, and registers this object as listener of the slice
 * component, the sidebar and the workspace elements. Sidebar visibility changes add or remove the
 * slice tab, slice events are forwarded to the control panel and its data type, and making the 3D
 * map visible re-enables the controls.
 */
package com.torvibex.app.ext.clash_detection2;

import com.torvibex.app.ext.clash_detection2.control.ControlPanel;
import com.torvibex.app.ext.clash_detection2.datatype.ClashDetectionDataType;
import com.torvibex.app.ext.clash_detection2.slice.SliceComponent;
import com.torvibex.app.ext.clash_detection2.slice.publics.ISliceListener;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.application.WorkspaceElementListener;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.toolx.license.LicenseRequest;

import java.io.File;
import java.util.Properties;

import javax.swing.JToggleButton;

public final class ClashDetectionExtension extends AbstractExtension
        implements ISliceListener, SideBarAreaListener, WorkspaceElementListener {

    /** The product identifier of the 'Orbit Clash Detection' extension **/
    public static final String PRODUCT_IDENTIFIER = "289";
    /** The application where the extension is loaded **/
    private Application application;
    /** The internal name of the extension **/
    private String extensionName;
    /** The directory path of the extension **/
    private String extensionDirectoryPath;
    /** The properties of the extension **/
    private DataKey dataKey;

    /** The license request **/
    private LicenseRequest licenseRequest;

    /** The main panel of the extension in the sidebar area **/
    private ControlPanel controlPanel;

    /** The workspace sidebar area **/
    private SideBarArea sideBarArea;
    /** The plugin panel of the controlPanel **/
    private PluginPanel controlPanelPluginPanel;

    /** The main panel of the extension in the additional tab area **/
    private SliceComponent sliceComponent;
    /** The workspace tab area **/
    private TabArea tabArea;
    /** The plugin panel of the slice component **/
    private PluginPanel slicePluginPanel;


    @Override
    public String getExtensionName() {
        return extensionName;
    }

    @Override
    public File getExtensionDirectory() {
        // Needs createExtension to have run first, because the path wrapped here is only set
        // there.
        return new File(extensionDirectoryPath);
    }

    @Override
    public void saveToWorkspace(String name, DataKey dataKey) { }

    @Override
    public void loadFromWorkspace(String name, DataKey dataKey) { }

    @Override
    public Object getComponent(String componentName) { return null; }

    @Override
    public void activateWizard(String wizardName) { }

    @Override
    public Object doAction(String actionName, Object... arguments) throws Exception { return null; }

    @Override
    public void createExtension(Application application, I_Service iService, String extensionName, String extensionDirectoryPath,
                                int userLevel, DataKey properties, Properties props) throws Exception {
        this.application = application;
        this.extensionName = extensionName;
        this.extensionDirectoryPath = extensionDirectoryPath;
        this.dataKey = properties;

        Message.print("ClashDetectionExtension", "The properties of the 'Orbit Clash Detection' extension are : ");
        if (properties != null) properties.print();

        // A failure to build the license request is only logged. licenseRequest is left null, so
        // openExtension and closeExtension return at once, and the extension stays loaded but
        // shows no panels.
        try {
            this.licenseRequest = new LicenseRequest(PRODUCT_IDENTIFIER, "Orbit Clash Detection", null);
            Message.print("ClashDetectionExtension", "Found the license of the 'Orbit Clash Detection' extension");
        } catch (Exception e) {
            Message.printWarning("ClashDetectionExtension", "Failed to load the license of the 'Orbit Clash Detection' extension");
            licenseRequest = null;
        }

    }

    @Override
    public void openExtension() throws Exception {
        // Without a license no component is created. Every delegate method below that touches
        // sliceComponent or controlPanel relies on this method having run past this check.
        if (licenseRequest == null) return;

        // The slice component is created first and gets this object as its slice listener, so its
        // events reach activatedPositionShape, refreshSelectedShape and setNewShapePosition.
        sliceComponent = new SliceComponent(this);
        sliceComponent.addSlicePathListener(this);

        controlPanel = new ControlPanel(this);

        tabArea = getWorkspace().getTabArea();
        // The slice panel is only wrapped here, not added to the tab area. changedVisiblePanel
        // adds and removes it as the sidebar selection changes.
        slicePluginPanel = new PluginPanel(this, sliceComponent.getComponent()).setLabel(ControlPanel.CLASH_DETECTION_NAME);

        sideBarArea = this.getWorkspace().getSidebarArea();
        controlPanelPluginPanel = new PluginPanel(this, controlPanel.getComponent()).setLabel(ControlPanel.CLASH_DETECTION_NAME);
        // Only the control panel goes into the sidebar at once. The listener is registered
        // afterwards, so the slice tab is driven by later visibility notifications.
        sideBarArea.addPanel(controlPanelPluginPanel);
        sideBarArea.addListener(this);

        getWorkspace().addElementListener(this);

    }

    @Override
    public void closeExtension() throws Exception {
        // Matches openExtension: without a license no control panel was built, so there is nothing
        // to close.
        if (licenseRequest == null) return;

        if (controlPanel != null) controlPanel.close();
    }


    public Application getApplication() { return application; }

    public Workspace getWorkspace() {
        return getApplication().getWorkspace();
    }

    public UIFDesktop getDesktop() {
        return getApplication().getDesktop();
    }


    public DataKey getProperties() {
        return dataKey;
    }


    public File getShapesDirectory() {
        // The shapes directory is looked up for the clash detection feature type. Null is returned
        // when no path is configured for it.
        String nameFile = ShapeParameters.getShapesDirectory(DetectorManager.FEATURETYPE_CLASH_DETECTION);
        if (nameFile == null) return null;
        File dir = new File(nameFile);
        return dir;
    }


    // ---------------------------------------------------------------------------
    // Methods of the SliceComponent
    // ---------------------------------------------------------------------------

    public boolean isModePositionShapeActivated() {
        // These SliceComponent delegates assume openExtension has created sliceComponent; before
        // that, or without a license, the field is null.
        return sliceComponent.isModePositionShapeActivated();
    }

    public JToggleButton getToggleButtonPositionShape() {
        return sliceComponent.getToggleButtonPositionShape();
    }

    public void enabledSliceComponent(boolean enabled) {
        sliceComponent.enabledComponents(enabled);
    }

    // ---------------------------------------------------------------------------
    // Methods of SideBarAreaListener
    // ---------------------------------------------------------------------------

    @Override
    public void changedVisiblePanel(SideBarArea sideBarArea, PluginPanel plugin, boolean visible) {
        // A notification about the control panel's plugin adds the slice tab to the tab area and
        // brings it to front. A notification about any other sidebar panel removes it. The choice
        // depends only on which plugin the notification names.
        if (plugin == controlPanelPluginPanel) {
            tabArea.addPanel(slicePluginPanel);
            tabArea.showPanel(slicePluginPanel);
        }
        else {
            tabArea.removePanel(slicePluginPanel);
        }
    }

    // ---------------------------------------------------------------------------
    // Methods of ISliceListener
    // ---------------------------------------------------------------------------

    @Override
    public void activatedPositionShape(boolean active) {
        // When position-shape mode changes, the slice tab is brought to front, the control panel
        // re-evaluates which controls are enabled, and the viewers are re-rendered with the
        // argument false.
        tabArea.showPanel(slicePluginPanel);
        controlPanel.enabledComponents();
        controlPanel.renderViewers(false);
    }

    @Override
    public ClashDetectionDataType getDataType() {
        return controlPanel.getDataType();
    }

    @Override
    public void refreshSelectedShape(boolean positionShape) {
        // The data type comes from the control panel. When none is available nothing is refreshed;
        // otherwise the shape file is reloaded with the position-shape flag passed through.
        ClashDetectionDataType dataType = getDataType();
        if (dataType == null) return;
        dataType.refreshShapeFile(positionShape);
    }

    @Override
    public void setNewShapePosition(int position) {
        // The new shape position chosen in the slice component is handed straight to the control
        // panel, which owns the data type and viewers.
        controlPanel.setNewShapePosition(position);
    }

    // ---------------------------------------------------------------------------
    // Methods of WorkspaceElementListener
    // ---------------------------------------------------------------------------

    @Override
    public void changedWorkspaceElement(ToolWorkspace toolWorkspace, String type, String name) {
        // type must not be null, because it is dereferenced outside the try. Only making the
        // element "torvibex_map3D" visible refreshes the controls; exceptions are logged so the
        // workspace's notification continues.
        if (type.equals("setElementVisible")) {
            try {
                if (name != null) {
                    if (name.equals("torvibex_map3D")) {
                        controlPanel.enabledComponents();
                    }
                }
            }
            catch(Exception e) {
                Message.printError("ClashDetectionExtension", e, "Error while changed workspace element");
            }
        }
    }

}
