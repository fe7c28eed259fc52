/*
 * Models a 2D line through two points, parameterised so that t = 0 is the start point and t = 1 is
 * the end point, with values outside [0, 1] extending past either end. Immutable instances convert
 * their points with asImmutable and cache the direction and the implicit-equation coefficients
 * once at construction. Mutable instances keep the caller's point objects and recompute these
 * values from them on every call. Most queries reduce to two primitives: getProjection and the
 * intersection methods yield a t that getPoint or getPointTo turns into a point, and getValue
 * yields a signed side value used by the side tests. Static helpers clip a Point2D.Double pair to
 * a rectangle in place and fit a least-squares line to a point list.
 */
package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.toolx.math.DoubleDenseMatrix;
import com.torvibex.toolx.math.DoubleLeastSquares;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public final class OLine2D {
    /**
     * When true, start and end are the caller's own objects, so changing those points moves this
     * line, and direction and the coefficients stay unset.
     */
    private boolean mutable;
    private OPoint2D start;
    private OPoint2D end;
    /**
     * Cached end minus start for immutable lines; mutable lines leave it null and compute
     * differences inline.
     */
    private OPoint2D direction;
    /**
     * coefA, coefB and coefC hold the implicit form A*x + B*y + C, which is zero on the line; they
     * are set only for immutable lines.
     */
    private double coefA;
    private double coefB;
    private double coefC;

    public OLine2D(OPoint2D start, OPoint2D end, boolean mutable) {
        if (start == null) {
            throw new IllegalArgumentException("OLine2D : Segment start point is null");
        }
        if (end == null) {
            throw new IllegalArgumentException("OLine2D : Segment end point is null");
        }
        // Passing the same object for both ends is rejected even for mutable lines, whereas
        // coordinates that coincide are rejected only for immutable ones.
        if (end == start) {
            throw new IllegalArgumentException("OLine2D : Same start and end point in segment " + start);
        }
        if (!(mutable || (!end.isEqual(start)))) {
            throw new IllegalArgumentException("OLine2D : Start and end points of segment coincide " + start + " and " + end);
        }
        if (mutable) {
            this.mutable = true;
            this.start = start;
            this.end = end;
        } else {
            this.start = start.asImmutable();
            this.end = end.asImmutable();
            direction = this.end.subtract(this.start);
            // For example, start (0,0) and end (2,0) give direction (2,0), A = 0, B = -2, C = 0,
            // so the point (0,1) evaluates to -2.
            coefA = direction.getY();
            coefB = -direction.getX();
            coefC = this.end.getX() * this.start.getY() - this.start.getX() * this.end.getY();
        }
    }

    /**
     * Passes mutable so that only distinct point objects are required, not distinct coordinates.
     */
    public static OLine2D create() {
        return new OLine2D(OPoint2D.create(), OPoint2D.create(), true);
    }

    public static OLine2D fromPoints(OPoint2D start, OPoint2D end) {
        return new OLine2D(start, end, false);
    }

    public static OLine2D fromXY(double x1, double y1, double x2, double y2) {
        return new OLine2D(new OPoint2D(x1, y1, false), new OPoint2D(x2, y2, false), false);
    }

    public static OLine2D fromCoordinates(Coordinate coordinate, Coordinate coordinate1) {
        return fromXY(coordinate.getX(), coordinate.getY(), coordinate1.getX(), coordinate1.getY());
    }

    public static OLine2D fromSegment(LineSegment segment) {
        return fromCoordinates(segment.getPoint0(), segment.getPoint1());
    }

    public static OLine2D fromPoint2Ds(Point2D.Double start, Point2D.Double end) {
        return fromXY(start.getX(), start.getY(), end.getX(), end.getY());
    }

    public final boolean isMutable() {
        return this.mutable;
    }

    /**
     * Takes a snapshot of the current point values; an immutable line is returned unchanged.
     */
    public final OLine2D asImmutable() {
        if (mutable) {
            return new OLine2D(this.start, this.end, false);
        }
        return this;
    }

    public final void checkMutable() {
        if (!this.mutable) {
            throw new RuntimeException("OLine2D : This line is not mutable");
        }
    }

    public final OPoint2D getPoint0() {
        return this.start;
    }

    public final OPoint2D getPoint1() {
        return this.end;
    }

    /**
     * At exactly t = 0 or t = 1 the stored point object itself is returned, not a copy. For a
     * mutable line that is the live endpoint. For example, (0,0) to (2,4) at t = 0.5 gives (1,2).
     */
    public final OPoint2D getPoint(double t) {
        if (t == 0.0D) {
            return start;
        }
        if (t == 1.0D) {
            return end;
        }
        if (mutable) {
            double x = start.getX() + t * (end.getX() - start.getX());
            double y = start.getY() + t * (end.getY() - start.getY());
            return new OPoint2D(x, y, false);
        }
        double x = start.getX() + t * direction.getX();
        double y = start.getY() + t * direction.getY();
        return new OPoint2D(x, y, false);
    }

    /**
     * Same rule as getPoint, but writes into out instead of allocating, so it can be called
     * repeatedly with no garbage.
     */
    public final void getPointTo(double t, OPoint2D out) {
        if (t == 0.0D) {
            out.setXY(start.getX(), start.getY());
        } else {
            if (t == 1.0D) {
                out.setXY(end.getX(), end.getY());
            } else {
                if (mutable) {
                    out.setXY(start.getX() + t * (end.getX() - start.getX()), start.getY() + t * (end.getY() - start.getY()));
                } else {
                    out.setXY(start.getX() + t * direction.getX(), start.getY() + t * direction.getY());
                }

            }
        }
    }

    /**
     * Converts a distance measured from the start into a fraction of the length. For example,
     * length 5 and distance 2.5 give t = 0.5.
     */
    public final OPoint2D getPointAtDistance(double distance) {
        return getPoint(distance / getLength());
    }

    public final void getPointAtDistanceTo(double distance, OPoint2D out) {
        getPointTo(distance / getLength(), out);
    }

    /**
     * Returns the parameter t at which the line reaches x, not a point. For example, start x 1 and
     * end x 5 with x = 3 give 0.5. When both ends share x, the divisor is zero and the result is
     * infinite or NaN under double arithmetic.
     */
    public final double getPointAtX(double x) {
        return (x - start.getX()) / (end.getX() - start.getX());
    }

    public final void getPointAtXTo(double x, OPoint2D out) {
        getPointTo(getPointAtX(x), out);
        // Overwrites x with the requested value so that the output matches it exactly rather than
        // carrying interpolation rounding.
        out.setX(x);
    }

    public final double getPointAtY(double y) {
        return (y - start.getY()) / (end.getY() - start.getY());
    }

    public final void getPointAtYTo(double y, OPoint2D out) {
        getPointTo(getPointAtY(y), out);
        out.setY(y);
    }

    /**
     * A mutable line allocates a new difference point on every call; an immutable line returns the
     * same cached object each time.
     */
    public final OPoint2D getDirection() {
        if (mutable) {
            return end.subtract(start);
        }
        return direction;
    }

    public final OPoint2D getDifference() {
        return getDirection();
    }

    /**
     * Keeps the mutability flag, so the reversed version of a mutable line shares its point
     * objects with this one.
     */
    public final OLine2D swapDirection() {
        return new OLine2D(end, start, mutable);
    }

    public final double getSquaredLength() {
        if (mutable) {
            double x = this.end.getX() - this.start.getX();
            double y = this.end.getY() - this.start.getY();
            return (x * x) + (y * y);
        }
        double x = direction.getX();
        double y = direction.getY();
        return (x * x) + (y * y);
    }

    public final double getLength() {
        return Math.sqrt(getSquaredLength());
    }

    /**
     * Dot product of the start-to-point vector with the direction, divided by the squared length,
     * gives the t of the perpendicular foot. For example, line (0,0) to (4,0) and point (1,3) give
     * 4 / 16 = 0.25, which is the foot at (1,0).
     */
    public final double getProjection(OPoint2D point) {
        double dx = point.getX() - start.getX();
        double dy = point.getY() - start.getY();
        if (mutable) {
            return (dx * (end.getX() - start.getX()) + dy * (end.getY() - start.getY())) / getSquaredLength();
        }
        return (dx * direction.getX() + dy * direction.getY()) / getSquaredLength();
    }

    public final OPoint2D getProjectionPoint(OPoint2D point) {
        return getPoint(getProjection(point));
    }

    /**
     * Returns a new array on each call. The mutable branch computes start.x - end.x, which equals
     * the cached -direction.x, so both branches agree.
     */
    public final double[] getCoefficients() {
        if (mutable) {
            double coefA = end.getY() - start.getY();
            double coefB = start.getX() - end.getX();
            double coefC = end.getX() * start.getY() - start.getX() * end.getY();
            return new double[]{coefA, coefB, coefC};
        } else {
            return new double[]{coefA, coefB, coefC};
        }
    }

    /**
     * The signed value is the 2D cross product of the direction and the start-to-point vector,
     * negated; its magnitude is the perpendicular distance times the line length. It is 0 on the
     * line.
     */
    public final double getValue(OPoint2D point) {
        if (mutable) {
            double coefA = end.getY() - start.getY();
            double coefB = start.getX() - end.getX();
            double coefC = end.getX() * start.getY() - start.getX() * end.getY();
            return coefA * point.getX() + coefB * point.getY() + coefC;
        } else {
            return coefA * point.getX() + coefB * point.getY() + coefC;
        }
    }

    /**
     * With direction (2,0), the point (0,1) gives -2 and counts as left, while (0,-1) gives 2 and
     * counts as right. Points exactly on the line are neither.
     */
    public final boolean isLeft(OPoint2D point) {
        if (getValue(point) < 0.0D) {
            return true;
        }
        return false;
    }

    public final boolean isRight(OPoint2D point) {
        if (getValue(point) > 0.0D) {
            return true;
        }
        return false;
    }

    /**
     * Exact comparisons without tolerance: two points both on the line count as the same side, but
     * one on the line and one off it do not.
     */
    public final boolean isOnSameSide(OPoint2D p1, OPoint2D p2) {
        double x1 = getValue(p1);
        double x2 = getValue(p2);
        if (x1 < 0.0D) {
            if (x2 < 0.0D) {
                return true;
            }
            return false;
        } else if (x1 > 0.0D) {
            if (x2 > 0.0D) {
                return true;
            }
            return false;
        } else {
            if (x2 == 0.0D) {
                return true;
            }
            return false;
        }
    }

    public final int getSideSign(OPoint2D point) {
        double value = getValue(point);
        if (value > 0.0D) {
            return 1;
        }
        if (value < 0.0D) {
            return -1;
        }
        return 0;
    }

    /**
     * Measures to the infinite line through the foot of the perpendicular, not to the segment.
     */
    public final double getSquaredDistance(OPoint2D point) {
        OPoint2D p = getPoint(getProjection(point));
        return p.getSquaredDistance(point);
    }

    public final double getDistance(OPoint2D point) {
        return Math.sqrt(getSquaredDistance(point));
    }

    /**
     * Clamping t to [0, 1] measures to the nearest point of the segment. For example, line (0,0)
     * to (4,0) and point (6,0) give t = 1.5, clamped to 1, which is distance 2.
     */
    public final double getSegmentDistance(OPoint2D point) {
        double t = getProjection(point);
        if (t < 0.0D) {
            t = 0.0D;
        } else {
            if (t > 1.0D) {
                t = 1.0D;
            }
        }
        return getPoint(t).getDistance(point);
    }

    /**
     * Reads both lines' points directly, so it works for either mutability, and compares the cross
     * product of the two directions with the tolerance of OLine3D.isNearZero.
     */
    public final boolean isParallel(OLine2D line) {
        double diffx0 = this.end.getX() - this.start.getX();
        double diffy0 = this.end.getY() - this.start.getY();
        double diffx1 = line.end.getX() - line.start.getX();
        double diffy1 = line.end.getY() - line.start.getY();
        return OLine3D.isNearZero(diffx0 * diffy1 - diffx1 * diffy0);
    }

    /**
     * Returns the parameter on this line, t = ((q0 - p0) x d1) / (d0 x d1). For example, (0,0) to
     * (2,0) against (1,-1) to (1,1) gives 2 / 4 = 0.5, which is the point (1,0). Near-parallel
     * lines throw.
     */
    public final double getIntersection(OLine2D line) {
        OPoint2D dif0 = getDifference();
        OPoint2D dif1 = line.getDifference();
        double x = dif0.getX() * dif1.getY() - dif1.getX() * dif0.getY();
        if (OLine3D.isNearZero(x)) {
            throw new RuntimeException("OLine2D : Lines " + this + " and " + line + " are parallel when intersecting");
        }
        double y = (line.start.getX() - start.getX()) * dif1.getY() - (line.start.getY() - start.getY()) * dif1.getX();
        return y / x;
    }

    /**
     * Same formula as getIntersection, but near-parallel lines yield null instead of an exception.
     */
    public final Double checkIntersection(OLine2D line) {
        OPoint2D dif0 = getDifference();
        OPoint2D dif1 = line.getDifference();
        double x = dif0.getX() * dif1.getY() - dif1.getX() * dif0.getY();
        if (OLine3D.isNearZero(x)) {
            return null;
        }
        double y = (line.start.getX() - start.getX()) * dif1.getY() - (line.start.getY() - start.getY()) * dif1.getX();
        return new Double(y / x);
    }

    public final OPoint2D getIntersectionPoint(OLine2D line) {
        Double x = checkIntersection(line);
        if (x == null) {
            return null;
        }
        return getPoint(x);
    }

    /**
     * Recomputes the differences inline to avoid allocation. On near-parallel lines it returns
     * false and leaves out untouched.
     */
    public final boolean getIntersectionPointTo(OLine2D line, OPoint2D out) {
        double diffx0 = end.getX() - start.getX();
        double diffy0 = end.getY() - start.getY();
        double diffx1 = line.end.getX() - line.start.getX();
        double diffy1 = line.end.getY() - line.start.getY();
        double x = diffx0 * diffy1 - diffx1 * diffy0;
        if (OLine3D.isNearZero(x)) {
            return false;
        }
        double y = (line.start.getX() - start.getX()) * diffy1 - (line.start.getY() - start.getY()) * diffx1;
        getPointTo(y / x, out);
        return true;
    }

    /**
     * Shifts both ends along (dy, -dx) scaled to the given distance, so a positive distance moves
     * toward the side that isRight reports. For example, direction (1,0) with distance 1 moves the
     * line down by 1. The result is always immutable.
     */
    public final OLine2D getParallel(double distance) {
        OPoint2D dif = getDifference();
        double d = distance / getLength();
        double dx = d * dif.getY();
        double dy = -d * dif.getX();
        return new OLine2D(start.move(dx, dy), end.move(dx, dy), false);
    }

    /**
     * Writes into the point objects that out already holds rather than replacing them.
     */
    public final void getParallelTo(double distance, OLine2D out) {
        double diffx0 = end.getX() - start.getX();
        double diffy0 = end.getY() - start.getY();
        double d = distance / getLength();
        double dx = d * diffy0;
        double dy = -d * diffx0;

        out.getPoint0().set(start);
        out.getPoint0()._move(dx, dy);

        out.getPoint1().set(end);
        out.getPoint1()._move(dx, dy);
    }

    /**
     * The new line starts at point and runs along the direction rotated by (dy, -dx), so it has
     * the same length as this line.
     */
    public final OLine2D getPerpendicular(OPoint2D point) {
        OPoint2D dif = getDifference();
        OPoint2D end = new OPoint2D(point.getX() + dif.getY(), point.getY() - dif.getX(), false);
        return new OLine2D(point, end, false);
    }

    /**
     * Radians from Math.atan2, in the range -pi to pi, measured from the positive x axis.
     */
    public final double getAngle() {
        if (mutable) {
            double diffx = end.getX() - start.getX();
            double diffy = end.getY() - start.getY();
            return Math.atan2(diffy, diffx);
        }
        double diffx = direction.getX();
        double diffy = direction.getY();
        return Math.atan2(diffy, diffx);
    }

    /**
     * Both coordinates are computed before either is stored, so result may be the same object as
     * start or end.
     */
    private static void interpolate(Point2D.Double start, Point2D.Double end, double t, Point2D.Double result) {
        double x = start.x + t * (end.x - start.x);
        double y = start.y + t * (end.y - start.y);
        result.x = x;
        result.y = y;
    }

    /**
     * Clips the segment in place against the four rectangle edges in turn. In each pass, a
     * crossing strictly inside (0, 1) moves the outside endpoint onto the edge; otherwise the
     * segment lies wholly on one side and the start decides. For example, (-2,0) to (2,0) with
     * minX 0 gives t = 0.5, and the start becomes (0,0). A false result may leave the endpoints
     * partly modified.
     */
    public static boolean clipTo(Point2D.Double start, Point2D.Double end, Rectangle2D rect) {
        if (rect == null) {
            return false;
        }
        double minx = rect.getMinX();
        Point2D.Double p1 = end;
        Point2D.Double p = start;
        boolean in_minx;
        if (p1.x == p.x) {
            in_minx = p.x >= minx;
        } else {
            double t = (minx - p.x) / (p1.x - p.x);
            if (t <= 0.0D || t >= 1.0D) {
                in_minx = p.x >= minx;
            } else {
                if (p.x < minx) {
                    interpolate(p, p1, t, p);
                } else {
                    interpolate(p, p1, t, p1);
                }
                in_minx = true;
            }
        }
        if (!in_minx) {
            return false;
        }
        double maxx = rect.getMaxX();
        p1 = end;
        p = start;
        boolean in_maxx;
        if (p1.x == p.x) {
            in_maxx = p.x <= maxx;
        } else {
            double t = (maxx - p.x) / (p1.x - p.x);
            if (t <= 0.0D || t >= 1.0D) {
                in_maxx = p.x <= maxx;
            } else {
                if (p.x > maxx) {
                    interpolate(p, p1, t, p);
                } else {
                    interpolate(p, p1, t, p1);
                }
                in_maxx = true;
            }
        }
        if (!in_maxx) {
            return false;
        }
        double miny = rect.getMinY();
        p1 = end;
        p = start;
        boolean in_miny;
        if (p1.y == p.y) {
            in_miny = p.y >= miny;
        } else {
            double t = (miny - p.y) / (p1.y - p.y);
            if (t <= 0.0D || t >= 1.0D) {
                in_miny = p.y >= miny;
            } else {
                if (p.y < miny) {
                    interpolate(p, p1, t, p);
                } else {
                    interpolate(p, p1, t, p1);
                }
                in_miny = true;
            }
        }
        if (!in_miny) {
            return false;
        }
        double maxy = rect.getMaxY();
        p1 = end;
        p = start;
        boolean in_maxy;
        if (p1.y == p.y) {
            in_maxy = p.y <= maxy;
        } else {
            double t = (maxy - p.y) / (p1.y - p.y);
            if (t <= 0.0D || t >= 1.0D) {
                in_maxy = p.y <= maxy;
            } else {
                if (p.y > maxy) {
                    interpolate(p, p1, t, p);
                } else {
                    interpolate(p, p1, t, p1);
                }
                in_maxy = true;
            }
        }
        if (!in_maxy) {
            return false;
        }
        return true;
    }

    /**
     * Works on copies so that this line's points are never changed by the in-place clipping.
     */
    public final OLine2D clipTo(Rectangle2D rect) {
        Point2D.Double p0 = new Point2D.Double(start.getX(), start.getY());
        Point2D.Double p1 = new Point2D.Double(end.getX(), end.getY());
        if (!clipTo(p0, p1, rect)) {
            return null;
        }
        // Returns this when nothing was cut, and null when the clipped segment shrank to a single
        // point or lies outside the rectangle.
        if ((p0.x == start.getX()) && (p0.y == start.getY()) && (p1.x == end.getX()) && (p1.y == end.getY())) {
            return this;
        }
        if ((p0.x == p1.x) && (p0.y == p1.y)) {
            return null;
        }
        return fromXY(p0.x, p0.y, p1.x, p1.y);
    }

    /**
     * Interpolates rather than offsets: dist is a fraction of p0 to p1, so 0 gives p0 and 1 gives
     * p1.
     */
    public static void move(OPoint2D p0, OPoint2D p1, double dist, OPoint2D out) {
        out.setXY(p0.getX() + dist * (p1.getX() - p0.getX()), p0.getY() + dist * (p1.getY() - p0.getY()));
    }

    /**
     * Fits y = a*x + b by least squares, so a vertical set of points cannot be represented.
     * Coordinates are shifted by the first point to keep the matrix entries small. Fewer than two
     * points give null.
     */
    public static OLine2D getBestLine(ArrayList<OPoint2D> points) {
        if (points.size() < 2) {
            return null;
        }
        double x0 = points.get(0).getX();
        double y0 = points.get(0).getY();
        DoubleDenseMatrix A = DoubleDenseMatrix.create(points.size(), 2);
        DoubleDenseMatrix X = DoubleDenseMatrix.create(2, 1);
        DoubleDenseMatrix B = DoubleDenseMatrix.create(points.size(), 1);
        DoubleDenseMatrix aux1 = DoubleDenseMatrix.create(2, 2);
        DoubleDenseMatrix aux2 = DoubleDenseMatrix.create(2, 2);
        for (int i = 0; i < points.size(); i++) {
            OPoint2D point = points.get(i);
            A.setElement(i, 0, point.getX() - x0);
            A.setElement(i, 1, 1.0D);
            B.setElement(i, 0, point.getY() - y0);
        }
        DoubleLeastSquares.calc(X, A, B, aux1, aux2);
        double a = X.getElement(0, 0);
        double b = X.getElement(1, 0);
        // Undoes the shift. For example, points (1,1) and (2,3) fit a = 2 and a shifted intercept
        // of 0, so b = 0 + 1 - 2 = -1, giving y = 2x - 1.
        b += y0 - a * x0;
        OPoint2D p0 = new OPoint2D(0.0D, b, false);
        // The two points at x = 0 and x = 1 are always distinct, so the immutable constructor
        // accepts them.
        OPoint2D p1 = new OPoint2D(1.0D, a * 1.0D + b, false);
        return new OLine2D(p0, p1, false);
    }

    /**
     * Copies the current coordinates, so later changes to a mutable line do not affect the
     * returned AWT line.
     */
    public final Line2D.Double toLine2D() {
        return new Line2D.Double(start.getX(), start.getY(), end.getX(), end.getY());
    }

    @Override
    public final String toString() {
        return "[OLine2D:p0=" + this.start + ",p1=" + this.end + "]";
    }
}
