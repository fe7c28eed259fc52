package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;

import java.awt.Graphics2D;

/**
 * Operation implementation for selecting a box. This operation simply passes the box of any event to
 * the specified listener.
 */
public final class SelectBoxOperation implements HandleOperation {
    /** Listens for box events in a drag. */
    public interface Listener {
        /**
         * User has selected a box.
         * 
         * @param event Event that selected the box
         */
        public void selectedBox(final HandleEvent event);
    }

    /** Listener for box events. */
    private Listener listener;

    /**
     * Creates a new operation for selecting boxes.
     * 
     * @param listener Will report when a box was picked
     */
    public SelectBoxOperation(final Listener listener) {
        this.listener = listener;
    }

    /** Returns an empty array; this operation has no handles. */
    @Override
    public final HandleGroup[] getHandleGroups() {
        // With no handle groups, presses are matched on their box alone.
        return new HandleGroup[0];
    }

    /** User pressed on a box; locate it. */
    @Override
    public final boolean pressed(final HandleEvent[] events) {
        // Only single-event presses that hit a box are consumed. Returning false reports the press
        // as not handled.
        if (events.length == 1 && events[0].getBox() != null) {
            this.listener.selectedBox(events[0]);
            return true;
        } else {
            return false;
        }
    }

    /** User dragged. */
    @Override
    public final void dragged(final HandleEvent[] events) {
        // Do nothing; ignore dragging
    }

    /** User released from dragging. */
    @Override
    public final void released(final HandleEvent[] events) {
        // Do nothing; ignore dragging
    }

    /**
     * Draws nothing; this operation never starts a content drag.
     */
    public final void drawDragContent(final Graphics2D g, final int newX, final int newY, final boolean control,
            final boolean shift) {
        // Nothing
    }
}
