/*
 * Holds its four values in final fields set once by the package-private constructor, so a
 * candidate never changes after it is created, and only classes in this package can build or read
 * one.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.awt.Color;

/**
 * One candidate intersection of the mouse ray with the ground or a reference plane, with its
 * distance to the view centre, the snap color to show and the plane that was hit.
 */
final class MeasureIntersection {
    /**
     * Stored exactly as given. Nothing here checks its sign or unit, so callers that rank
     * candidates by it must supply comparable values.
     */
    private final double distance;
    private final OPoint3D intersection;
    private final Color color;
    private final OPlane3D plane;

    MeasureIntersection(double distance, OPoint3D intersection, Color color, OPlane3D plane) {
        this.distance = distance;
        this.intersection = intersection;
        this.color = color;
        this.plane = plane;
    }

    double getDistance() {
        return distance;
    }

    OPoint3D getIntersection() {
        return intersection;
    }

    Color getColor() {
        return color;
    }

    OPlane3D getPlane() {
        return plane;
    }
}
