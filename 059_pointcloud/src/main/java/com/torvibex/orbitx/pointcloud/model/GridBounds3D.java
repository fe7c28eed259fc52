/*
 * Tracks the smallest and largest cell index seen on each axis, growing as indices are added, and
 * answers inclusive containment and overlap tests against single indices or other bounds. min and
 * max are null and valid is false until the first add, so create or add must run before any test,
 * toString output or getBounds. The 2D tests ignore z, and the 3D tests add the z check after the
 * 2D ones.
 */
package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.geom.OBounds3D;

/**
 * A 3D bounds used to test the overlap of two sets of tiles.
 */
public final class GridBounds3D {
    public GridPoint3D min, max;
    public boolean valid;

    public GridBounds3D() {
        valid = false;
    }

    //***** factory

    public static GridBounds3D create(int inIXIndex, int inIYIndex, int inIZIndex) {
        GridBounds3D bounds = new GridBounds3D();
        bounds.add(inIXIndex, inIYIndex, inIZIndex);
        return bounds;
    }

    //***** access

    public final void add(int inIXIndex, int inIYIndex, int inIZIndex) {
        if (valid) {
            if (inIXIndex < min.x) min.x = inIXIndex;
            if (inIYIndex < min.y) min.y = inIYIndex;
            if (inIZIndex < min.z) min.z = inIZIndex;
            if (inIXIndex > max.x) max.x = inIXIndex;
            if (inIYIndex > max.y) max.y = inIYIndex;
            if (inIZIndex > max.z) max.z = inIZIndex;
        } else {
            // The first add creates separate objects for min and max, so later growth of one never
            // changes the other.
            min = new GridPoint3D(inIXIndex, inIYIndex, inIZIndex);
            max = new GridPoint3D(inIXIndex, inIYIndex, inIZIndex);
            valid = true;
        }
    }

    /**
     * Inclusive at both ends: with min x 2 and max x 5, indices 2 and 5 are inside and 6 is not.
     */
    public final boolean contains2D(int inIXIndex, int inIYIndex) {
        if (inIYIndex < min.y) return false;
        if (inIYIndex > max.y) return false;
        if (inIXIndex < min.x) return false;
        if (inIXIndex > max.x) return false;
        return true;
    }

    public final boolean contains3D(int inIXIndex, int inIYIndex, int inIZIndex) {
        if (contains2D(inIXIndex, inIYIndex) == false) return false;
        if (inIZIndex < min.z) return false;
        if (inIZIndex > max.z) return false;
        return true;
    }

    //***** overlap

    public final boolean overlap2D(GridBounds3D inTestBounds) {
        // Bounds that share even one cell count as overlapping: ranges 0..3 and 3..7 on every axis
        // pass all checks.
        if (min.y > inTestBounds.max.y) return false;
        if (max.y < inTestBounds.min.y) return false;
        if (min.x > inTestBounds.max.x) return false;
        if (max.x < inTestBounds.min.x) return false;
        return true;
    }

    public final boolean overlap3D(GridBounds3D inTestBounds) {
        if (overlap2D(inTestBounds) == false) return false;
        if (min.z > inTestBounds.max.z) return false;
        if (max.z < inTestBounds.min.z) return false;
        return true;
    }

    //***** global bounds

    public final OBounds3D getBounds() {
        // Unites the unit boxes of the min and max cells, giving a box in index units from min to
        // max + 1 on each axis, not in world coordinates.
        OBounds3D bounds = new OBounds3D();
        bounds.addBounds3D(min.getBounds());
        bounds.addBounds3D(max.getBounds());
        return bounds;
    }

    //***** output

    public final String toString() {
        return "[GridBounds3D:min=" + min + ",max=" + max + "]";
    }

}
