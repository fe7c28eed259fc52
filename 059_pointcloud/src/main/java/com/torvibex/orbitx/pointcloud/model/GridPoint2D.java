package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.geom.OBounds2D;

/**
 * An index (ix,iy) in a 2D grid.
 * <p>
 * Coordinates are discrete integers RELATIVE to a grid system.
 * Therefore the distance computation is done in integer arithmetic.
 */
public final class GridPoint2D implements Comparable<GridPoint2D> {
    public int x, y;

    public GridPoint2D(int inIX, int inIY) {
        x = inIX;
        y = inIY;
    }

    //***** distance

    public final int distanceSq(GridPoint2D target) {
        int dx = target.x - x;
        int dy = target.y - y;
        return (dx * dx) + (dy * dy);
    }

    //***** bounds

    public final OBounds2D getBounds() {
        // The unit square of the cell in index space, from (x,y) to (x+1,y+1).
        OBounds2D bounds = new OBounds2D();
        bounds.addXY(x, y);
        bounds.addXY(x + 1, y + 1);
        return bounds;
    }

    //***** comparable methods

    @Override
    public final int compareTo(GridPoint2D target) {
        // Orders by x, then y.
        int c;
        c = x - target.x;
        if (c != 0) return c;
        c = y - target.y;
        if (c != 0) return c;
        return 0;
    }

    //***** equals

    public final boolean equals(Object inObject) {
        if (inObject instanceof GridPoint2D == false) return false;
        GridPoint2D p2 = (GridPoint2D) inObject;
        if ((p2.x == x) && (p2.y == y)) return true;
        else return false;
    }

    @Override
    public final int hashCode() {
        return 31 * x + y;
    }

    //***** output

    @Override
    public final String toString() {
        return "[GridPoint2D:" + x + "," + y + "]";
    }

}
