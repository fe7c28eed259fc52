/*
 * Helper that adds parts to the first object of a fence data set and records each attempt for
 * undo. Both entry points push an undo entry before calling AddSelectedPart. They drop that entry
 * again when the call reports false, and inform the fence listeners only on success.
 */
package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.support.part.add.AddSelectedPart;
import com.torvibex.tool.message.Message;

import java.awt.event.MouseEvent;

public final class AddSelectedPartFunction {

    private FenceFunctionGroup group;
    private SpatialInformationObject selectedObject;

    public AddSelectedPartFunction(FenceFunctionGroup group) {
        this.group=group;
    }

     /**
      * Passes the click position and control-key state to AddSelectedPart for the spatial object
      * of data set entry 0, using the model's spatial geometry type. Handle boxes are reset and
      * the viewport repainted whether or not a part was added. Any exception, such as a missing
      * data set, is printed and ends the call.
      */
     public final void mousePressed(MouseEvent e) {

     FenceDataSet fenceDataset=null;

     int modelType=-1;
     AddSelectedPart addSelectedPart=null;
     try {
        fenceDataset=group.getDataSet();
        modelType=fenceDataset.getModelDefinition().getSpatialGeometry();
        selectedObject=fenceDataset.getObject(0);
        group.pushUndo();
        addSelectedPart=new AddSelectedPart();
        if(!addSelectedPart.add(null,
                                selectedObject.getSpatialObject(),
                                modelType, e.getX(), e.getY(), e.isControlDown(),
                                group.getDataSetEditor())) {
                // selectedObject is cleared after a failed add, so after this call it holds an
                // object only if the add succeeded.
                group.removeLastPathUndo();
                selectedObject=null;
        } else {
           group.informFenceListeners();
        }
        group.getHandleBoxManager().resetHandleBoxes();
        group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
     } catch(Exception e1) {
         Message.printError("AddSelectedPartFunction",e1,"There is no dataset or object selected" );
         return;
     }
    }

    /**
     * allParts chooses between AddSelectedPart.addPartsAllObjects and addPartsActiveObject. A
     * false result drops the pushed undo entry and returns before the listeners are told.
     */
    public final void addPartsActiveObject(SpatialObject selectedSo,int modelType,boolean allParts) {

        AddSelectedPart addSelectedPart=new AddSelectedPart();
        this.group.pushUndo();
        if(allParts) {
            if(!addSelectedPart.addPartsAllObjects(group, selectedSo, modelType)) {
                group.removeLastPathUndo();
                return;
            }
        } else {
            if(!addSelectedPart.addPartsActiveObject(group, selectedSo, modelType)) {
                group.removeLastPathUndo();
                return;
            }
        }
        group.informFenceListeners();
    }

}
