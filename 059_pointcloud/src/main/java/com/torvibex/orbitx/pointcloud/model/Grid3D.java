/*
 * Maps 3D positions to integer cell indices of an axis-aligned grid anchored at (x0, y0, z0) with
 * a separate cell size per axis, and maps cell indices back to lower corners, centers and bounds.
 * The cell sizes are inverted once in the constructor, so index lookups multiply instead of
 * divide, and Math.floor keeps negative offsets in the cell below. A GridBounds3D range of cells
 * converts to world bounds through getBounds. scale derives a grid with the same origin and
 * proportionally larger cells, and tile centers can be reprojected through CRSTransform.
 */
package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * A regular 3D grid with a separate cell size per axis.
 */
public final class Grid3D {
    private double x0, y0, z0;
    private double cellSizeX, cellSizeY, cellSizeZ;
    /**
     * Reciprocals of the cell sizes, set only in the constructor together with the sizes; a zero
     * size makes its reciprocal infinite.
     */
    private double inverseCellSizeX, inverseCellSizeY, inverseCellSizeZ;

    public Grid3D(double inX0, double inY0, double inZ0, double inCellSizeX, double inCellSizeY, double inCellSizeZ) {
        x0 = inX0;
        y0 = inY0;
        z0 = inZ0;
        cellSizeX = inCellSizeX;
        cellSizeY = inCellSizeY;
        cellSizeZ = inCellSizeZ;
        inverseCellSizeX = 1.0 / inCellSizeX;
        inverseCellSizeY = 1.0 / inCellSizeY;
        inverseCellSizeZ = 1.0 / inCellSizeZ;
    }

    // getters

    public final double getX0() {
        return x0;
    }

    public final double getY0() {
        return y0;
    }

    public final double getZ0() {
        return z0;
    }

    public final double getCellSizeX() {
        return cellSizeX;
    }

    public final double getCellSizeY() {
        return cellSizeY;
    }

    public final double getCellSizeZ() {
        return cellSizeZ;
    }

    public final OPoint3D getCellSize() {
        return new OPoint3D(cellSizeX, cellSizeY, cellSizeZ, false);
    }

    // get tile index

    public final int getTileIndexX(double inX) {
        double index = (inX - x0) * inverseCellSizeX;
        // Math.floor rounds toward negative infinity. With x0 0 and size 2, an x of -0.5 gives
        // -0.25 and cell -1, while 3.9 gives 1.95 and cell 1.
        int ixIndex = (int) Math.floor(index);
        return ixIndex;
    }

    public final int getTileIndexY(double inY) {
        double index = (inY - y0) * inverseCellSizeY;
        int iyIndex = (int) Math.floor(index);
        return iyIndex;
    }

    public final int getTileIndexZ(double inZ) {
        double index = (inZ - z0) * inverseCellSizeZ;
        int izIndex = (int) Math.floor(index);
        return izIndex;
    }

    public final GridPoint3D getTileIndex(Coordinate inCoordinate) {
        return new GridPoint3D(getTileIndexX(inCoordinate.getX()), getTileIndexY(inCoordinate.getY()), getTileIndexZ(inCoordinate.getZ()));
    }

    /**
     * Writes into a caller-supplied GridPoint3D instead of allocating one, so a single index
     * object can be reused across many points.
     */
    public final void getTileIndexTo(Coordinate inCoordinate, GridPoint3D outIndex) {
        outIndex.x = getTileIndexX(inCoordinate.getX());
        outIndex.y = getTileIndexY(inCoordinate.getY());
        outIndex.z = getTileIndexZ(inCoordinate.getZ());
    }

    // get tile position

    public final double getTilePositionX(int inIXIndex) {
        // Lower edge of a cell; with x0 100 and size 5, index -2 gives 90.
        return x0 + inIXIndex * cellSizeX;
    }

    public final double getTilePositionY(int inIYIndex) {
        return y0 + inIYIndex * cellSizeY;
    }

    public final double getTilePositionZ(int inIZIndex) {
        return z0 + inIZIndex * cellSizeZ;
    }

    //**** tile center and bounds

    public final Coord3dDouble getTileCenter(GridPoint3D inIndex) {
        // Lower edge plus half a cell: with x0 0 and size 2, index 3 gives 6 + 1 = 7.
        double x = getTilePositionX(inIndex.x) + 0.5 * cellSizeX;
        double y = getTilePositionY(inIndex.y) + 0.5 * cellSizeY;
        double z = getTilePositionZ(inIndex.z) + 0.5 * cellSizeZ;
        return new Coord3dDouble(x, y, z);
    }

    public final OPoint3D getTileCenterPoint(int inIndexX, int inIndexY, int inIndexZ) {
        double x = getTilePositionX(inIndexX) + 0.5 * cellSizeX;
        double y = getTilePositionY(inIndexY) + 0.5 * cellSizeY;
        double z = getTilePositionZ(inIndexZ) + 0.5 * cellSizeZ;
        return new OPoint3D(x, y, z, true);
    }

    // get a transformed tile center

    public final Coord3dDouble getTransformedTileCenter(GridPoint3D inIndex, String inFromProjection, String inToProjection) {
        // The center is computed in the grid's own coordinates first, then converted from
        // inFromProjection to inToProjection by CRSTransform.
        Coord3dDouble cloudCenter = getTileCenter(inIndex);
        return CRSTransform.transformCoordinate(cloudCenter, inFromProjection, inToProjection);
    }

    public final SpatialBounds getTileBounds(GridPoint3D inIndex) {
        double sx0 = getTilePositionX(inIndex.x);
        double sx1 = sx0 + cellSizeX;
        double sy0 = getTilePositionY(inIndex.y);
        double sy1 = sy0 + cellSizeY;
        double sz0 = getTilePositionZ(inIndex.z);
        double sz1 = sz0 + cellSizeZ;
        SpatialBounds bounds = new SpatialBounds();
        // Adding the lower and upper corners makes the bounds span exactly one cell, from its
        // lower edge to the lower edge of the next index.
        bounds.addXYZ(sx0, sy0, sz0);
        bounds.addXYZ(sx1, sy1, sz1);
        return bounds;
    }

    // get tile index at bounds

    public final int getMinTileX(SpatialBounds inBounds) {
        return getTileIndexX(inBounds.getMinX());
    }

    public final int getMinTileY(SpatialBounds inBounds) {
        return getTileIndexY(inBounds.getMinY());
    }

    public final int getMinTileZ(SpatialBounds inBounds) {
        return getTileIndexZ(inBounds.getMinZ());
    }

    public final int getMaxTileX(SpatialBounds inBounds) {
        return getTileIndexX(inBounds.getMaxX());
    }

    public final int getMaxTileY(SpatialBounds inBounds) {
        return getTileIndexY(inBounds.getMaxY());
    }

    public final int getMaxTileZ(SpatialBounds inBounds) {
        return getTileIndexZ(inBounds.getMaxZ());
    }

    // get spatial bounds

    public final SpatialBounds getBounds(GridBounds3D inGridBounds) {
        SpatialBounds bounds = new SpatialBounds();
        bounds.addXYZ(getTilePositionX(inGridBounds.min.x), getTilePositionY(inGridBounds.min.y), getTilePositionZ(inGridBounds.min.z));
        // The upper corner uses max + 1 so the last cell is included in full: min index 0 and max
        // index 2 with size 10 span 0 to 30.
        bounds.addXYZ(getTilePositionX(inGridBounds.max.x + 1), getTilePositionY(inGridBounds.max.y + 1), getTilePositionZ(inGridBounds.max.z + 1));
        return bounds;
    }

    // scale

    public final Grid3D scale(double inScaleFactor) {
        // The origin is kept and every cell size is multiplied. With factor 2, boundaries at the
        // origin stay aligned and each new cell covers two old ones per axis.
        return new Grid3D(x0, y0, z0, inScaleFactor * cellSizeX, inScaleFactor * cellSizeY, inScaleFactor * cellSizeZ);
    }

    // output

    public final String toString() {
        return "[Grid3D:x0=" + x0 + ",y0=" + y0 + ",z0=" + z0 + ",sx=" + cellSizeX + ",sy=" + cellSizeY + ",sz=" + cellSizeZ + "]";
    }
}
