package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;

/**
 * This class is used to store individual score of planes.
 * The score is represented as the projection of the plane in the line
 * and the extent in the plane's direction.
 */
final class PlaneScore2 {
    /** The score type */
    private String type;
    /** The score line */
    private OLine3D line;
    /** The score projection in the line */
    private double value;
    /** The score extent in the plane's direction */
    private double extent;
    /** The number of points that compose the score */
    private int pointCount;
    /** The plane this score represents */
    private OPlane3D plane;
    /** The plane points that correspond to the score */
    private ArrayList<OPoint3D> points;

    /**
     * Creates a new plane score with the given type, line, value, extent and point count.
     * The value is the projection of the score in the line, the extent is the real world
     * extent of this score, and pointCount is the number of points that represent this value.
     * @param type the score type
     * @param line the score line
     * @param value the score projection in the line
     * @param extent the score extent along the line direction of its plane
     * @param pointCount the number of points composing the value
     */
    PlaneScore2(String type, OLine3D line, double value, double extent, int pointCount) {
        // points and plane stay null here, so addPoint fails until setPoints has supplied a list.
        this.type = type;
        this.line = line;
        this.value = value;
        this.extent = extent;
        this.pointCount = pointCount;
    }

    /**
     * Gets the score type
     * @return the score type
     */
    final String getType() {
        return type;
    }

    /**
     * Gets the score line
     * @return the score line
     */
    final OLine3D getLine() {
        return line;
    }

    /**
     * Gets the score extent in the line direction of its plane
     * @return the score extent
     */
    final double getExtent() {
        return extent;
    }

    /**
     * Gets the number of points
     * @return the number of points
     */
    final int getPointCount() {
        return pointCount;
    }

    /**
     * Built lazily from the point at parameter value on the line and the line direction. It stays
     * cached until updateValue changes value.
     */
    final OPlane3D getPlane() {
        if(plane == null) {
            OPoint3D planePoint = line.getPoint(value);
            plane = OPlane3D.create(planePoint, line.getDirection());
        }
        return plane;
    }

    /**
     * Gets the points that correspond to this score
     * @return the points composing the score
     */
    final ArrayList<OPoint3D> getPoints() {
        return points;
    }

    /**
     * Sets the points of this score
     * @param points the score points
     */
    final void setPoints(ArrayList<OPoint3D> points) {
        // pointCount is replaced by the list size, overriding the count given to the constructor.
        // The list itself is stored, not copied.
        this.points = points;
        pointCount = points.size();
    }

    /**
     * Adds a new point to this score and increments the point count.
     * This method does NOT update the value!
     * @param point the new point to add
     */
    final void addPoint(OPoint3D point) {
        // Keeps pointCount equal to the list size. value and the cached plane stay stale until
        // updateValue is called.
        points.add(point);
        pointCount++;
    }

    /**
     * Recomputes the value as the projection of the points' average on the line
     */
    final void updateValue() {
        OPoint3D newPoint = OPoint3D.getListAverage(points);
        value = line.getProjection(newPoint);
        // Drops the cached plane so the next getPlane uses the new value.
        plane = null;
    }

    public final String toString() {
        return "[PlaneScore:type=" + type + ",value=" + value + ",extent="
                + extent + ",pointCount=" + pointCount + "]";
    }

}
