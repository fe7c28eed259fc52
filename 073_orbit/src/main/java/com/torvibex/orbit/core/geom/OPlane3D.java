/*
 * Represents an infinite plane in 3D. It is built from three non-collinear points and stored two
 * ways: as an origin with two axes, and as the unit-normal equation normal . p = d. The
 * constructor sets every field once, and all static factories only choose the three points and
 * then go through it. Collinear input therefore always ends in IllegalArgumentException, except
 * through check, which tests first and returns null. The equation form drives distances,
 * projections and intersections. The frame form converts between world points and plane
 * coordinates (u,v,w).
 */
package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * 3D plane through three points. The first point is the origin of the plane coordinates and the
 * two directions to the other points are its axes, so plane coordinates (u,v,w) stand for the
 * point point0 + u * direction1 + v * direction2 + w * normal.
 */
public final class OPlane3D {

    /**
     * Below this squared normal length the three points are taken as collinear.
     */
    private static final double EPSILON = 1.0e-24;

    /**
     * The defining points as returned by asImmutable; every other field is derived from them in
     * the constructor and never changes afterwards.
     */
    private OPoint3D point0;
    private OPoint3D point1;
    private OPoint3D point2;
    /**
     * Plane axes point1 - point0 and point2 - point0. They are neither unit length nor orthogonal
     * unless a factory made them so, which is why getProjectionXY has to solve a 2x2 system.
     */
    private OPoint3D direction1;
    private OPoint3D direction2;
    /**
     * Unit normal, direction1 x direction2 normalized.
     */
    private OPoint3D normal;
    /**
     * Plane equation normal . p = d.
     */
    private double d;

    /**
     * Derives the axes, then the unit normal, then d, since d needs the normalized normal. The
     * collinearity test runs on the raw cross product, so a zero vector is never normalized.
     * Example: points (0,0,0), (1,0,0) and (0,1,0) give normal (0,0,1) and d = 0.
     */
    public OPlane3D(OPoint3D p0, OPoint3D p1, OPoint3D p2) {
        point0 = p0.asImmutable();
        point1 = p1.asImmutable();
        point2 = p2.asImmutable();
        direction1 = point1.subtract(point0).asImmutable();
        direction2 = point2.subtract(point0).asImmutable();
        OPoint3D n = direction1.crossProduct(direction2);
        if (n.getSquaredLength() <= EPSILON) {
            throw new IllegalArgumentException("OPlane3D : Points " + p0 + ", " + p1 + " and " + p2 + " do not define a plane");
        }
        normal = n.normalize().asImmutable();
        d = normal.dotProduct(point0);
    }

    /**
     * Returns the plane through the three points, or null if they are collinear.
     */
    public static OPlane3D check(OPoint3D p0, OPoint3D p1, OPoint3D p2) {
        // Uses the same squared-length test as the constructor, so a non-null result never throws
        // and collinear points cost no exception.
        if (!isValidPlane(p0, p1, p2)) return null;
        return new OPlane3D(p0, p1, p2);
    }

    public static boolean isValidPlane(OPoint3D p0, OPoint3D p1, OPoint3D p2) {
        // Axes (1,0,0) and (2,0,0) give a cross product of length 0, so the result is false; axes
        // (1,0,0) and (0,1,0) give 1, so it is true.
        return p1.subtract(p0).crossProduct(p2.subtract(p0)).getSquaredLength() > EPSILON;
    }

    public static OPlane3D fromCoordinates(Coordinate c0, Coordinate c1, Coordinate c2) {
        return new OPlane3D(OPoint3D.fromCoordinate(c0, false), OPoint3D.fromCoordinate(c1, false), OPoint3D.fromCoordinate(c2, false));
    }

    /**
     * Plane through a point with the given normal. The plane axes are orthonormal; the first one
     * is horizontal unless the normal is vertical, then it is the X axis.
     */
    public static OPlane3D create(OPoint3D point, OPoint3D normal) {
        OPoint3D n = normal.normalize();
        // UNIT_Z x n is horizontal and perpendicular to n, but it vanishes when n is vertical.
        // Then the X axis is used, negated for a downward normal.
        OPoint3D u = OPoint3D.UNIT_Z.crossProduct(n);
        if (u.getSquaredLength() <= 1.0e-12) u = new OPoint3D(n.getZ() >= 0.0 ? 1.0 : -1.0, 0.0, 0.0, false);
        u = u.normalize();
        OPoint3D v = n.crossProduct(u);
        // With u a unit vector perpendicular to n, u x (n x u) equals n, so the new plane keeps
        // the given normal and side. Example: normal (0,0,-1) gives u = (-1,0,0) and v = (0,1,0),
        // and u x v = (0,0,-1).
        return new OPlane3D(point, point.add(u), point.add(v));
    }

    /**
     * Horizontal plane through a point, with the X and Y axes as plane axes.
     */
    public static OPlane3D createHorizontal(OPoint3D point) {
        // The normal comes out as X x Y = +Z, and d equals the Z of the point.
        return new OPlane3D(point, point.add(OPoint3D.UNIT_X), point.add(OPoint3D.UNIT_Y));
    }

    /**
     * Vertical plane through two points; the first axis is the horizontal unit direction from p0
     * to p1 and the second the Z axis.
     */
    public static OPlane3D createVertical(OPoint3D p0, OPoint3D p1) {
        // The Z difference is dropped before normalizing, so the first axis is horizontal and the
        // normal u x Z is horizontal too. Example: p1 due +X of p0 gives u = (1,0,0) and normal
        // (0,-1,0).
        OPoint3D u = new OPoint3D(p1.getX() - p0.getX(), p1.getY() - p0.getY(), 0.0, false).normalize();
        return new OPlane3D(p0, p0.add(u), p0.add(OPoint3D.UNIT_Z));
    }

    public final OPoint3D getPoint0() {
        return point0;
    }

    public final OPoint3D getPoint1() {
        return point1;
    }

    public final OPoint3D getPoint2() {
        return point2;
    }

    public final OPoint3D getDirection1() {
        return direction1;
    }

    public final OPoint3D getDirection2() {
        return direction2;
    }

    public final OPoint3D getNormal() {
        return normal;
    }

    public final double getD() {
        return d;
    }

    /**
     * Signed distance of the point to the plane, positive on the side the normal points to.
     */
    public final double getValue(OPoint3D p) {
        // Example: a horizontal plane at z = 2 has normal (0,0,1) and d = 2, so a point at z = 5
        // gives 3 and one at z = 0 gives -2.
        return normal.dotProduct(p) - d;
    }

    public final double getDistance(OPoint3D p) {
        return Math.abs(getValue(p));
    }

    /**
     * Z of the plane above (x,y); infinite or NaN for a vertical plane.
     */
    public final double getZ(double x, double y) {
        // Solves nx*x + ny*y + nz*z = d for z. Example: normal (0,0,1) with d = 2 gives 2 for
        // every (x,y).
        return (d - normal.getX() * x - normal.getY() * y) / normal.getZ();
    }

    public final OPoint3D getProjection(OPoint3D p) {
        OPoint3D result = OPoint3D.create();
        getProjectionTo(p, result);
        return result;
    }

    public final void getProjectionTo(OPoint3D p, OPoint3D result) {
        // Moves the point back along the normal by its signed distance, which lands exactly on the
        // plane because the normal has length 1.
        double v = getValue(p);
        result.setXYZ(p.getX() - v * normal.getX(), p.getY() - v * normal.getY(), p.getZ() - v * normal.getZ());
    }

    /**
     * Parameter t of the line point getPoint(t) on the plane, NaN if the line is parallel.
     */
    public final double getLineIntersectionParameter(OLine3D line) {
        OPoint3D p0 = line.getPoint0();
        OPoint3D p1 = line.getPoint1();
        // denom is the normal component of p1 - p0. Zero means the line runs parallel to the
        // plane, whether it lies in it or not, and yields NaN.
        double denom = normal.getX() * (p1.getX() - p0.getX()) + normal.getY() * (p1.getY() - p0.getY()) + normal.getZ() * (p1.getZ() - p0.getZ());
        if (denom == 0.0) return Double.NaN;
        // The fraction of p1 - p0 to travel from p0 to reach the plane. Example: plane z = 2 and
        // the line from (0,0,0) to (0,0,4) give -(-2)/4 = 0.5.
        return -getValue(p0) / denom;
    }

    /**
     * Intersection point of the line with the plane, null if the line is parallel.
     */
    public final OPoint3D getLineIntersection(OLine3D line) {
        double t = getLineIntersectionParameter(line);
        // Infinity is checked as well as NaN, because a very small nonzero denominator can make
        // the division overflow.
        if (Double.isNaN(t) || Double.isInfinite(t)) return null;
        return line.getPoint(t);
    }

    /**
     * Intersection line of two planes, null if they are parallel.
     */
    public final OLine3D getPlaneIntersection(OPlane3D other) {
        OPoint3D dir = normal.crossProduct(other.normal);
        double len2 = dir.getSquaredLength();
        // Parallel normals, including opposite ones, give a direction of squared length at or
        // below EPSILON, and then there is no single line.
        if (len2 <= EPSILON) return null;
        // point = ((d1 * n2 - d2 * n1) x dir) / |dir|^2 lies on both planes
        OPoint3D a = other.normal.scale(d).subtract(normal.scale(other.d));
        // Crossing with dir makes p perpendicular to the direction, so p is the point of the
        // common line nearest the origin. The second point lies one unit along the normalized
        // direction.
        OPoint3D p = a.crossProduct(dir).scale(1.0 / len2);
        return OLine3D.fromPoints(p, p.add(dir.normalize()));
    }

    public final OPoint3D getPlanePoint(double u, double v, double w) {
        OPoint3D result = OPoint3D.create();
        getPlanePointTo(u, v, w, result);
        return result;
    }

    public final void getPlanePointTo(double u, double v, double w, OPoint3D result) {
        result.setXYZ(
                point0.getX() + u * direction1.getX() + v * direction2.getX() + w * normal.getX(),
                point0.getY() + u * direction1.getY() + v * direction2.getY() + w * normal.getY(),
                point0.getZ() + u * direction1.getZ() + v * direction2.getZ() + w * normal.getZ());
    }

    /**
     * Plane coordinates (u,v) of the projection of (x,y,z) on the plane.
     */
    public final void getProjectionXY(double x, double y, double z, double[] result) {
        double rx = x - point0.getX();
        double ry = y - point0.getY();
        double rz = z - point0.getZ();
        // Least squares for rel = u*direction1 + v*direction2. a, b and c form the Gram matrix of
        // the axes, and e and f are the axes dotted with the offset from point0. det is positive
        // because the constructor rejected collinear axes. Example: axes (2,0,0) and (0,1,0) with
        // offset (4,3,7) give a=4, b=0, c=1, e=8, f=3, so u=2 and v=3.
        double a = direction1.dotProduct(direction1);
        double b = direction1.dotProduct(direction2);
        double c = direction2.dotProduct(direction2);
        double e = direction1.getX() * rx + direction1.getY() * ry + direction1.getZ() * rz;
        double f = direction2.getX() * rx + direction2.getY() * ry + direction2.getZ() * rz;
        double det = a * c - b * b;
        result[0] = (c * e - b * f) / det;
        result[1] = (a * f - b * e) / det;
    }

    /**
     * Plane coordinates (u,v,w) of (x,y,z), w being the signed distance along the normal.
     */
    public final void getProjectionXYZ(double x, double y, double z, double[] result) {
        getProjectionXY(x, y, z, result);
        // w is the same signed distance as getValue, computed on the raw coordinates. It is in
        // world length, while u and v are in multiples of the axes.
        result[2] = normal.getX() * x + normal.getY() * y + normal.getZ() * z - d;
    }

    public final void worldToUV(OPoint3D world, OPoint3D uv) {
        // Allocates a scratch array on every call; uv receives u, v and w in its x, y and z.
        double[] r = new double[3];
        getProjectionXYZ(world.getX(), world.getY(), world.getZ(), r);
        uv.setXYZ(r[0], r[1], r[2]);
    }

    public final void uvToWorld(OPoint3D uv, OPoint3D world) {
        // Inverse of worldToUV: maps (u,v,w) back through point0 + u*direction1 + v*direction2 +
        // w*normal.
        getPlanePointTo(uv.getX(), uv.getY(), uv.getZ(), world);
    }

    /**
     * Same plane and origin with unit axes at right angles, the first along direction1.
     */
    public final OPlane3D makeOrthoNormal() {
        OPoint3D u = direction1.normalize();
        // normal x u is a unit vector perpendicular to u within the plane, and u x v equals the
        // normal again, so the side reported by getValue is unchanged.
        OPoint3D v = normal.crossProduct(u);
        return new OPlane3D(point0, point0.add(u), point0.add(v));
    }

    @Override
    public final String toString() {
        return "[OPlane3D:" + point0 + "," + point1 + "," + point2 + "]";
    }
}
