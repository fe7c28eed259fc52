package com.torvibex.orbitx.interactive.support.point.move;

import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;

/**
 * Moves single point handles or whole handle groups. Implementations may throw, and the callers in
 * this package log such failures rather than rethrow them.
 */
public interface I_MovePoint {
    /**
     * Move the points of the given handles.
     * @param handles The list of the handle
     * @param move The MoveVector describing the move
     */
    void moveLocalPoints(Handle[] handles, MoveVector move) throws Exception;


    /**
     * Move some handle groups
     * @param groups The list of groups of handle
     * @param move The MoveVector describing the move
     */
    void moveLocalGroups(HandleGroup[] groups, MoveVector move) throws Exception;

}
