package com.torvibex.orbit.tool.kerneldensity;

import java.util.ArrayList;

/**
 * Source cell
 */
final class SourceCell {

    // Points of the cell
    private ArrayList<SourcePoint> points;
    // Arrays of X, Y and weight after packing
    double[] xs, ys, weights;

    /**
     * Constructor
     */
    SourceCell() {
        this.points = new ArrayList<SourcePoint>();
    }

    /**
     * Add point
     */
    final void addPoint(SourcePoint point) {
        // Only valid before pack(), which sets the list to null.
        this.points.add(point);
    }

    /**
     * Pack the points
     */
    final void pack() {
        // Call once: index n refers to the same point in xs, ys and weights.
        int size = this.points.size();
        this.xs = new double[size];
        this.ys = new double[size];
        this.weights = new double[size];
        for (int n = 0; n < size; n++) {
            this.xs[n] = this.points.get(n).x;
            this.ys[n] = this.points.get(n).y;
            this.weights[n] = this.points.get(n).weight;
        }
        // Remove the list not to take additional memory
        this.points = null;
    }
}
