package com.torvibex.app.ext.contour_lines.model;

/**
 * Coordinate of a vertex
 */

public interface I_Vertex {

    /**
     * BourkeResult flattens vertices as X, Y, Z, in that order.
     */
    double getX();

    double getY();

    double getZ();

}
