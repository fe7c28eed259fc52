package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.tool.message.Message;

import java.awt.event.MouseEvent;

/**
 * Class that manages the support methods for draggin replace of a measurement.
 * DO NOT define subclasses of this class.
 */
public final class MeasureReplaceOverlay {

    //keep the measure manager
    private MeasureManager measureManager;

    MeasureReplaceOverlay (MeasureManager measureManager){
        this.measureManager = measureManager;
    }

    /**
     * This method is called whenever a mouse event in the viewer took place
     * and update the cursor to display and replace mode if needed
     * @param dv The viewer component.
     * @param me The mouse event.
     */
    final void updateReplaceMode(ViewerComponent dv, MouseEvent me){
        // Replace mode follows whether a handle can be replaced at this event. It is switched off,
        // together with the busy flag, when none can, and switched on when one can. Only
        // dragMeasureHandle sets the busy flag.
        boolean replace = measureManager.canReplaceMeasureHandle(dv, me);

        if (measureManager.getMeasureState().getMeasureReplaceMode()){
            if (replace == false){
                //reset replace mode
                measureManager.getMeasureState().setMeasureReplaceMode(false);
                measureManager.getMeasureState().setBusyMeasureReplaceMode(false);
                
            }
        } else {

            if (measureManager.getMeasureState().getMeasureReplaceMode() == false){
                if (replace){
                    //activate replace mode
                    measureManager.getMeasureState().setMeasureReplaceMode(true);

                }
            } else {
                Message.printDebug("MeasureReplaceOverlay", "Cursor set.");

            }

        }
    }

    /**
     * Returns if the events can replace a handle of a measure.
     * @param dv The viewer component.
     * @param me The mouse event.
     * @return true if the events can replace a handle of a measure, false elsewhere.
     */
    final boolean canReplaceHandle(ViewerComponent dv, MouseEvent me) {
       return (measureManager.canReplaceMeasureHandle(dv, me));
    }

    /**
     * Consume a Drag event for the measure replace system.
     *
     * This method is called by the system to enable a handle of a measure to
     * be draged. Dragged a point/handle of the measure implies that the active
     * measure is replaced by a new one.
     *
     * @param dv the target viewer component
     * @param me the mouse event to process
     * @return (boolean) true if consumed, false otherwise
     */
    final boolean dragMeasureHandle(ViewerComponent dv,MouseEvent me){
        try {
            // Busy is set before the handle moves. It stays set until endDrag finishes, or until
            // updateReplaceMode finds no handle.
            measureManager.getMeasureState().setBusyMeasureReplaceMode(true);

            measureManager.replaceMeasureHandle(dv,me);

            ViewCursor cursor = dv.getMapViewer().getViewCursor();
            cursor.moveToMousePosition(me);

            //fire measure change.
            measureManager.fireReplaceMeasure();

            measureManager.refreshDisplay();
            measureManager.repaintAllViewers(false, false);

        } catch (Exception e){
            Message.printError("MeasureReplaceOverlay",
                               e,
                               "Consume Drag Event.");
        }

        // The event is reported as consumed even when the replace failed and was only logged.
        return true;
    }
    
    /**
     * Stop the Drag of the replace handle (last button released)
     * @param dv the target viewer component
     * @param me the mouse event when we stop dragging ...
     */
    final void endDrag(ViewerComponent dv, MouseEvent me){
        try {
            // The release position is applied once more before replace mode ends.
            // fireMeasureObject then reports the finished change, not fireReplaceMeasure.
            measureManager.replaceMeasureHandle(dv,me);

            measureManager.getMeasureState().setMeasureReplaceMode(false);

            //fire measure change.
            measureManager.fireMeasureObject();

            //update the tree and the display
            measureManager.refreshDisplay();
            measureManager.repaintAllViewers(false, false);

            // Busy is cleared last, after the repaint. If anything above throws, it stays set.
            measureManager.getMeasureState().setBusyMeasureReplaceMode(false);
        } catch (Exception e){
            Message.printError("MeasureReplaceOverlay",
                               e,
                               "Stop Drag Event.");
        }        
    }
}
