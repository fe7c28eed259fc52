/*
 * Holds one candidate plane as a position along an axis line: the plane passes through the axis
 * point at parameter value and uses the axis direction as its normal. getPlane builds that plane
 * lazily and caches it. updateValue moves the position to the projection of the attached points'
 * centroid and clears the cache, so setPoints must come before updateValue.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;

final class PlaneScore2ridges {

    private String type;
    private OLine3D axis;
    private double value;
    private double extent;
    private int pointCount;
    private OPlane3D plane;
    private ArrayList<OPoint3D> points;

    PlaneScore2ridges(String type, OLine3D axis, double value, double extent, int pointCount) {
        this.type = type;
        this.axis = axis;
        this.value = value;
        this.extent = extent;
        this.pointCount = pointCount;
    }

    final String getType() {
        return type;
    }

    final OLine3D getAxis() {
        return axis;
    }

    final double getExtent() {
        return extent;
    }

    final int getPointCount() {
        return pointCount;
    }

    final OPlane3D getPlane() {
        if (plane == null) {
            // Built on the first call and reused until updateValue clears it.
            plane = OPlane3D.create(axis.getPoint(value), axis.getDirection());
        }
        return plane;
    }

    final ArrayList<OPoint3D> getPoints() {
        return points;
    }

    final void setPoints(ArrayList<OPoint3D> points) {
        this.points = points;
    }

    final void updateValue() {
        OPoint3D centroid = OPoint3D.getListAverage(points);
        this.value = axis.getProjection(centroid);
        this.plane = null;
    }

    @Override
    public final String toString() {
        return "[PlaneScore:type=" + type + ",value=" + value + ",extent=" + extent + ",pointCount=" + pointCount + "]";
    }
}
