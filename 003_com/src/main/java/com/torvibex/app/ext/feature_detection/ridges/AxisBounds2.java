package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;

/**
 * An axis and the minimum and maximum projected values found for the
 * points added to it.
 */
final class AxisBounds2 {

    private OLine3D axis;

    private boolean initialized;

    private double min;

    private double max;

    AxisBounds2(OLine3D axis) {
        this.axis = axis;
    }

    /**
     * Update the minimum and maximum extent of the projections of the given
     * points down this axis.
     *
     * @param points A list of points.
     */
    final void addPoints(ArrayList<OPoint3D> points) {
        // The first point sets both bounds. Until then min and max stay 0.0, and an empty list
        // leaves them unchanged.
        for (int i = 0; i < points.size(); i += 1) {
            OPoint3D point =  points.get(i);
            double val = axis.getProjection(point);
            if (initialized) {
                if (val < min) {
                    min = val;
                }
                if (val > max) {
                    max = val;
                }
            } else {
                min = val;
                max = val;
                initialized = true;
            }
        }
    }

    final OLine3D getAxis() {
        return axis;
    }

    final double getMin() {
        return min;
    }

    final double getMax() {
        return max;
    }

    /**
     * Replaces only the upper bound and does not check it against min.
     */
    final void setMax(double max) {
        this.max = max;
    }

}
