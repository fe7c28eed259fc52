package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Rectangle;

// contain the interpreted position (result of the closest point, intersection point...)
public final class ViewCursorPosition {
    // position coordinate system
    private String crs;

    // projection in use
    private ViewProjection projection;

    // points used for the symbol, and points found on the object
    private OPoint3D[] symbolPoints = new OPoint3D[32];
    private OPoint3D[] objectPoints;
    private OPlane3D objectPlane;

    public final String getCRS() {
        return crs;
    }

    public final void setCRS(String v) {
        crs = v;
    }

    public final ViewProjection getProjection() {
        return projection;
    }

    public final void setProjection(ViewProjection v) {
        projection = v;
    }

    public final OPoint3D[] getObjectPoints() {
        return objectPoints;
    }

    public final void setObjectPoints(OPoint3D[] points) {
        objectPoints = points;
    }

    public final OPoint3D[] getSymbolPoints() {
        return symbolPoints;
    }

    public final void setSymbolPoints(OPoint3D[] points) {
        symbolPoints = points;
    }

    public final OPlane3D getObjectPlane() {
        return objectPlane;
    }

    public final void setObjectPlane(OPlane3D v) {
        objectPlane = v;
    }

    /**
     * Returns the absolute cosine between the plane normal and the view ray, so the result lies
     * between 0 and 1 whichever side the normal faces. It returns -1 when no inclination is
     * defined: a path is set, or the position, plane or projection is missing.
     */
    public final double getObjectPlaneInclination() {

        // geometry has precedence over plane: no inclination for a path
        if (this.geometry != null) {
            return -1.0f;
        }

        // return -1 for undefined inclination
        if (position == null) {
            return -1.0f;
        }
        if (objectPlane == null) {
            return -1.0f;
        }
        if (projection == null) {
            return -1.0f;
        }

        // compute angle between plane normal and view direction:
        // build line between view origin and cursor position, then normalize its
        // direction. The dot product between this line direction and the plane
        // normal is the cosine of the angle between the plane normal and the view ray
        OPoint3D direction = (new OLine3D(projection.getOrigin(), position, false)) .getDirection().setLength(1.0);
        return Math.abs(objectPlane.getNormal().dotProduct(direction));
    }

    // intersection or final point
    private OPoint3D position;

    public final OPoint3D getPosition() {
        return position;
    }

    public final void setPosition(OPoint3D v) {
        position = v;
    }

    /**
     * A path, when set, wins over the plane. With neither a path nor a plane, every point counts
     * as error 0.
     */
    public final double getPointError(OPoint3D position) {
        if (this.geometry != null) {
            return ViewCursor.getGeometryDistance(geometry, position);
        }

        if (objectPlane != null) {
            return objectPlane.getDistance(position);
        }

        return 0.0f;
    }

    /**
     * Null or empty object points give 0 rather than a division by zero. For example, errors 0.1
     * and 0.3 average to 0.2.
     */
    public final double getPointMeanError() {
        if (objectPoints == null) return 0.0f;
        if (objectPoints.length == 0) return 0.0f;

        double error = 0.0f;
        for (int i = 0; i < objectPoints.length; i++) {
            error += getPointError(objectPoints[i]);
        }

        return error / objectPoints.length;
    }

    /**
     * Needs at least one object point and a position, since index 0 seeds the minimum.
     */
    public final double getErrorDistance() {
        OPoint3D point = objectPoints[0];
        double min = point.getDistance(position);
        for (int i = 0; i < objectPoints.length; i++) {
            point = objectPoints[i];
            double distance = point.getDistance(position);
            if (distance < min) {
                min = distance;
            }
        }
        return min;
    }

    // area used by point picker, for display purpose
    private Rectangle searchArea;

    public final Rectangle getSearchArea() {
        return searchArea;
    }

    public final void setSearchArea(Rectangle v) {
        searchArea = v;
    }

    // path the cursor is on, if any
    private SPath geometry;

    public final SPath getGeometry() {
        return geometry;
    }

    public final void setGeometry(SPath v) {
        geometry = v;
    }

    // ------------------------------------------------------------------------

    public ViewCursorPosition() {

        // create n symbol points
        for (int i = 0; i < symbolPoints.length; i++) {
            // Fill all 32 slots so that symbol points are never null until setSymbolPoints
            // replaces the array.
            symbolPoints[i] = OPoint3D.create();
        }

        // An empty array rather than null, so the mean error of a fresh position is 0.
        objectPoints = new OPoint3D[0];
    }

}
