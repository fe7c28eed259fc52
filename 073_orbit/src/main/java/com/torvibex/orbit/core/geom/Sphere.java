/*
 * Models a sphere as a centre and radius in a named coordinate reference system and tests it
 * against boxes given in another system. Each test moves the centre into the box's system and
 * accepts at once if the box holds it; otherwise it takes the box's closest point to the centre,
 * converts that back into the sphere's system and compares its distance from the centre with the
 * radius.
 */
package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;

public final class Sphere {
    private String crs;
    private OPoint3D position;
    private double radius;

    public Sphere(String crs, OPoint3D pos, double r) {
        this.crs = crs;
        this.position = pos;
        this.radius = r;
    }

    public final String getCRS() {
        return crs;
    }

    public final OPoint3D getPosition() {
        return position;
    }

    public final double getRadius() {
        return radius;
    }

    /**
     * Axis-aligned box in the sphere's own CRS; centre (10, 0, 0) with radius 2 spans x 8..12 and
     * y, z -2..2.
     */
    public final OBounds3D getBounds3D() {
        return OBounds3D.fromXYZ(position.getX() - radius, position.getY() - radius, position.getZ() - radius, position.getX() + radius, position.getY() + radius, position.getZ() + radius);
    }

    /**
     * A null or invalid box gives false before any conversion.
     */
    public final boolean hasBoxIntersection3D(String mapCRS, OBounds3D box) {
        if (box == null) {
            return false;
        }
        if (!box.isValid()) {
            return false;
        }
        OPoint3D m = CRSTransform.transformPoint(position, crs, mapCRS);
        // A centre inside the box intersects for any radius, and this skips the reverse
        // conversion.
        if (box.containsXYZ(m.getX(), m.getY(), m.getZ())) {
            return true;
        }
        OPoint3D mp = box.getClosestPoint(m);
        OPoint3D p = CRSTransform.transformPoint(mp, mapCRS, crs);
        // The radius is in the sphere's CRS, so the distance is measured there; touching exactly
        // at the radius counts.
        if (p.getDistance(position) <= radius) {
            return true;
        }
        return false;
    }

    /**
     * Same steps as hasBoxIntersection3D but on the x/y plane only.
     */
    public final boolean hasBoxIntersection2D(String mapCRS, OBounds2D box) {
        if (box == null) {
            return false;
        }
        if (!box.isValid()) {
            return false;
        }
        OPoint3D m3 = CRSTransform.transformPoint(position, crs, mapCRS);
        OPoint2D m = m3.to2D();
        if (box.containsXY(m.getX(), m.getY())) {
            return true;
        }
        OPoint2D mp = box.getClosestPoint(m);
        // The box point borrows the centre's map-space z before conversion. The distance is then
        // 2D, so height never affects the result.
        OPoint3D p = CRSTransform.transformPoint(mp.to3D(m3.getZ()), mapCRS, crs);
        if (p.getDistance2D(position) <= radius) {
            return true;
        }
        return false;
    }
}
