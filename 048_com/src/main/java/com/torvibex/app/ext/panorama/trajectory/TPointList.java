/*
 * Collects trajectory points in insertion order; getPointList returns the backing list itself, so
 * callers' changes affect it.
 */
package com.torvibex.app.ext.panorama.trajectory;

import java.util.ArrayList;

public final class TPointList {
    
    private ArrayList<TPoint> points = new ArrayList<TPoint>(1000);
    
    public final void addPoint(TPoint p) {
        points.add(p);
    }

    public final ArrayList<TPoint> getPointList() {
        return points;
    }
}
