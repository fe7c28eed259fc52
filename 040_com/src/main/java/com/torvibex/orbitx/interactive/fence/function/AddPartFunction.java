/*
 * Lets the user draw a new part with an AddPart helper and then adds the finished coordinates to
 * the first object of the fence data set. mousePressed and mouseMoved pass events on only while
 * the UI manager reports partFunction as the active modifier. Each event is first converted with
 * the editor's transform manager. finish completes the drawing, pushes an undo state, changes the
 * spatial object, notifies listeners, resets handle boxes and repaints. Failures during a press or
 * a finish are logged and shown as a warning dialog instead of being thrown.
 */
package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.support.part.add.AddPart;
import com.torvibex.orbitx.interactive.util.EventsConverter;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.util.AddPopupMenuItemStop;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.TreeMap;

public final class AddPartFunction implements AddPopupMenuItemStop.I_PopupMenuActions {

    private String name;
    private FenceFunctionGroup group;
    private AddPart addPart;
    private AddRemovePartFunction partFunction;

    /**
     * Creates a new function
     *
     * @param group The group controlling the object currently edited by this function
     */
    public AddPartFunction(FenceFunctionGroup group, AddRemovePartFunction partFunction) {
        this.name = "AddPartFunction";
        this.group = group;
        this.partFunction = partFunction;

        // The helper is built once here, so every press, move and finish works on the same drawing
        // state held inside it.
        addPart = new AddPart(this.partFunction, this, this.group.getRenderManager(), Boolean.FALSE);
    }


    public final int mousePressed(MouseEvent e) {

        // Returns 0 without touching the drawing when the shared part function is not the active
        // modifier, so events meant for other tools are ignored.
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this.partFunction)) {
            return 0;
        }
        try {
            FenceDataSet dataSet;
            dataSet = group.getDataSet();
            
            ModelDefinition modelDefinition;

			// The model definition is read again on every press, so the helper follows the data
			// set's current definition rather than the one it had when this function was built.
			modelDefinition = dataSet.getModelDefinition();
			addPart.setModelDefinition(modelDefinition);

			// The group's snap list is replaced by the point list of the part being drawn, so
			// snapping tracks that part while it grows.
			group.setListToSnap(addPart.getPointList());
        	InputCursorEvent coord = EventsConverter.createInputCursorEvent(e,group.getDataSetEditor().getTransformManager());
            // The helper's result is returned unchanged; this method itself returns 0 only when it
            // skips the event or catches an error.
            return addPart.mousePressed(coord);
            
        } catch (Exception pe) {
            Message.printError("AddPartFunction", pe, "Cannot create a new part !");
            MessageDialog.showWarningDialog(null, "'Add Part': cannot add part to object", "Warning");
            return 0;
        }

    }

    /**
     * Forwards mouse movements to the part being drawn.
     *
     * @param e Event
     */
    public final void mouseMoved(MouseEvent e) {

        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this.partFunction)) {
            return;
        }
        InputCursorEvent coord = EventsConverter.createInputCursorEvent(e,group.getDataSetEditor().getTransformManager());
        addPart.mouseMoved(coord);
    }


    /**
     * render the function.
     *
     * @param g2D     : the graphics
     * @param vDef    : parameters defining the viewport
     * @param layers2 : the layers passed on to the part renderer
     */
    public final void renderViewportOverlay(Graphics2D g2D, ViewDefinition vDef, TreeMap parameters) {

    	addPart.renderViewportOverlay(g2D, vDef, parameters);
       
    }


    /**
     * Finishes the drawing of a part
     */
    public final void finish(double x,
                             double y,
                             double z,
                             boolean autoClose,
                             boolean autoHole) {
        try {
        	
            // finishDraw returns the final coordinates of the part; autoClose and autoHole are
            // passed through as given.
            Coordinate[] coord = addPart.finishDraw(x, y, z, autoClose, autoHole);
        	group.setListToSnap(addPart.getPointList());
            
           
            FenceDataSet dataSet = group.getDataSet();
            // Only the object at index 0 of the data set receives the new part.
            SpatialInformationObject sio = dataSet.getObject(0);
                      
            // The undo state is pushed before the spatial object is changed, so undoing restores
            // the object without the new part.
            group.pushUndo();
            
            addPart.finishSpatialObject(sio.getSpatialObject(), coord);                      
            
            group.informFenceListeners();
            group.getHandleBoxManager().resetHandleBoxes();

            group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
            
		    partFunction.setActionType(10);
            
        }
        catch (Exception e) {
            // Any exception from the steps above ends here, so callers of finish never see it.
            Message.printError("AddPartFunction", e, "Can't make part !!!");
            MessageDialog.showWarningDialog(null, "Add part, can't add part to object", "Warning");
        }
    }
}
