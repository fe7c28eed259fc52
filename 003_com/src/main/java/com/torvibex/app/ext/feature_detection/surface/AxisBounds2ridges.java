/*
 * Tracks the range of projections of points onto one 3D axis line. Each updateBounds call projects
 * every point onto the axis and widens the stored min and max, so bounds accumulate across calls
 * rather than being reset.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;

final class AxisBounds2ridges {
    private OLine3D axis;
    private double minProjection;
    private double maxProjection;
    /**
     * False until the first point is seen; that first projection sets both min and max, and an
     * empty list leaves both at zero.
     */
    private boolean initialized;

    AxisBounds2ridges(OLine3D axis) {
        this.axis = axis;
    }

    final void updateBounds(ArrayList<OPoint3D> pointsForPlane) {
        for (int i = 0; i < pointsForPlane.size(); ++i) {
            double proj = this.axis.getProjection(pointsForPlane.get(i));
            if (this.initialized) {
                if (proj < this.minProjection) {
                    this.minProjection = proj;
                }
                if (proj <= this.maxProjection) continue;
                this.maxProjection = proj;
                continue;
            }
            this.minProjection = proj;
            this.maxProjection = proj;
            this.initialized = true;
        }
    }

    final OLine3D getAxis() {
        return this.axis;
    }

    final double getMinProjection() {
        return this.minProjection;
    }

    final double getMaxProjection() {
        return this.maxProjection;
    }

    /**
     * Overwrites the upper bound directly; a later updateBounds still widens from this value.
     */
    final void setMaxProjection(double maxProjection) {
        this.maxProjection = maxProjection;
    }
}
