/*
 * Adds a new part to the active selected object through an AddPart helper. Each mouse press first
 * gives AddPart the active object's model definition and points snapping at AddPart's point list,
 * then forwards the press; moves and overlay painting are forwarded unchanged. finish takes the
 * drawn coordinates from AddPart and writes them into the active object inside an "Add part"
 * transaction, then resets handle boxes, snapping and AddPart. partBusy is set on each press and
 * cleared when finish starts, so it shows whether a part is still being drawn.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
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

public final class AddPartFunction implements AddPopupMenuItemStop.I_PopupMenuActions {

    /**
     * Source name passed to Message.printError when a press or finish fails.
     */
    private String name = "AddPartFunction";

    private EditFunctionContext context;

    private AddPart addPart;

    /**
     * True from a press until finish starts; AddPointFunction reads it through isPartBusyToAdd
     * before forwarding its next press.
     */
    private boolean partBusy;


    public AddPartFunction(EditFunctionContext tmpContext, ViewportFunction function) {
        this.context = tmpContext;
        addPart = new AddPart(function, this, context.getRenderManager(), Boolean.TRUE);
    }


    public final void deactivate() {

    }

    public final int mousePressed(InputCursorEvent event) {
        try {
            partBusy = true;
            ObjectList selected = context.getDataSetEditor().getSelectedObjects();
            ObjectWrapper active = selected.getActiveObject();
            // The model definition is read again on every press, so AddPart always works with the
            // geometry of the object that is active now; any exception in this block is logged and
            // warned about, and the method returns 0.
            ModelDefinition modelDefinition = active.getModelDefinition();
            addPart.setModelDefinition(modelDefinition);
            context.setListToSnap(addPart.getPointList());
            int res = addPart.mousePressed(event);
            // 1: part command finished, geometry 0: point object
            if (res == 1) {
                // For a point object one press completes the part, so finish runs at once at the
                // cursor position, with wasStackClicked and override both false.
                if (modelDefinition.getSpatialGeometry() == 0) {
                    OPoint3D point = event.getCursorLocation();
                    finish(point.getX(), point.getY(), point.getZ(), false, false);
                    context.updateEnabled();
                    context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
                }
            }
            // The AddPart result is returned unchanged; 1 means the part command finished.
            return res;
        } catch (Exception exc) {
            Message.printError(name, exc, "Can't make part !!!");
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

    public final void finish(double x, double y, double z, boolean wasStackClicked, boolean override) {
        // Cleared first, so even a failed finish leaves the function not busy.
        partBusy = false;
        Transaction transaction = null;
        try {
            // finishDraw runs before the transaction exists, so if it throws, transaction is still
            // null and the catch has nothing to cancel.
            Coordinate[] coords = addPart.finishDraw(x, y, z, wasStackClicked, override);
            transaction = new Transaction(context.getDataSetEditor(), "Add part");
            ObjectWrapper active = context.getDataSetEditor().getSelectedObjects().getActiveObject();
            // Only the update entry whose reference matches the active object receives the
            // coordinates; commit happens inside the loop, and break stops after that first match.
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
            // Handle reset, repaint, snap list and AddPart close run only on the success path;
            // after an exception AddPart is left open.
            context.getHandleBoxManager().resetHandleBoxes();
            context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
            context.setListToSnap(addPart.getPointList());
            addPart.close();
        } catch (Exception exc) {
            // Cancel is best effort: an error from cancel is dropped so the original error is
            // still logged and shown.
            try {
                if (transaction != null) {
                    transaction.cancel();
                }
            } catch (Exception exc2) {
            }
            Message.printError(name, exc, "Can't make part !!!");
            MessageDialog.showWarningDialog(null, "Add part, can't add part to object", "Warning");
        }
    }
}
