/*
 * Wraps a georeference module for image data in the 2D map. The constructor creates an open action
 * that calls back into this object, a module, and a PointManager. The PointManager links the
 * desktop's 2D viewport function manager and data set editor with the module's own manager and
 * editor. That single point manager is added to both managers and handed to the module. Panels and
 * closing are delegated to the module. Opening the window requires a viewport component and at
 * least one visible data set; otherwise an error dialog appears.
 */
package com.torvibex.app.torvibex.tool.georeferencing;

import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.georeferencing.core.GeoreferenceModule;
import com.torvibex.app.torvibex.tool.georeferencing.core.PointManager;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;

import javax.swing.JPanel;

public class GeoreferenceImage implements ToolAction.Listener {

    // Attributes
    private Application application;
    private GeoreferenceModule module;
    private ToolAction openAction;

    // Constructors

    public GeoreferenceImage(Application application) {
        // Defaults the module to not visible.
        this(application, false);
    }

    public GeoreferenceImage(Application application,
                             boolean visible) {
        this.application = application;
        // Passing this as listener routes triggers of the action to actionPerformed below.
        this.openAction = ToolActionFactory.create("",
                "torvibex_tools.georeference.image.open",
                "Georeference Image...",
                "", this);
        ViewportFunctionManager manager2D = this.application.getDesktop().getViewportFunctionManager2D();
        module =  new GeoreferenceModule(0, this.application.getDesktop(),visible);
        ViewportFunctionManager refVFM = module.getViewportFunctionManager();

        DataSetEditor baseEditor = this.application.getDesktop().getDataSetEditor();
        DataSetEditor refEditor = module.getEditor();
        // The same PointManager instance is added to the 2D manager, the module's reference
        // manager and the module itself, so the base view and the reference view share one point
        // manager. The integer passed here matches the one given to the module.
        PointManager pointManager = new PointManager(this.application.getDesktop(),0,manager2D,baseEditor,refVFM,refEditor);
        manager2D.add(pointManager);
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
            MessageDialog.showErrorDialog(null,Settings.getLanguage("torvibex_tools.georeference.error.reference.image.not.geo", "No image data available to georeference."),"Georeference");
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
