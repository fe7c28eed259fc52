package com.torvibex.orbitx.uif.viewer.cursor.planes;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;

// the 'bounds' of a set of points along an axis
final class AxisBounds {

    /**
     * The axis line onto which the samples are projected to get their coordinates.
     */
    private OLine3D line;
    private boolean initialized;
    private double min;
    private double max;

    AxisBounds(OLine3D line) {

        this.line = line;
        this.initialized = false;
        this.min = 0.0;
        this.max = 0.0;
    }

    /**
     * The first sample ever seen sets both min and max. Later calls only widen the range and never
     * reset it. An empty list changes nothing, so bounds stay 0.0 until a sample arrives.
     */
    final void extendBounds(ArrayList<OPoint3D> samples) {
        // initialize with min and max of samples or extend with them
        for (int s = 0; s < samples.size(); s++) {

            // get sample coordinate along the axis
            double projection = line.getProjection(samples.get(s));

            // evaluate bounds
            if (this.initialized) {
                if (projection < this.min) {
                    this.min = projection;
                }
                if (projection > this.max) {
                    this.max = projection;
                }
            } else {
                this.min = projection;
                this.max = projection;
                this.initialized = true;
            }
        }
    }

    final OLine3D getLine() {
        return line;
    }

    final double getMin() {
        return min;
    }

    /**
     * These setters override the bounds without touching the initialized flag.
     */
    final void setMin(double v) {
        min = v;
    }

    final double getMax() {
        return max;
    }

    final void setMax(double v) {
        max = v;
    }
}
