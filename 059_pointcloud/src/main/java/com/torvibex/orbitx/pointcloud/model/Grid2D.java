/*
 * Maps x and y positions to integer cell indices of an axis-aligned grid anchored at (x0, y0), and
 * maps indices back to the lower edges of cells. Altitude is never discretized, so getTileIndex
 * always returns a GridPoint3D with z set to 0. The min and max tile helpers apply the same
 * mapping to the edges of a SpatialBounds.
 */
package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * A 2D grid of rectangular cells (without discretizing the altitude).
 */
public final class Grid2D {
    private double x0, y0;
    private double cellWidth, cellHeight;

    public Grid2D(double inX0, double inY0, double inCellWidth, double inCellHeight) {
        x0 = inX0;
        y0 = inY0;
        cellWidth = inCellWidth;
        cellHeight = inCellHeight;
    }

    // getters

    public final double getX0() {
        return x0;
    }

    public final double getY0() {
        return y0;
    }

    public final double getCellWidth() {
        return cellWidth;
    }

    public final double getCellHeight() {
        return cellHeight;
    }

    // get tile index

    public final int getTileIndexX(double inX) {
        double index = (inX - x0) / cellWidth;
        // The cast truncates toward zero, so negative fractions need the decrement below to round
        // down. Example with x0 0 and width 10: x -5 gives -0.5, the cast gives 0 and the
        // correction gives -1; x -10 gives exactly -1 and stays -1.
        int ixIndex = (int) index;
        if ((index < 0) && (ixIndex != index)) ixIndex--; // take floor for negative numbers
        return ixIndex;
    }

    public final int getTileIndexY(double inY) {
        double index = (inY - y0) / cellHeight;
        int iyIndex = (int) index;
        if ((index < 0) && (iyIndex != index)) iyIndex--; // take floor for negative numbers
        return iyIndex;
    }

    public final GridPoint3D getTileIndex(Coordinate inCoordinate) {
        return new GridPoint3D(getTileIndexX(inCoordinate.getX()), getTileIndexY(inCoordinate.getY()), 0);
    }

    // get tile position

    public final double getTilePositionX(int inIXIndex) {
        // Lower edge of a cell and the inverse of getTileIndexX: index 3 with x0 0 and width 10
        // gives 30, which maps back to index 3.
        return x0 + inIXIndex * cellWidth;
    }

    public final double getTilePositionY(int inIYIndex) {
        return y0 + inIYIndex * cellHeight;
    }

    // get tile index at bounds

    public final int getMinTileX(SpatialBounds inBounds) {
        return getTileIndexX(inBounds.getMinX());
    }

    public final int getMinTileY(SpatialBounds inBounds) {
        return getTileIndexY(inBounds.getMinY());
    }

    public final int getMaxTileX(SpatialBounds inBounds) {
        // Uses the upper edge of the bounds, so a max lying exactly on a cell edge, such as 20
        // with width 10, falls in cell 2 even though the bounds touch that cell only at its lower
        // edge.
        return getTileIndexX(inBounds.getMaxX());
    }

    public final int getMaxTileY(SpatialBounds inBounds) {
        return getTileIndexY(inBounds.getMaxY());
    }
}
