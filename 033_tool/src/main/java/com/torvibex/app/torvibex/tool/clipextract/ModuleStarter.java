/*
 * Adds a Clip and Extract entry to the tool menu and, when it is chosen, opens the extraction
 * wizard on the desktop's current fence. addToToolMenu must run first, because it creates the
 * action that actionPerformed compares against. Nothing happens unless the desktop has a data set
 * editor.
 */
package com.torvibex.app.torvibex.tool.clipextract;

import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.clipextract.panel.ext.FenceChangeReceiver;
import com.torvibex.app.torvibex.tool.clipextract.wizard.ExtractAreaWizardWindow;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import javax.swing.JFrame;
import javax.swing.JMenu;

/**
 * This object give an entry point for clip and Extract tool
 */

public class ModuleStarter implements ToolAction.Listener {

    private ToolAction toolAction;
    private Application application;

    public ModuleStarter(Application application) {
        this.application = application;
    }

    public void addToToolMenu(JMenu toolMenu) {

        // A new action is created on each addToToolMenu call. A second call replaces the stored
        // one, so only the latest action opens the wizard.
        toolAction = ToolActionFactory.create(
            "start_extract_area_extension",
            "extract.area.extension.menuitem",
            "Clip and Extract...",
            "Clip, Extract and Export data to a new file",
            this);

        toolMenu.add(toolAction.addTo(toolMenu));
    }

    public void actionPerformed(ToolAction toolAction1) {

        // Reacts only to the action this starter created, matched by reference.
        if ( toolAction1 == toolAction ) {

            UIFDesktop desktop = application.getDesktop();
            JFrame frame = application.getFrame();

            ViewportFunctionManager vfm = desktop.getViewportFunctionManager() ;
            DataSetEditor dataSetEditor;
            if( (dataSetEditor=desktop.getDataSetEditor()) != null ) {
                FenceFunctionGroup fenceFunctionGroup = (FenceFunctionGroup) vfm
                    .findFunctionGroup("FenceFunctionGroup");
                // The first object held by the fence function group becomes the extraction area.
                SpatialInformationObject sio = fenceFunctionGroup
                    .getObjectHolder()[0].getObject();
                AreaExtractor areaExtractor = new AreaExtractor(sio,
                        desktop.getViewportComponent() , desktop.getDataSetEditor().getOrbitClient());
                // The receiver is registered with the fence group before the wizard is built, so
                // later fence edits reach the receiver handed to the wizard.
                FenceChangeReceiver fenceUse = new FenceChangeReceiver() ;
                fenceFunctionGroup.addFenceListener(fenceUse);
                new ExtractAreaWizardWindow(frame ,
                        dataSetEditor.getUIManager(),
                        "FenceFunctionGroupToolBar",
                        areaExtractor, fenceUse);
                // Pushes the current fence and data set once, so the wizard reflects the fence
                // that already exists without waiting for an edit.
                fenceUse.changedFence(fenceFunctionGroup, fenceFunctionGroup.getDataSet());
            }
        }
    }
}
