/*
 * Holds a mutable integer cell index. It provides integer squared distance, ordering by x then y
 * then z, value-based equals and hashCode, and a step that halves each axis through divideByTwo
 * into a caller-supplied index.
 */
package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.tool.Numbers;

/**
 * An index (ix,iy,iz) in a 3D grid.
 * <p>
 * Coordinates are discrete integers RELATIVE to a grid system.
 * Therefore the distance computation is done in integer arithmetic.
 */
public final class GridPoint3D implements Comparable<GridPoint3D> {
    public int x, y, z;

    //***** constructors

    public GridPoint3D() {
    }

    public GridPoint3D(int inIX, int inIY, int inIZ) {
        x = inIX;
        y = inIY;
        z = inIZ;
    }

    //***** distance

    public final int distanceSq(GridPoint3D target) {
        int dx = target.x - x;
        int dy = target.y - y;
        int dz = target.z - z;
        // Computed in int; for example, (0,0,0) to (1,2,2) gives 1 + 4 + 4 = 9.
        return (dx * dx) + (dy * dy) + (dz * dz);
    }

    //***** bounds

    public final OBounds3D getBounds() {
        OBounds3D bounds = new OBounds3D();
        // Unit box in index units, from the index to index + 1 on each axis.
        bounds.addXYZ(x, y, z);
        bounds.addXYZ(x + 1, y + 1, z + 1);
        return bounds;
    }

    //***** comparison

    public final boolean same(GridPoint3D p2) {
        // Unlike equals, this takes a GridPoint3D directly with no type check, so a null argument
        // throws, while equals(null) returns false.
        if ((p2.x == x) && (p2.y == y) && (p2.z == z)) return true;
        else return false;
    }

    //***** comparable methods

    @Override
    public final int compareTo(GridPoint3D target) {
        int c;
        // Orders by x, then y, then z, using the sign of each difference; (1,5,0) sorts before
        // (2,0,0).
        c = x - target.x;
        if (c != 0) return c;
        c = y - target.y;
        if (c != 0) return c;
        c = z - target.z;
        if (c != 0) return c;
        return 0;
    }

    //***** equals

    public final boolean equals(Object inObject) {
        if (inObject instanceof GridPoint3D == false) return false;
        GridPoint3D p2 = (GridPoint3D) inObject;
        if ((p2.x == x) && (p2.y == y) && (p2.z == z)) return true;
        else return false;
    }

    @Override
    public final int hashCode() {
        // Combines x, y and z with factor 31, so indices that equals treats as equal, field by
        // field, always produce equal hashes.
        return 31 * (31 * x + y) + z;
    }

    //***** copy

    public final GridPoint3D copy() {
        return new GridPoint3D(x, y, z);
    }

    //***** output

    public final String toStringXYZ() {
        return "[" + x + "," + y + "," + z + "]";
    }

    @Override
    public final String toString() {
        return "[GridPoint3D:" + x + "," + y + "," + z + "]";
    }

    //***** next level index

    private static int divideByTwo(int index) {
        // Negative indices are lowered by one before being passed to Numbers.divInt with divisor
        // 2; zero and positive indices are passed unchanged.
        if (index < 0) return Numbers.divInt(index - 1, 2);
        else return Numbers.divInt(index, 2);
    }

    public final void getNextLevelIndex(GridPoint3D outIndex) {
        // Each axis reads only its own field before writing it, so outIndex may be this point
        // itself.
        outIndex.x = divideByTwo(x);
        outIndex.y = divideByTwo(y);
        outIndex.z = divideByTwo(z);
    }

}
