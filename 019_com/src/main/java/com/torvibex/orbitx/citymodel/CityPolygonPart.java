package com.torvibex.orbitx.citymodel;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.spath.SPart;

/**
 * The part of a polygon.
 */

public final class CityPolygonPart {

    /** The part identifier. */
    public String partId;

    /** The part type. */
    public String type;

    /** The point list. */
    public CityCoordinate[] pointList;

    /** True if the part has (u,v) texture coordinates. */
    public boolean hasUV;

    /**
     * Creates a new instance of CityPolygonPart.
     * @param partId The part identifier.
     * @param type The part type.
     * @param pointList The point list.
     * @param hasUV True if the part has UV coordinates.
     */
    public CityPolygonPart(String partId, String type, CityCoordinate[] pointList, boolean hasUV) {
        super();
        this.partId = partId;
        this.type = type;
        // The array is stored as given, not copied, so later changes made by the caller show
        // through here.
        this.pointList = pointList;
        this.hasUV = hasUV;
    }

    /**
     * Does nothing; the point list is already a fixed-size array.
     */

    public void trim() {
    }

    /**
     * Return true if this polygon part is closed in 3D space.
     * @return True if this polygon part is closed.
     */

    public boolean isClosed3D() {
        // Only the first and last points are compared; a null pointList throws
        // NullPointerException and an empty one an index error.
        return pointList[0].isEqual3D(pointList[pointList.length-1]);
    }

    /**
     * True if has valid UV.
     * @return True if has valid UV.
     */

    public boolean hasValidUV() {
        if (!hasUV) {
            return false;
        }
        // Fewer than 3 points cannot form a polygon, so such a part never has valid UV, even when
        // hasUV is set.
        if (pointList.length < 3) {
            return false;
        }
        // Both u and v must lie in the closed range [0, 1]; exactly 0.0 and 1.0 are accepted.
        for (CityCoordinate coordinate : pointList) {
            if (coordinate.getU() < 0.0) {
                return false;
            }
            if (coordinate.getU() > 1.0) {
                return false;
            }
            if (coordinate.getV() < 0.0) {
                return false;
            }
            if (coordinate.getV() > 1.0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return a path describing this polygon part.
     * @param x X translation.
     * @param y Y translation.
     * @param z Z translation.
     * @return A path, the last point is equal to the first point, or null if there are fewer than 3 points.
     */

    public SPart getPart(double x, double y, double z) {
        if (pointList == null) {
            return null;
        }
        if (pointList.length < 3) {
            return null;
        }

        // Create the part.

        SPart part = new SPart(CoordinateModel.CM_3D);

        for (CityCoordinate coordinate : pointList) {
            // The translation is added to every position, while u and v pass through unchanged.
            part.lineTo(new TexCoord3d(x+coordinate.getX(), y+coordinate.getY(), z+coordinate.getZ(), coordinate.getU(), coordinate.getV()));
        }

        // If the path is not closed, close it.
        if (!part.isClosed()) {
            part.close();
        }
        return part;
    }

    /**
     * Interpolate points and uv coordinates from a normalized position within this triangle.
     * @param u The weight of the second point.
     * @param v The weight of the third point.
     * @param coordinate The resulting 3d coordinate plus (u,v) texture coordinate.
     */

    public void interpolateTriangle(double u, double v, CityCoordinate coordinate) {
        // Only the first three points are used, so the list must hold at least 3; any further
        // points are ignored.
        CityCoordinate p1 = pointList[0];
        CityCoordinate p2 = pointList[1];
        CityCoordinate p3 = pointList[2];

        // Each value is p1 + u*(p2-p1) + v*(p3-p1): u=0,v=0 gives p1, u=1,v=0 gives p2, and
        // u=0.5,v=0.5 gives the midpoint of p2 and p3.
        double x = p1.getX() + u * (p2.getX() - p1.getX()) + v * (p3.getX() - p1.getX());
        double y = p1.getY() + u * (p2.getY() - p1.getY()) + v * (p3.getY() - p1.getY());
        double z = p1.getZ() + u * (p2.getZ() - p1.getZ()) + v * (p3.getZ() - p1.getZ());
        double uu = p1.getU() + u * (p2.getU() - p1.getU()) + v * (p3.getU() - p1.getU());
        double vv = p1.getV() + u * (p2.getV() - p1.getV()) + v * (p3.getV() - p1.getV());

        // The result is written into the caller's coordinate, not into a new object.
        coordinate.setX(x);
        coordinate.setY(y);
        coordinate.setZ(z);
        coordinate.setU(uu);
        coordinate.setV(vv);
    }

    /**
     * Return the surface area of the part.
     * @return The surface area of the part.
     */

    public double getSurfaceArea() {
        // No translation is applied, since shifting a part does not change its area; parts with
        // fewer than 3 points report 0.0.
        SPart part = getPart(0.0, 0.0, 0.0);
        if (part == null) {
            return 0.0;
        }
        return part.calculateArea();
    }

}
