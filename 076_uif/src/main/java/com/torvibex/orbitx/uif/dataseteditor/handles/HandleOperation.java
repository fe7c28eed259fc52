package com.torvibex.orbitx.uif.dataseteditor.handles;

/**
 * An operation that is performed on a selected set of handles, or on a selected set of handle groups, or on a selected
 | set of handle boxes. It is started by the HandleBoxManager when it accepts a press, and then receives the drag and
 | release events.
 */
public interface HandleOperation
{
    /**
     * Gets the groups upon which this operation acts.
     * @return The groups upon which this operation acts.
     */
    public HandleGroup[] getHandleGroups();

    /**
     * Processes an event when the mouse is pressed on a handle, group or box. The operation may refuse the
     | events, for example if too many objects are selected, or because the selected ones are not handled by this
     | operation.
     * @param events The events triggered by the press.
     * @return True if the operation captures the events, false if it refuses them.
     */
   public boolean pressed(HandleEvent[] events);

    /**
     * Processes an event when the mouse is dragged on a handle or group.
     * @param events The events triggered by the drag.
     */
   public void dragged(HandleEvent[] events);

    /**
     * Processes an event when the mouse is released on a handle or group.
     * @param events The events triggered by the release.
     */
   public void released(HandleEvent[] events);
}
