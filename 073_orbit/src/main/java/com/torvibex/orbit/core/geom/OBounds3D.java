package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;

/**
 * 3D extent (Axis Aligned Bounding Box). Can be used to compute extent in space
 */
public final class OBounds3D {

    // Internal
    private boolean valid = false;
    /**
     * While valid is true, min <= max on every axis as long as values change only through the add
     * methods; while valid is false the stored values carry no meaning and the getters throw.
     */
    private double minX = 0;
    private double minY = 0;
    private double minZ = 0;
    private double maxX = 0;
    private double maxY = 0;
    private double maxZ = 0;

    public static OBounds3D fromBounds(SpatialBounds extent) {
        OBounds3D result = new OBounds3D();
        // An invalid SpatialBounds gives an invalid result rather than a box at the origin.
        if (extent.isValid()) {
            result.addXYZ(extent.getMinX(), extent.getMinY(), extent.getMinZ());
            result.addXYZ(extent.getMaxX(), extent.getMaxY(), extent.getMaxZ());
        }
        return result;
    }

    /**
     * Create an extent from specified points
     * @param x0 First point, x value
     * @param y0 First point, y value
     * @param z0 First point, z value
     * @param x1 Second point, x value
     * @param y1 Second point, y value
     * @param z1 Second poitn, z value
     * @return Extent
     */
    public static OBounds3D fromXYZ(double x0, double y0, double z0,
                                    double x1, double y1, double z1) {
        // The two points may be given in any order; addXYZ sorts each axis, e.g. (5,0,0) and
        // (1,2,3) give min (1,0,0) and max (5,2,3).
        OBounds3D result = new OBounds3D();
        result.addXYZ(x0, y0, z0);
        result.addXYZ(x1, y1, z1);
        return result;
    }

    /**
     * Create an extent from specified points
     * @param x0 First point, x value
     * @param y0 First point, y value
     * @param x1 Second point, x value
     * @param y1 Second point, y value
     * @return Extent
     */
    public static OBounds3D fromXY(double x0, double y0,
                                   double x1, double y1) {
        // Z is fixed at 0 for both points, so the result is flat in Z.
        return fromXYZ(x0, y0, 0.0, x1, y1, 0.0);
    }

    /* ############################################## */
    /* ################ UPDATE FUNCTIONS ################ */
    /* ############################################## */

    /**
     * Empty extent content
     */
    public final void clear() {
        valid = false;
    }

    /**
     * Add a coordinate to the extent.
     * @param x Coordinate x
     * @param y Coordinate y
     * @param z Coordinate z
     */
    public final void addXYZ(double x, double y, double z) {
        // The first point replaces any values left from before a clear(), so clear() only needs to
        // reset the flag.
        if (!valid) { // first point
            minX = x;
            minY = y;
            minZ = z;
            maxX = x;
            maxY = y;
            maxZ = z;
            valid = true;
        } else {
            // bounds are valid
            if (x < minX) {
                minX = x;
            } else if (x > maxX) {
                maxX = x;
            }

            if (y < minY) {
                minY = y;
            } else if (y > maxY) {
                maxY = y;
            }

            if (z < minZ) {
                minZ = z;
            } else if (z > maxZ) {
                maxZ = z;
            }
        }
    }

    /**
     * Add extent to the current extent.
     */
    public final void addExtent(double x0, double y0, double z0,
                                double x1, double y1, double z1) {
        // On an invalid extent the first call resets the values, so the result is exactly the box
        // spanned by the two points.
        addXYZ(x0, y0, z0);
        addXYZ(x1, y1, z1);
    }

    /**
     * Add coordinate to extent
     */
    public final void add(OPoint3D p) {
        // A null point throws NullPointerException.
        addXYZ(p.getX(), p.getY(), p.getZ());
    }

    /**
     * Add coordinate to extent
     */
    public final void addCoordinate(Coordinate c) {
        addXYZ(c.getX(), c.getY(), c.getZ());
    }

    /**
     * Add another extent to this extent
     */
    public final void addBounds3D(OBounds3D ext) {
        // Null or invalid input is ignored and leaves this extent unchanged.
        if ((ext != null) && (ext.isValid())) {
            addExtent(
                    ext.getMinX(), ext.getMinY(), ext.getMinZ(),
                    ext.getMaxX(), ext.getMaxY(), ext.getMaxZ());
        }
    }

    /**
     * Add spatial bounds to this extent
     */
    public final void addBounds(SpatialBounds ext) {
        if ((ext != null) && (ext.isValid())) {
            addExtent(
                    ext.getMinX(), ext.getMinY(), ext.getMinZ(),
                    ext.getMaxX(), ext.getMaxY(), ext.getMaxZ());
        }
    }

    /**
     * Add margin to extent
     * @param amount Margin amount.
     */
    public final void addMargin(double amount) {
        // Applied on both sides, so each size grows by twice the amount: width 10 with margin 1
        // becomes 12. An invalid extent stays invalid.
        if (valid) {
            minX -= amount;
            maxX += amount;
            minY -= amount;
            maxY += amount;
            minZ -= amount;
            maxZ += amount;
        }
    }

    /**
     * Refresh the extent, move all coordinates with inputted offsets
     * @param dx Offset to x value
     * @param dy Offset to y value
     * @param dz Offset to z value
     */
    public final void move(double dx, double dy, double dz) {
        // Shifts both corners by the same offsets, so sizes are unchanged; an invalid extent stays
        // invalid.
        if (valid) {
            minX += dx;
            minY += dy;
            minZ += dz;
            maxX += dx;
            maxY += dy;
            maxZ += dz;
        }
    }

    /* ############################################## */
    /* ################ ACCESSOR ################ */
    /* ############################################## */

    /**
     * Accessor
     * @return Is valid, or is empty
     */
    public final boolean isValid() {
        return valid;
    }

    /**
     * Accessor
     * @return Minimal X value
     */
    public final double getMinX() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return minX;
        }
    }

    /**
     * Accessor
     * @return Minimal Y value
     */
    public final double getMinY() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return minY;
        }
    }

    /**
     * Accessor
     * @return Minimal Z value
     */
    public final double getMinZ() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return minZ;
        }
    }

    /**
     * Accessor
     * @return Maximal X value
     */
    public final double getMaxX() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return maxX;
        }
    }

    /**
     * Accessor
     * @return Maximal Y value
     */
    public final double getMaxY() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return maxY;
        }
    }

    /**
     * Accessor
     * @return Maximal Z value
     */
    public final double getMaxZ() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return maxZ;
        }
    }

    /**
     * Modifier
     */
    public final void setMinMaxZ(double minz, double maxz) {
        // The valid flag is not touched and the order is not checked; callers must pass minz <=
        // maxz to keep the min <= max rule.
        minZ = minz;
        maxZ = maxz;
    }

    /**
     * Flat Z
     */
    public final void setFlatZ(double z) {
        // Makes the box flat in Z, so isEmpty() returns true afterward.
        minZ = z;
        maxZ = z;
    }

    /**
     * Accessor
     * @return Min point
     */
    public final OPoint3D getMin() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return new OPoint3D(minX, minY, minZ, false);
        }
    }

    /**
     * Accessor
     * @return Max point
     */
    public final OPoint3D getMax() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return new OPoint3D(maxX, maxY, maxZ, false);
        }
    }

    /**
     * Accessor
     * @return Center point
     */
    public final OPoint3D getCenter() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            // Midpoint on each axis, e.g. x 0..10 gives 5.
            return new OPoint3D(
                    ((minX + maxX) * 0.5),
                    ((minY + maxY) * 0.5),
                    ((minZ + maxZ) * 0.5), false);
        }
    }

    /**
     * Accessor
     * @return Size 3D
     */
    public final OPoint3D getSize() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return new OPoint3D(maxX - minX, maxY - minY, maxZ - minZ, false);
        }
    }

    /**
     * Accessor
     * @return Size in X
     */
    public final double getSizeX() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return maxX - minX;
        }
    }

    /**
     * Accessor
     * @return Size in Y
     */
    public final double getSizeY() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return maxY - minY;
        }
    }

    /**
     * Accessor
     * @return Size in Z
     */
    public final double getSizeZ() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return maxZ - minZ;
        }
    }

    /**
     * Accessor
     * @return Width in X
     */
    public final double getWidth() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            // Same value as getSizeX().
            return maxX - minX;
        }
    }

    /**
     * Accessor
     * @return Height in Y
     */
    public final double getHeight() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return maxY - minY;
        }
    }

    /**
     * Accessor
     * @return Depth in Z
     */
    public final double getDepth() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            return maxZ - minZ;
        }
    }

    /**
     * Accessor
     * @return True if the extent is flat along at least one axis
     */
    public final boolean isEmpty() {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            // A box built from a single point, or from fromXY, is flat in at least one axis and so
            // reports true here.
            if ((minX == maxX) || (minY == maxY) || (minZ == maxZ)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Accessor
     * @param flag Corner index bits: 1 selects max X, 2 max Y, 4 max Z
     * @param result Point receiving the corner
     */
    public final void getCorner(int flag, OPoint3D result) {
        // flag runs 0..7 across the eight corners: 0 is the min corner, 7 the max corner, 5 is
        // (maxX, minY, maxZ). Higher bits are ignored.
        result.setX(((flag & 1) == 0) ? minX : maxX);
        result.setY(((flag & 2) == 0) ? minY : maxY);
        result.setZ(((flag & 4) == 0) ? minZ : maxZ);
    }

    /* ############################################## */
    /* ################ TOOL FUNCTIONS ############## */
    /* ############################################## */


    /**
     * Compute the closest position from inputted point.
     * @return Position
     */
    public final OPoint3D getClosestPoint(OPoint3D point) {
        // Unlike most accessors this returns null for an invalid extent instead of throwing.
        if (!valid) return null;

        double x = point.getX();
        double y = point.getY();
        double z = point.getZ();

        // 1- Limit to min
        if (x < minX) {
            x = minX;
        }

        if (y < minY) {
            y = minY;
        }

        if (z < minZ) {
            z = minZ;
        }

        // 2- limit to max
        if (x > maxX) {
            x = maxX;
        }

        if (y > maxY) {
            y = maxY;
        }

        if (z > maxZ) {
            z = maxZ;
        }

        return new OPoint3D(x, y, z, true);
    }

    /**
     * Closest distance
     * @return distance between the closest point of my extent and
     * the specified point, 0 if the point is in extent.
     */
    public final double getClosestDistance(OPoint3D p) {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            // check if point is in extent
            if (contains(p) == true) {
                return 0.0;
            } else {
                double x = p.getX();
                double y = p.getY();
                double z = p.getZ();

                // Find min
                if (x < this.getMinX()) {
                    x = this.getMinX();
                } else if (x > this.getMaxX()) {
                    x = this.getMaxX();
                }

                if (y < this.getMinY()) {
                    y = this.getMinY();
                } else if (y > this.getMaxY()) {
                    y = this.getMaxY();
                }

                if (z < this.getMinZ()) {
                    z = this.getMinZ();
                } else if (z > this.getMaxZ()) {
                    z = this.getMaxZ();
                }

                return p.getDistanceXYZ(x, y, z);
            }
        }
    }

    /**
     * Find the furthest corner of the extent to the target point.
     * @return Distance to that corner
     */
    public final double getFurthestDistance(OPoint3D p) {
        if (valid == false) {
            throw new RuntimeException("OBounds3D : The bounds are not valid");
        } else {
            double cX = 0.5 * (minX + maxX);
            double cY = 0.5 * (minY + maxY);
            double cZ = 0.5 * (minZ + maxZ);

            // On each axis the corner on the far side of the center is chosen, e.g. x 0..10 with
            // p.x = 2 picks 10. At exactly the center min is picked, which is equally far.
            double x = (p.getX() < cX) ? maxX : minX;
            double y = (p.getY() < cY) ? maxY : minY;
            double z = (p.getZ() < cZ) ? maxZ : minZ;

            return p.getDistanceXYZ(x, y, z);
        }
    }

    /* ############################################## */
    /* ################ CONTAINS ############## */
    /* ############################################## */

    /**
     * Return TRUE if pos is in extent's projection
     */
    public final boolean containsXY(double x, double y) {
        // Invalid extents contain nothing; Z is ignored and the bounds are inclusive.
        if (valid == false) {
            return false;
        } else {
            if ((x >= minX) && (x <= maxX)
                    && (y >= minY) && (y <= maxY)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Check is the coordinate is inside extent (3d)
     */
    public final boolean containsXYZ(double x, double y, double z) {
        // Bounds are inclusive, so points on a face count as inside.
        if (valid == false) {
            return false;
        } else {
            if ((x >= minX) && (x <= maxX)
                    && (y >= minY) && (y <= maxY)
                    && (z >= minZ) && (z <= maxZ)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Check is the coordinate is inside extent (3d)
     */
    public final boolean contains(OPoint3D coord) {
        return containsXYZ(coord.getX(), coord.getY(), coord.getZ());
    }

    /**
     * Returns TRUE if the box intersects the "rectangle" given.
     */
    public final boolean hasOverlapXYZ(double minx, double miny, double minz,
                                       double maxx, double maxy, double maxz) {
        if (valid == false) {
            return false;
        } else {
            // Inverse min and max if needed
            double _minx = Math.min(minx, maxx);
            double _miny = Math.min(miny, maxy);
            double _minz = Math.min(minz, maxz);

            double _maxx = Math.max(minx, maxx);
            double _maxy = Math.max(miny, maxy);
            double _maxz = Math.max(minz, maxz);

            // Bounds are inclusive, so boxes that only share a face, edge or corner count as
            // overlapping.
            if ((_maxx >= minX) && (_minx <= maxX)
                    && (_maxy >= minY) && (_miny <= maxY)
                    && (_maxz >= minZ) && (_minz <= maxZ)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Check is the two bounding box are intersected
     */
    public final boolean hasOverlap(OBounds3D ext) {
        // ext must not be null; an invalid ext never overlaps.
        if (ext.isValid() == false) {
            return false;
        } else {
            return hasOverlapXYZ(
                    ext.getMinX(), ext.getMinY(), ext.getMinZ(),
                    ext.getMaxX(), ext.getMaxY(), ext.getMaxZ());
        }
    }

    /**
     * Check is two boxes are intersecting
     */
    public final boolean hasPointBoxOverlap(OPoint3D p0, OPoint3D p1) {
        return hasOverlapXYZ(
                p0.getX(), p0.getY(), p0.getZ(),
                p1.getX(), p1.getY(), p1.getZ());
    }

    /**
     * Check is two boxes are intersecting
     */
    public final boolean hasCoordinateBoxOverlap(Coordinate p0, Coordinate p1) {
        return hasOverlapXYZ(p0.getX(), p0.getY(), p0.getZ(),
                p1.getX(), p1.getY(), p1.getZ());
    }

    /**
     * Return Intersected box between two boxes
     * @return New extent, invalid one if non-intersection found
     */
    public final OBounds3D getBoundsIntersection(final OBounds3D ext) {
        OBounds3D result = new OBounds3D();
        if (valid == false) {
            return result;
        }
        // Either invalid extent gives an invalid result.
        if (ext.valid == false) {
            return result;
        }

        // x
        double a = Math.max(minX, ext.minX);
        double b = Math.min(maxX, ext.maxX);
        // Strict test: boxes that only touch, or share a zero-thickness face, give an invalid
        // result here, while hasOverlapXYZ reports them as overlapping.
        if (a >= b) {
            return result;
        }

        // y
        a = Math.max(minY, ext.minY);
        b = Math.min(maxY, ext.maxY);
        if (a >= b) {
            return result;
        }

        // z
        a = Math.max(minZ, ext.minZ);
        b = Math.min(maxZ, ext.maxZ);
        if (a >= b) {
            return result;
        }

        // Create final result
        result.valid = true;
        // Each axis becomes the overlap of both ranges, e.g. x 0..10 and 5..20 give x 5..10.
        result.minX = Math.max(minX, ext.minX);
        result.maxX = Math.min(maxX, ext.maxX);
        result.minY = Math.max(minY, ext.minY);
        result.maxY = Math.min(maxY, ext.maxY);
        result.minZ = Math.max(minZ, ext.minZ);
        result.maxZ = Math.min(maxZ, ext.maxZ);

        return result;
    }

    /**
     * Convert 3D extent to Spatial bounds
     */
    public final SpatialBounds toSpatialBounds() {
        SpatialBounds ext = new SpatialBounds();
        // An invalid extent gives an empty SpatialBounds instead of throwing.
        if (valid) {
            ext.addXYZ(minX, minY, minZ);
            ext.addXYZ(maxX, maxY, maxZ);
        }
        return ext;
    }

    /**
     * Convert 3D extent to 2D extent
     */
    public final OBounds2D to2D() {
        // Z values are dropped; an invalid extent gives an empty 2D extent.
        OBounds2D ext = new OBounds2D();
        if (valid == true) {
            ext.addXY(minX, minY);
            ext.addXY(maxX, maxY);
        }
        return ext;
    }

    /**
     * Create a 2D path that represent the 2D extent.
     * @return Closed path, or null if the extent is not valid
     */
    public final SPath toPath2D() {
        if (!valid) return null;

        SPath p = new SPath(CoordinateModel.CM_2D);
        // Corners go counter-clockwise when y points up, and close() joins the last corner back to
        // the first.
        p.moveTo(new Coord2dDouble(minX, minY));
        p.lineTo(new Coord2dDouble(maxX, minY));
        p.lineTo(new Coord2dDouble(maxX, maxY));
        p.lineTo(new Coord2dDouble(minX, maxY));

        p.close();
        return p;
    }

    /* ############################################## */
    /* ################ Intersection Function ############## */
    /* ############################################## */

    /**
     * Fix bounds within an interval
     * @param t Interval parameters
     * @param a parameter a, can be greater than b
     * @param b parameter b, can be greater than a
     */
    private static void clipRange(double t[], double a, double b) {
        // Only narrows the interval, never widens it: t[0] can only rise and t[1] can only fall,
        // so clipping per axis yields the intersection of all axis ranges.
        double min_param = Math.min(a, b);
        double max_param = Math.max(a, b);

        if (min_param > t[0]) t[0] = min_param;
        if (max_param < t[1]) t[1] = max_param;
    }

    /**
     * Compute a range of parameter value for segment inside interval.
     * Interval :
     * float tIntervalMin = 0;
     * float tIntervalMax = 1;
     * Parameter outside this interval are out of the segnment.
     * <p/>
     * In case of empty result,
     * t[0] is greater than tIntervalMin, and t[1] is lower
     * than interval
     * <p/>
     * So, range of overlap between segment and extent is tIntervalMin <= s <= tIntervalMax
     * If t[0] > tIntervalMin then we didn't overlap, if t[0] <= tIntervalMin, we don't need
     * to tackle it, it's nice ...
     *
     * @param line The line to check
     * @param t Parameter interval, t[0] minimal value and t[1] maximal value, narrowed in place
     * @return TRUE if the line overlaps the extent
     */
    public final boolean getIntersectionTo(OLine3D line, double t[]) {
        // Slab test: each axis narrows t to the parameter range where the line lies between that
        // axis's min and max. The caller's t is changed in place and may already be partly
        // narrowed when false is returned.
        if (line == null) return false;
        if (isValid() == false) return false;

        /*
         * Test x
         */
        if (line.getPoint1().getX() != line.getPoint0().getX()) {
            // clipRange takes the min and max of the two values, so a line running toward
            // decreasing x gives the same range as one running toward increasing x.
            clipRange(t, line.getPointAtX(minX), line.getPointAtX(maxX));
            // A range that shrinks to a single value (t[0] == t[1]) still counts as overlapping;
            // only a crossed range rejects.
            if (t[1] < t[0])
                return false;
        } else if ((line.getPoint0().getX() < minX) || (line.getPoint0().getX() > maxX))
            return false;

        /*
          * Test y
          */
        if (line.getPoint1().getY() != line.getPoint0().getY()) {
            clipRange(t, line.getPointAtY(minY), line.getPointAtY(maxY));
            if (t[1] < t[0])
                return false;
        } else if ((line.getPoint0().getY() < minY) || (line.getPoint0().getY() > maxY))
            return false;

        /*
          * Test z
          */
        if (line.getPoint1().getZ() != line.getPoint0().getZ()) {
            clipRange(t, line.getPointAtZ(minZ), line.getPointAtZ(maxZ));
            if (t[1] < t[0])
                return false;
        } else if ((line.getPoint0().getZ() < minZ) || (line.getPoint0().getZ() > maxZ))
            return false;

        return true;
    }

    /**
     * Compute the overlap between a segment and an extent.
     *
     * @param line The line to check
     * @return The parameter value in segment representation, or null if not overlapping.
     */
    public final double[] getIntersection(OLine3D line) {
        // Starting from [0, 1] limits the result to the segment between point0 and point1 rather
        // than the infinite line.
        double tLimit[] = new double[2];
        tLimit[0] = 0;
        tLimit[1] = 1;

        boolean intersection = getIntersectionTo(line, tLimit);
        if (intersection == false) {
            return null;
        }
        return tLimit;
    }

    /**
     * Check if there are an intersection or not.
     *
     * @param line The line to check
     * @return TRUE if there are one, FALSE if not
     */
    public final boolean hasIntersection(OLine3D line) {
        double[] intersection = getIntersection(line);
        if (intersection != null) return true;
        return false;
    }

    /* ############################################## */
    /* ################ UTILITIES ############## */
    /* ############################################## */

    /**
     * Clone the extent
     */
    public final OBounds3D copy() {
        OBounds3D ext = new OBounds3D();
        // The valid flag is copied too, so a copy of an invalid extent is also invalid.
        ext.valid = valid;
        ext.minX = minX;
        ext.minY = minY;
        ext.minZ = minZ;
        ext.maxX = maxX;
        ext.maxY = maxY;
        ext.maxZ = maxZ;
        return ext;
    }

    @Override
    public final String toString() {
        if (valid == false) {
            return "[OBounds3D:empty]";
        } else {
            return ("[OBounds3D:"
                    + "minX=" + minX + ","
                    + "minY=" + minY + ","
                    + "minZ=" + minZ + ","
                    + "maxX=" + maxX + ","
                    + "maxY=" + maxY + ","
                    + "maxZ=" + maxZ + "]");
        }
    }

}
