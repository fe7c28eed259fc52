package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Reference planes are used in renderers. A reference plane is
 * defined by a 3D plane.
 */

public final class ReferencePlane {

    // ***************************************************** MEMBER OBJECTS ***

    private OPlane3D plane = null;

    // *********************************************************** CREATION ***

    /**
     * Create a reference plane. This generally means 3-points.
     *
     * @param first First coordinate.
     * @param second Second coordinate.
     * @param third Third coordinate.
     */
    public ReferencePlane(OPoint3D first, OPoint3D second, OPoint3D third) {
        // The plane is built from the three points in the order given; the other constructors use
        // OPlane3D.create instead.
        plane = new OPlane3D(first.asImmutable(), second.asImmutable(), third.asImmutable());
    }

    /**
     * Create a reference plane, from a point and the third axis
     * as an interpretation.
     *
     * @param p Center point of the plane.
     * @param zAxis Z axis of the plane.
     */
    public ReferencePlane(OPoint3D p, OPoint3D zAxis) {
        plane = OPlane3D.create(p,zAxis);
    }

    /**
     * Create a reference plane, from a point and using a standard Z-up
     * configuration for the plane.
     *
     * @param p Center point of the plane.
     */
    public ReferencePlane(OPoint3D p) {
        // Z-up shortcut: the Z axis is always OPoint3D.UNIT_Z.
        this(p, OPoint3D.UNIT_Z);
    }

    /**
     * Create a reference plane through the origin, using a standard Z-up
     * configuration for the plane.
     */
    public ReferencePlane() {
        // Same as the one-point form, with the origin as the center point.
        this(new OPoint3D(0.0,0.0,0.0,false), OPoint3D.UNIT_Z);
    }

}
// END OF ReferencePlane
