package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbitx.uif.selection.ObjectWrapper;

/**
 * Listener for the use of the {@link SelectFunction}.
 */
public interface SelectFunctionListener {
    /**
     * This callback function is called after the selection of some objects.
     * The first parameter receives an array with the selection result. The
     * second boolean value tells if this is the first call on a selection,
     * and the last boolean value tells if the selection has been finished.
     * @param objects the objects found
     * @param isFirstCallOnSelection call on the beginning of the selection
     * @param isLastCallOnSelection call when the selection has been finished
     * @throws java.lang.Exception
     */
    public void selectedObjects(ObjectWrapper[] objects, boolean isFirstCallOnSelection,
            boolean isLastCallOnSelection) throws Exception;

}
