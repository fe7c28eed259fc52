package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.segment.LineSegment;

/**
 * 3D line segment
 *
 */
public final class OLine3D {

    /**
     * The mutable flag is fixed at construction. The direction field is set only for immutable
     * lines; mutable lines read their points on every call, because the points can change after
     * construction.
     */
    private boolean mutable;
    private OPoint3D start;
    private OPoint3D end;
    private OPoint3D direction;

    public OLine3D(OPoint3D start, OPoint3D end, boolean mutableLine) {
        if (start == null) {
            throw new IllegalArgumentException("OLine3D : Segment start point is null");
        }
        if (end == null) {
            throw new IllegalArgumentException("OLine3D : Segment end point is null");
        }
        // Passing the same object for both ends is rejected even for mutable lines, since moving
        // one end would always move the other.
        if (end == start) {
            throw new IllegalArgumentException("OLine3D : Same start and end point in segment " + start);
        }
        // Coinciding coordinates are rejected only for immutable lines. A mutable line may start
        // degenerate, as create() does, and be edited later, so its length can be zero.
        if (!mutableLine && end.isEqual(start)) {
            throw new IllegalArgumentException("OLine3D : Start and end points of segment coincide " + start + " and " + end);
        }
        if (mutableLine) {
            mutable = true;
            this.start = start;
            this.end = end;
        } else {
            // The points are converted to immutable form before direction is cached, so the cached
            // vector matches the stored points.
            this.start = start.asImmutable();
            this.end = end.asImmutable();
            direction = this.end.subtract(this.start);
        }
    }

    /**
     * Creates a new mutable Line
     *
     * @return a new line
     */
    public static OLine3D create() {
        // Two separate point objects, so the identity check in the constructor passes.
        return new OLine3D(OPoint3D.create(), OPoint3D.create(), true);
    }

    /**
     * Create an immutable line from two points
     *
     * @param start first point
     * @param end   second point
     * @return immutable line
     */
    public static OLine3D fromPoints(OPoint3D start, OPoint3D end) {
        return new OLine3D(start, end, false);
    }

    /**
     * Create an immutable line from six values in the form x,y,z
     *
     * @param x0 x value for start point
     * @param y0 y value for start point
     * @param z0 z value for start point
     * @param x1 x value for end point
     * @param y1 y value for end point
     * @param z1 z value for end point
     * @return immutable line
     */
    public static OLine3D fromXYZ(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new OLine3D(new OPoint3D(x0, y0, z0, false), new OPoint3D(x1, y1, z1, false), false);
    }

    /**
     * Create an immutable line from two coordinates
     *
     * @param start first coordinate
     * @param end   second coordinate
     * @return immutable line
     */
    public static OLine3D fromCoordinates(Coordinate start, Coordinate end) {
        return fromXYZ(start.getX(), start.getY(), start.getZ(), end.getX(), end.getY(), end.getZ());
    }

    /**
     * Create an immutable line from a line segment
     *
     * @param segment line segment
     * @return immutable line
     */
    public static OLine3D fromSegment(LineSegment segment) {
        return fromCoordinates(segment.getPoint0(), segment.getPoint1());
    }

    /**
     * Returns true if the line is mutable
     *
     * @return true if the line is mutable
     */
    public final boolean isMutable() {
        return mutable;
    }

    /**
     * Returns an immutable instance
     *
     * @return immutable instance
     */
    public final OLine3D asImmutable() {
        if (mutable) {
            // Goes through the immutable constructor path, so this throws if the current points
            // coincide.
            return new OLine3D(start, end, false);
        }
        return this;
    }

    /**
     * A runtime exception is thrown if the line is not mutable
     */
    public final void checkMutable() {
        if (!mutable) {
            throw new RuntimeException("OLine3D : This line is not mutable");
        }
    }

    /**
     * Gets a point belonging to the line at the start
     *
     * @return a point belonging to the line at the start
     */
    public final OPoint3D getPoint0() {
        return start;
    }

    /**
     * Gets a point belonging to the line at the end
     *
     * @return a point belonging to the line at the end
     */
    public final OPoint3D getPoint1() {
        return end;
    }

    /**
     * Gets a point belonging to the line at long from the start point
     *
     * @param t parametric distance from start point<br>
     *          t=0.0 : point is at start point<br>
     *          t=1.0: point is at end point<br>
     *          0.0<t<1.0 : point is somewhere between start and end point<br>
     *          t<0.0:point is located in the inverse direction of the end point<br>
     *          t>1.0:point is located after the end point<br>
     * @return the point
     */
    public final OPoint3D getPoint(double t) {
        // At exactly 0.0 or 1.0 the stored start or end object itself is returned, not a new
        // point. On a mutable line that object is shared and changes with the line. Any other t
        // returns a new point.
        if (t == 0.0) {
            return start;
        } else if (t == 1.0) {
            return end;
        } else {
            if (mutable) {
                // Linear interpolation, start + t * (end - start). With start (0,0,0), end (2,4,6)
                // and t = 0.5, this gives (1,2,3).
                double x = start.getX() + t * (end.getX() - start.getX());
                double y = start.getY() + t * (end.getY() - start.getY());
                double z = start.getZ() + t * (end.getZ() - start.getZ());
                return new OPoint3D(x, y, z, false);
            } else {
                double x = start.getX() + t * direction.getX();
                double y = start.getY() + t * direction.getY();
                double z = start.getZ() + t * direction.getZ();
                return new OPoint3D(x, y, z, false);
            }
        }
    }

    /**
     * Gets a point belonging to the line at long from the start point point
     * This method stores the result in a provided point
     *
     * @param t     parametric distance from start point<br>
     *              t=0.0 : point is at start point<br>
     *              t=1.0: point is at end point<br>
     *              0.0<t<1.0 : point is somewhere between start and end point<br>
     *              t<0.0:point is located in the inverse direction of the end point<br>
     *              t>1.0:point is located after the end point<br>
     * @param point the point where to store the result
     */
    public final void getPointTo(double t, OPoint3D point) {
        // Copies coordinates rather than the reference, so the caller's point never aliases the
        // line's points.
        if (t == 0.0) {
            point.setXYZ(start.getX(), start.getY(), start.getZ());
        } else if (t == 1.0) {
            point.setXYZ(end.getX(), end.getY(), end.getZ());
        } else {
            if (mutable) {
                point.setXYZ(start.getX() + t * (end.getX() - start.getX()),
                        start.getY() + t * (end.getY() - start.getY()),
                        start.getZ() + t * (end.getZ() - start.getZ()));
            } else {
                point.setXYZ(start.getX() + t * direction.getX(),
                        start.getY() + t * direction.getY(),
                        start.getZ() + t * direction.getZ());
            }
        }
    }

    /**
     * Gets the X value of a point belonging to the line at long from the start point
     *
     * @param t parametric distance from start point<br>
     *          t=0.0 : point is at start point<br>
     *          t=1.0: point is at end point<br>
     *          0.0<t<1.0 : point is somewhere between start and end point<br>
     *          t<0.0:point is located in the inverse direction of the end point<br>
     *          t>1.0:point is located after the end point<br>
     * @return X value of the point
     */
    public final double getPointX(double t) {
        if (t == 0.0) {
            return start.getX();
        } else if (t == 1.0) {
            return end.getX();
        } else {
            if (mutable) {
                return start.getX() + t * (end.getX() - start.getX());
            } else {
                return start.getX() + t * direction.getX();
            }
        }
    }

    /**
     * Gets the Y value of a point belonging to the line at long from the start point
     *
     * @param t parametric distance from start point<br>
     *          t=0.0 : point is at start point<br>
     *          t=1.0: point is at end point<br>
     *          0.0<t<1.0 : point is somewhere between start and end point<br>
     *          t<0.0:point is located in the inverse direction of the end point<br>
     *          t>1.0:point is located after the end point<br>
     * @return Y value of the point
     */
    public final double getPointY(double t) {
        if (t == 0.0) {
            return start.getY();
        } else if (t == 1.0) {
            return end.getY();
        } else {
            if (mutable) {
                return start.getY() + t * (end.getY() - start.getY());
            } else {
                return start.getY() + t * direction.getY();
            }
        }
    }

    /**
     * Gets the Z value of a point belonging to the line at long from the start point
     *
     * @param t parametric distance from start point<br>
     *          t=0.0 : point is at start point<br>
     *          t=1.0: point is at end point<br>
     *          0.0<t<1.0 : point is somewhere between start and end point<br>
     *          t<0.0:point is located in the inverse direction of the end point<br>
     *          t>1.0:point is located after the end point<br>
     * @return Z value of the point
     */
    public final double getPointZ(double t) {
        if (t == 0.0) {
            return start.getZ();
        } else if (t == 1.0) {
            return end.getZ();
        } else {
            if (mutable) {
                return start.getZ() + t * (end.getZ() - start.getZ());
            } else {
                return start.getZ() + t * direction.getZ();
            }
        }
    }

    /**
     * Returns a point belonging to the line at a specific distance from
     * the start point
     *
     * @param distance distance from the start point
     * @return the point
     */
    public final OPoint3D getPointAtDistance(double distance) {
        // The distance is turned into t by dividing by the length. With length 10 and distance
        // 2.5, t is 0.25. A zero-length mutable line gives a non-finite t. Negative distances or
        // distances past the length extrapolate beyond the ends.
        return getPoint(distance / getLength());

    }

    /**
     * Returns a point belonging to the line at a specific distance from
     * the start point
     * and stores it in a provided point
     *
     * @param distance distance from the start point
     * @param point    the point where to store the result
     */
    public final void getPointAtDistanceTo(double distance, OPoint3D point) {
        getPointTo(distance / getLength(), point);
    }

    /**
     * Gets the value of t for a specific X value
     *
     * @param x X value
     * @return value of t to getPointTo(t) for a point at X
     */
    public final double getPointAtX(double x) {
        // Solves the X interpolation for t. With start x = 2, end x = 6 and x = 3, t = 0.25. When
        // both ends share the same X, the division by zero gives an infinite or NaN t.
        return (x - start.getX()) / (end.getX() - start.getX());
    }

    /**
     * Stores the point at x into a provided point
     *
     * @param x     X value
     * @param point where to store the result
     */
    public final void getPointAtXTo(double x, OPoint3D point) {
        getPointTo(getPointAtX(x), point);
        // X is overwritten after interpolation so the stored value equals the requested x exactly,
        // free of rounding from t.
        point.setX(x);
    }

    /**
     * Gets the value of t for a specific Y value
     *
     * @param y Y value
     * @return value of t to getPointTo(t) for a point at Y
     */
    public final double getPointAtY(double y) {
        return (y - start.getY()) / (end.getY() - start.getY());
    }

    /**
     * Stores the point at Y into a provided point
     *
     * @param y     Y value
     * @param point where to store the result
     */
    public final void getPointAtYTo(double y, OPoint3D point) {
        getPointTo(getPointAtY(y), point);
        // Y is overwritten so it equals the requested y exactly.
        point.setY(y);
    }

    /**
     * Gets the value of t for a specific Z value
     *
     * @param z Z value
     * @return value of t to getPointTo(t) for a point at Z
     */
    public final double getPointAtZ(double z) {
        return (z - start.getZ()) / (end.getZ() - start.getZ());
    }

    /**
     * Stores the point at Z into a provided point
     *
     * @param z     Z value
     * @param point where to store the result
     */
    public final void getPointAtZTo(double z, OPoint3D point) {
        getPointTo(getPointAtZ(z), point);
        // Z is overwritten so it equals the requested z exactly.
        point.setZ(z);
    }

    /**
     * Returns the direction vector of the line
     * end.subtract(start)
     *
     * @return direction vector of the line
     */
    public final OPoint3D getDirection() {
        // An immutable line returns its cached direction object itself. A mutable line returns a
        // new vector on each call.
        if (mutable) {
            return end.subtract(start);
        } else {
            return direction;
        }
    }

    /**
     * Stores the direction vector of the line
     * result=end.subtract(start)
     *
     * @param result where to store the result
     */
    public final void getDirectionTo(OPoint3D result) {
        if (mutable) {
            // Order matters: result is first set to end, then start is subtracted in place.
            result.set(end);
            result._subtract(start);
        } else {
            result.set(direction);
        }
    }

    /**
     * Returns a point that is the difference of the two points of the segment
     *
     * @return end.subtract(start)
     */
    public final OPoint3D getDifference() {
        return getDirection();
    }

    /**
     * Swap direction of a segment
     * end.subtract(start) becomes start.subtract(end)
     *
     * @return new inverted line segment
     */
    public final OLine3D swapDirection() {
        // Keeps the mutability of this line. For a mutable line, the new line holds the same point
        // objects as this one.
        return new OLine3D(end, start, mutable);
    }

    /**
     * Length squared of the line
     *
     * @return length squared of the line
     */
    public final double getSquaredLength() {
        if (mutable) {
            double dx = end.getX() - start.getX();
            double dy = end.getY() - start.getY();
            double dz = end.getZ() - start.getZ();
            return dx * dx + dy * dy + dz * dz;
        } else {
            double x = direction.getX();
            double y = direction.getY();
            double z = direction.getZ();
            return x * x + y * y + z * z;
        }
    }

    /**
     * Returns length of the line
     *
     * @return length of the line
     */
    public final double getLength() {
        return Math.sqrt(getSquaredLength());
    }

    /**
     * Gets the projection parametric value
     *
     * @param point point to be projected
     * @return t parametric value of the projected point on the line
     * {@link #getPoint(double)}
     */
    public final double getProjection(OPoint3D point) {
        double dx = point.getX() - start.getX();
        double dy = point.getY() - start.getY();
        double dz = point.getZ() - start.getZ();
        if (mutable) {
            // Dot product of (point - start) with the direction, divided by the squared length.
            // The result is unclamped. With start (0,0,0), end (10,0,0) and point (5,3,0), t = 50
            // / 100 = 0.5. A zero-length mutable line gives NaN.
            return (dx * (end.getX() - start.getX()) + dy * (end.getY() - start.getY()) + dz * (end.getZ() - start.getZ())) / getSquaredLength();
        } else {
            return (dx * direction.getX() + dy * direction.getY() + dz * direction.getZ()) / getSquaredLength();
        }
    }

    /**
     * Gets the point belonging to the line at the projection of the point
     * on this line
     *
     * @param point point to be projected
     * @return the projected point
     */
    public final OPoint3D getProjectionPoint(OPoint3D point) {
        return getPoint(getProjection(point));
    }

    /**
     * Returns the squared distance from a point to the line
     *
     * @param point point
     * @return squared distance from the point to the line
     */
    public final double getSquaredDistance(OPoint3D point) {
        // Uses the unclamped projection, so this is the distance to the infinite line, not the
        // segment.
        OPoint3D projected = getPoint(getProjection(point));
        //Get the projected point at the specified length of the line
        return projected.getSquaredDistance(point);
    }

    /**
     * Returns the distance from a point to the line
     *
     * @param point point
     * @return distance from the point to the line
     */
    public final double getDistance(OPoint3D point) {
        return Math.sqrt(getSquaredDistance(point));
    }

    /**
     * Returns the distance from a point to the line segment
     *
     * @param point point
     * @return distance from the point to the line segment
     */
    public final double getSegmentDistance(OPoint3D point) {
        double projection = getProjection(point);
        // Clamping t to [0,1] keeps the closest point on the segment; beyond either end, the
        // nearest endpoint is used.
        if (projection < 0.0) {
            projection = 0.0;
        } else if (projection > 1.0) {
            projection = 1.0;
        }
        //Get the projected point at the specified length of the line
        OPoint3D closest = getPoint(projection);
        return closest.getDistance(point);
    }

    /**
     * The value is very low
     *
     * @param value value to be checked
     * @return true if the value is very low
     */
    static boolean isNearZero(double value) {
        // The threshold 1e-6 is absolute, not scaled by the size of the value.
        if (value == 0.0) {
            return true;
        } else if (Math.abs(value) < 0.000001) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the two lines are parallel
     *
     * @param other other line
     * @return true if the two lines are parallel
     */
    public final boolean isParallel(OLine3D other) {
        OPoint3D d1 = getDifference();
        OPoint3D d2 = other.getDifference();
        double a = d1.dotProduct(d1);
        double b = d1.dotProduct(d2);
        double c = d2.dotProduct(d2);
        // a*c - b*b equals the squared length of d1 × d2 and is not normalized, so the test
        // depends on segment lengths. With d1 = (1,0,0) and d2 = (1,0.0001,0), the value is about
        // 1e-8, which counts as parallel. Scaling both vectors by 100 gives about 1, which does
        // not.
        return isNearZero(a * c - b * b);
    }

    /**
     * Returns the scalar value that should be applied to this line
     * to have the coordinate of the intersection point on the line:
     * getPoint(getIntersection(other)).
     * A runtime exception is thrown if the lines are parallel.
     *
     * @param other other line
     * @return scalar value that should be applied to this line to have
     * the coordinate of the intersection point on the line
     * @see #getPoint(double)
     */
    public final double getIntersection(OLine3D other) {
        OPoint3D d1 = getDifference();
        OPoint3D d2 = other.getDifference();
        // r runs from the other line's start to this line's start. Its sign matters for d, e and
        // the resulting t.
        OPoint3D r = start.subtract(other.start);
        double a = d1.dotProduct(d1);
        double b = d1.dotProduct(d2);
        double c = d2.dotProduct(d2);
        double d = d1.dotProduct(r);
        double e = d2.dotProduct(r);
        double t;
        double denom = a * c - b * b;
        if (isNearZero(denom)) {
            throw new RuntimeException("OLine3D : Lines " + this + " and " + other + " are parallel when intersecting");
        } else {
            // This is the parameter of the point on this line closest to the other infinite line.
            // For skew lines, which never meet, it is still returned. t is not limited to [0,1].
            t = (b * e - c * d) / denom;
        }
        return t;
    }

    /**
     * Checks if two lines are intersecting and returns the intersection
     * parameter to be used for the current line
     *
     * @param other other line
     * @return null if the lines are parallel or the value t that must be used
     * on the current line to have the intersection point getPoint(t)
     * @see #getPoint(double)
     * @see #getIntersection(OLine3D)
     */
    public final Double checkIntersection(OLine3D other) {
        // Same computation as getIntersection, except that null is returned instead of throwing.
        // The two formulas must be kept in sync.
        OPoint3D d1 = getDifference();
        OPoint3D d2 = other.getDifference();
        OPoint3D r = start.subtract(other.start);
        double a = d1.dotProduct(d1);
        double b = d1.dotProduct(d2);
        double c = d2.dotProduct(d2);
        double d = d1.dotProduct(r);
        double e = d2.dotProduct(r);
        double denom = a * c - b * b;
        if (isNearZero(denom)) {
            return null;
        } else {
            return (b * e - c * d) / denom;
        }
    }

    /**
     * Find intersection point between two lines
     *
     * @param other another line
     * @return null if the lines are parallel or the intersection point
     */
    public final OPoint3D getIntersectionPoint(OLine3D other) {
        Double t = checkIntersection(other);
        if (t == null) {
            return null;
        } else {
            // The point lies on this line. For skew lines, it is the point closest to the other
            // line, not a shared point.
            return getPoint(t);
        }
    }

    /**
     * Find the angle in radians between two lines
     * If lines are parallel, null is returned
     *
     * @param other another line
     * @return null if the lines are parallel or the smallest crossing angle in radians
     */
    public final Double getAngle(OLine3D other) {
        // The intersection is computed only to detect parallel lines; the point itself is not
        // used.
        OPoint3D intersection = getIntersectionPoint(other);
        if (intersection == null) {
            return null;
        } else {
            double angle = OPoint3D.getAngle(getDirection(), other.getDirection());
            // Obtuse angles are folded to their acute counterpart, so reversing either line does
            // not change the result.
            if (angle > Math.PI / 2) {
                angle = Math.PI - angle;
            }
            return angle;
        }
    }

    /**
     * Moves a point from p0 to p1 with a scalar value t
     *
     * @param p0     first point
     * @param p1     second point
     * @param t      scalar value
     * @param result where to store the result
     */
    public static void move(OPoint3D p0, OPoint3D p1, double t, OPoint3D result) {
        // Same interpolation as getPoint. t = 0 gives p0, t = 1 gives p1, and values outside [0,1]
        // extrapolate.
        result.setXYZ(p0.getX() + t * (p1.getX() - p0.getX()),
                p0.getY() + t * (p1.getY() - p0.getY()),
                p0.getZ() + t * (p1.getZ() - p0.getZ()));
    }

    @Override
    public final String toString() {
        return "[OLine3D:p0=" + start + ",p1=" + end + "]";
    }

}
