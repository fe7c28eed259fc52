package com.torvibex.orbitx.interactive.support.point.move;

import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;

import java.awt.geom.Point2D;

/**
 * Moves handles that lie along a line or inside groups. Implementations may throw, and the callers
 * in this package log such failures rather than rethrow them.
 */
public interface I_MoveLine {
    /**
     * Move the handles located along the specified line.
     * @param handles The list of handles to move.
     * @param start The starting location of the line
     * @param end The ending location of the line
     * @param move The MoveVector describing the move
     */
    void moveLocalLines(Handle[][] handles, Point2D.Double start, Point2D.Double end, MoveVector move) throws Exception;

    /**
     * Move some handle groups
     * @param groups The groups of handles to move
     * @param move The moveVector describing the move
     */
    void moveLocalGroups(HandleGroup[] groups, MoveVector move) throws Exception;
}
