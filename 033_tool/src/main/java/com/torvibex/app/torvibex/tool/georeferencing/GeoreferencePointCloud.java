/*
 * Wraps a georeference module for point-cloud data in the 3D view. The constructor creates an open
 * action that calls back into this object, and a module with cursor properties set. It also
 * creates one PointManager that joins the desktop's 3D viewport function manager and data set
 * editor with the module's manager and editor. That point manager is registered with both managers
 * and the module. Further calls pass the 3D viewer's CRS to the module, load project files and
 * open the window. Opening the window requires a viewport component and at least one visible data
 * set; otherwise an error dialog appears.
 */
package com.torvibex.app.torvibex.tool.georeferencing;

import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.georeferencing.core.GeoreferenceModule;
import com.torvibex.app.torvibex.tool.georeferencing.core.PointManager;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;

import java.io.File;

import javax.swing.JPanel;

public class GeoreferencePointCloud implements ToolAction.Listener {

    // Attributes
    private Application application;
    private GeoreferenceModule module;
    private ToolAction openAction;

    // Constructors

    public GeoreferencePointCloud(Application application) {
        // Defaults the module to not visible.
        this(application, false);
    }

    public GeoreferencePointCloud(Application application,
                                  boolean visible) {
        this.application = application;
        // Passing this as listener routes triggers of the action to actionPerformed below.
        this.openAction = ToolActionFactory.create("",
                "torvibex_tools.georeference.point_cloud.open",
                "Georeference Point Cloud...",
                "", this);
        ViewportFunctionManager vfm3D = this.application.getDesktop().getViewportFunctionManager3D();
        this.module =  new GeoreferenceModule(2, this.application.getDesktop(), visible);
        // Among the three georeferencing wrappers, only this one sets view cursor properties on
        // its module, right after creating it.
        module.setViewCursorProperties();
        ViewportFunctionManager refVFM = module.getViewportFunctionManager();

        DataSetEditor baseEditor = this.application.getDesktop().getDataSetEditor();
        DataSetEditor refEditor = module.getEditor();
        // Registered with the 3D manager, the module's reference manager and the module, so both
        // views share this one instance. The integer matches the one given to the module.
        PointManager pointManager = new PointManager(this.application.getDesktop(),2,vfm3D,baseEditor,refVFM,refEditor);

        vfm3D.add(pointManager);
        refVFM.add(pointManager);
        module.setPointMgr(pointManager);
    }

    // Public methods

    public JPanel getTabPanel() {
        return module.getTabPanel();
    }

    public JPanel getSidebarPanel() {
        return module.getSidebarPanel();
    }

    /**
     * Reads the current CRS from the 3D viewer and passes it to the module.
     */
    public void setViewCRSIfNull(){
        Viewer view =  application.getDesktop().getViewerComponent3D().getViewer();
        module.setViewCRSIfNull(view.getViewCRS());
    }

    public void openGeoRefDataWithProjectFile(File file){
        // The CRS is handed to the module before the project file is loaded, so the module has a
        // view CRS available when it opens the file.
        setViewCRSIfNull();
        module.openGeoRefDataWithProjectFile(file);
    }

    public void close() {
        module.closeClient();
    }

    public ToolAction getOpenAction() {
        return openAction;
    }

    public void openGeoreferenceWindow(String dataName) {
        ViewportFunctionManager vpm =  application.getViewManager();
        I_ViewportComponent view =  vpm.getViewportComponent();
        DataSetList d = application.getDataSetList();
        if(view != null && d.getVisibleDataSetCount() > 0){
            // If the window is already showing, nothing happens, and dataName is ignored.
            if(!module.isShowing()){
                module.showWindow();
                // A null dataName, as sent by the open action, shows the window without loading
                // data.
                if(dataName != null)
                    module.openGeoFeoRefData(dataName);
            }
        }else{
            MessageDialog.showErrorDialog(null, Settings.getLanguage("torvibex_tools.georeference.error.reference.point_cloud.not.geo", "No point cloud data available to georeference."),"Georeference");
        }

    }

    // Override methods of ToolAction.Listener

    @Override
    public void actionPerformed(ToolAction action) {
        // Compared by identity, so only this object's own open action opens the window.
        if(action == openAction) {
            openGeoreferenceWindow(null);
        }
    }
}
