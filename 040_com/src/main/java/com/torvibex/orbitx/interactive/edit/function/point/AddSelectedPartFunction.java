/*
 * Adds a selected part to the selection's active object inside a transaction, in response to a
 * first-button mouse press. The press position in component pixels, the Ctrl state and the
 * object's spatial geometry code go to AddSelectedPart. The transaction is committed only if that
 * call reports a change, and cancelled otherwise.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.part.add.AddSelectedPart;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public final class AddSelectedPartFunction {

    private String name = "AddSelectedPartFunction";
   
    private EditFunctionContext context;

    public AddSelectedPartFunction(EditFunctionContext context) {
        this.context = context;
    }

     /**
     * Start or stop an edit operation
     */
    public void mousePressed(MouseEvent e) {
        // Presses without button 1 in the modifiers are ignored, with no reset or repaint.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK ) == 0){
            return;
        }
        ObjectList ol = context.getDataSetEditor().getSelectedObjects();
        ObjectWrapper ow = ol.getActiveObject();
        ObjectReference sourceRef;
        Transaction t=null;
        try {
            UpdateObject ui;
            sourceRef = ow.getHolder().getReference();
            AddSelectedPart addPart = new AddSelectedPart();
            //modify object in database
            t = new Transaction (context.getDataSetEditor(),"Add selected part");
            boolean committed = false;
            // Searches the update list for the entry whose reference matches the active object. If
            // AddSelectedPart reports a change for that entry, it is marked updated and committed,
            // and the loop stops.
            for (int i=0; i<t.getUpdateList().size(); i++) {
                //Find the selected object
                ui = t.getUpdateList().get(i);
                if (ui.getReference().same(sourceRef)) {
                    int geometry = ui.getModelDefinition().getSpatialGeometry();
                    boolean modified = addPart.add(sourceRef,ui.getUpdateableObject().getSpatialObject(),
                        geometry,e.getX(),e.getY(),e.isControlDown(), context.getDataSetEditor());
                    if (modified) {
                        ui.setUpdated();
                        t.commit();
                        committed = true;
                        //need to create again handles on points
                        context.getHandleBoxManager().resetHandleBoxes();
                        context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
                        break;
                    }
                }
            }
           
            // With no change, or no matching entry, the transaction is cancelled.
            if (!committed) {
                t.cancel();
            }
        }catch (Exception ex){
            // t may still be null here, so the cancel is wrapped and its own failure is ignored
            // before the error is reported.
            try{
                t.cancel();
            }catch (Exception ex1){

            }
            Message.printError("AddSelectedPartFunction", ex, "There is no dataset or object selected");
        }
        //need to create again handles on points
        context.getHandleBoxManager().resetHandleBoxes();
        // Past the button check, every path ends with the handle boxes reset and the viewport
        // repainted, so the point handles are created again for the current geometry.
        context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
    }

}
