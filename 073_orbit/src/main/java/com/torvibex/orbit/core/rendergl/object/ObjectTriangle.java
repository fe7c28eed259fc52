package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;

/**
 * Definition of an object triangle.
 *
 */
public final class ObjectTriangle {

    /**
     * Object index.
     */
    private int objectIndex;

    /**
     * Point 1.
     */
    private Coordinate point0;

    /**
     * Point 2.
     */
    private Coordinate point1;

    /**
     * Point 3.
     */
    private Coordinate point2;

    /**
     * Offset added to point 1.
     */
    private Coordinate offset0;

    /**
     * Offset added to point 2.
     */
    private Coordinate offset1;

    /**
     * Offset added to point 3.
     */
    private Coordinate offset2;

    /**
     * Point 1 color.
     */
    private int color0;

    /**
     * Point 2 color.
     */
    private int color1;

    /**
     * Point 3 color.
     */
    private int color2;

    /**
     * Constructor.
     *
     * @param objectIndex Object index
     * @param point0      Point 1
     * @param point1      Point 2
     * @param point2      Point 3
     */
    public ObjectTriangle(int objectIndex, Coordinate point0, Coordinate point1,
                          Coordinate point2) {
        this.objectIndex = objectIndex;
        this.point0 = point0;
        this.point1 = point1;
        this.point2 = point2;
        // Offsets start null and colors start at 0 until a setter runs, so readers of the offsets
        // must handle null.
        offset0 = null;
        offset1 = null;
        offset2 = null;
        color0 = 0;
        color1 = 0;
        color2 = 0;
    }

    /**
     * Creates a triangle from the first three coordinates of a part.
     *
     * @param objectIndex Object index
     * @param part        SPart
     * @return ObjectTriangle
     */
    public static ObjectTriangle fromPart(int objectIndex, SPart part) {
        // Only coordinates 0, 1 and 2 are read, so the part needs at least three; any further
        // coordinates are ignored.
        return new ObjectTriangle(objectIndex, part.getCoordinate(0),
                part.getCoordinate(1),
                part.getCoordinate(2));
    }

    public final int getObjectIndex() {
        return objectIndex;
    }

    public final Coordinate getPoint0() {
        return point0;
    }

    public final Coordinate getPoint1() {
        return point1;
    }

    public final Coordinate getPoint2() {
        return point2;
    }

    /**
     * Returns the center point.
     *
     * @return Center
     */
    public final OPoint3D getCenterPoint3D() {
        // This is the average of the three vertices (the centroid). For example, (0,0,0), (3,0,0)
        // and (0,3,0) give (1,1,0).
        OPoint3D circumCenter = new OPoint3D((point0.getX() + point1.getX() +
                point2.getX()) / 3, (point0.getY() + point1.getY() +
                point2.getY()) / 3, (point0.getZ() + point1.getZ() +
                point2.getZ()) / 3, false);
        return circumCenter;
    }

    public final Coordinate getOffset0() {
        return offset0;
    }

    public final void setOffset0(Coordinate offset0) {
        this.offset0 = offset0;
    }

    public final Coordinate getOffset1() {
        return offset1;
    }

    public final void setOffset1(Coordinate offset1) {
        this.offset1 = offset1;
    }

    public final Coordinate getOffset2() {
        return offset2;
    }

    public final void setOffset2(Coordinate offset2) {
        this.offset2 = offset2;
    }

    public final int getColor0() {
        return color0;
    }

    public final void setColor0(int color0) {
        this.color0 = color0;
    }

    public final int getColor1() {
        return color1;
    }

    public final void setColor1(int color1) {
        this.color1 = color1;
    }

    public final int getColor2() {
        return color2;
    }

    public final void setColor2(int color2) {
        this.color2 = color2;
    }

    /**
     * Method to set color.
     *
     * @param color0 Color 1
     * @param color1 Color 2
     * @param color2 Color 3
     * @return ObjectTriangle
     */
    public final ObjectTriangle setColors(int color0, int color1,
                                          int color2) {
        // Returns this so it can be chained after the constructor or fromPart.
        this.color0 = color0;
        this.color1 = color1;
        this.color2 = color2;
        return this;
    }

    /**
     * Method to set color.
     *
     * @param color Color
     * @return ObjectTriangle
     */
    public final ObjectTriangle setColors3(int color) {
        // All three vertices get the same color, which gives a flat-shaded triangle.
        this.color0 = color;
        this.color1 = color;
        this.color2 = color;
        return this;
    }

    /**
     * Return the triangle's normal.
     *
     * @param alwaysForwardFacing Always forward facing
     * @return Normal
     */
    public final OPoint3D getNormal(boolean alwaysForwardFacing) {
        OPoint3D pt0 = OPoint3D.fromCoordinate(point0, false);
        OPoint3D pt1 = OPoint3D.fromCoordinate(point1, false);
        OPoint3D pt2 = OPoint3D.fromCoordinate(point2, false);
        // Unit normal of (p1 - p0) x (p2 - p0), so its direction follows the vertex order. For
        // example, (0,0,0), (1,0,0), (0,1,0) give (1,0,0) x (0,1,0) = (0,0,1); swapping p1 and p2
        // gives (0,0,-1).
        OPoint3D normal = pt1.subtract(pt0).crossProduct(pt2.subtract(
                pt0)).setLength(1);
        // The normal is flipped only when its Z is strictly negative; a normal with Z exactly 0 is
        // left as it is.
        if (alwaysForwardFacing && (normal.getZ() < 0)) {
            normal = normal.scale(-1);
        }
        return normal;
    }
}
