/*
 * Adds a part to the active selected object through an AddPart helper, then restarts the point
 * list of the function given by newObjectBehaviour.getNewObjectFunction(). Each press gives
 * AddPart the active object's model definition and points snapping at its point list before
 * forwarding; for a point object the same press also finishes the part. finish takes the drawn
 * coordinates from AddPart and writes them into the matching object inside an "Add part"
 * transaction. After a successful finish, after a failed one, and on deactivate, resetAfterPart
 * clears handles, repaints, closes AddPart and restarts that point list, so the next part starts
 * empty.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.object.NewObjectBehaviourFunction;
import com.torvibex.orbitx.interactive.support.part.add.AddPart;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.AddPopupMenuItemStop;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.util.TreeMap;

public final class AddPartNewObjectFunction implements AddPopupMenuItemStop.I_PopupMenuActions {

    private String name = "AddPartFunction";

    private EditFunctionContext context;

    private AddPart addPart;

    /**
     * True from a press until finish or deactivate; read through isPartBusyToAdd.
     */
    private boolean partBusy;

    /**
     * Supplies the function whose point list resetAfterPart restarts after every part, whether it
     * succeeded or not.
     */
    private NewObjectBehaviourFunction newObjectBehaviour;


    public AddPartNewObjectFunction(EditFunctionContext tmpContext, ViewportFunction function,
            NewObjectBehaviourFunction newObjectBehaviour) {
        this.context = tmpContext;
        addPart = new AddPart(function, this, context.getRenderManager(), Boolean.TRUE);
        this.newObjectBehaviour = newObjectBehaviour;
    }


    public final void deactivate() {
        // Drops the unfinished part without a transaction and closes its stop menu.
        partBusy = false;
        // Runs before resetAfterPart, so the snap list set there is taken from AddPart after its
        // point list has been replaced.
        addPart.createNewPointList();
        resetAfterPart();
    }

    public final int mousePressed(InputCursorEvent event) {
        try {
            partBusy = true;
            ObjectList selected = context.getDataSetEditor().getSelectedObjects();
            ObjectWrapper active = selected.getActiveObject();
            ModelDefinition modelDefinition = active.getModelDefinition();
            // The model definition is read again on every press, so AddPart always follows the
            // object that is active now.
            addPart.setModelDefinition(modelDefinition);
            context.setListToSnap(addPart.getPointList());
            int res = addPart.mousePressed(event);
            // 1: part command finished, geometry 0: point object
            if (res == 1) {
                // A point object is complete after one press, so finish runs here at the cursor
                // position, with wasStackClicked and override both false.
                if (modelDefinition.getSpatialGeometry() == 0) {
                    OPoint3D point = event.getCursorLocation();
                    finish(point.getX(), point.getY(), point.getZ(), false, false);
                    context.updateEnabled();
                    context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
                }
            }
            // The AddPart result is passed back unchanged; an exception above ends in a logged
            // warning and a return of 0.
            return res;
        } catch (Exception exc) {
            Message.printError("AddPartNewObjectFunction", exc, "Can't make part !!!");
            MessageDialog.showWarningDialog(null, "Add part, can't add part to object", "Warning");
        }
        return 0;
    }

    public final void mouseMoved(InputCursorEvent event) {
        addPart.mouseMoved(event);

    }

    public final void renderViewportOverlay(Graphics2D g2, ViewDefinition def, TreeMap parameters) {
        addPart.renderViewportOverlay(g2, def, parameters);
    }

    public final boolean isPartBusyToAdd() {
        return partBusy;
    }

    /**
     * Shared cleanup for both outcomes of finish and for deactivate. It clears the handle boxes,
     * repaints, points snapping at AddPart's point list, closes AddPart and starts a new point
     * list for the next object.
     */
    private void resetAfterPart() {
        context.getHandleBoxManager().resetHandleBoxes();
        context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
        context.setListToSnap(addPart.getPointList());
        addPart.close();
        newObjectBehaviour.getNewObjectFunction().createNewPointList();
    }

    public final void finish(double x, double y, double z, boolean wasStackClicked, boolean override) {
        // Cleared before anything can fail, so the function is never left busy after finish.
        partBusy = false;
        Transaction transaction = null;
        try {
            // finishDraw runs before the transaction is created; if it throws, transaction stays
            // null and no cancel is attempted.
            Coordinate[] coords = addPart.finishDraw(x, y, z, wasStackClicked, override);
            transaction = new Transaction(context.getDataSetEditor(), "Add part");
            ObjectWrapper active = context.getDataSetEditor().getSelectedObjects().getActiveObject();
            // Only the entry matching the active object's reference gets the coordinates; commit
            // is inside the loop and break ends it after the first match.
            for (int i = 0; i < transaction.getUpdateList().size(); i++) {
                UpdateObject uo = transaction.getUpdateList().get(i);
                SpatialInformationObject sipo = uo.getUpdateableObject();
                if (uo.getReference().same(active.getReference())) {
                    addPart.finishSpatialObject(sipo.getSpatialObject(), coords);
                    uo.setUpdated();
                    transaction.commit();
                    break;
                }
            }
            resetAfterPart();
        } catch (Exception exc) {
            // Cleanup also runs on failure, before the transaction is cancelled, so AddPart is
            // closed and a fresh point list is started even when adding the part failed.
            resetAfterPart();
            // Cancel is best effort; its own error is swallowed so the first error is still logged
            // and shown to the user.
            try {
                if (transaction != null) {
                    transaction.cancel();
                }
            } catch (Exception exc2) {
            }
            Message.printError("AddPartNewObjectFunction", exc, "Can't make part !!!");
            MessageDialog.showWarningDialog(null, "Add part, can't add part to object", "Warning");
        }
    }
}
