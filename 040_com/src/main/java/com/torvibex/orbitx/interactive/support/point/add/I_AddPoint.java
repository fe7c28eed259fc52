package com.torvibex.orbitx.interactive.support.point.add;

import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;

/**
 * Receives the points that have to be added.
 */
public interface I_AddPoint {

    /**
     * Adds the new points.
     * @param width the horizontal move in system units.
     * @param height the vertical move in system units.
     * @param moveVector the vector containing the original point and endpoint
     * @param handleArray the handles for the points moved
     */
    void addLocalPoints(double width, double height, MoveVector moveVector, Handle[] handleArray) throws Exception;
}
