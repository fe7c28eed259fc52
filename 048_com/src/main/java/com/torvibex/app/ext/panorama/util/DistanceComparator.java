package com.torvibex.app.ext.panorama.util;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.util.Comparator;

/**
 * This comparator compares two objects by distance from a given coordinate.
 */
public final class DistanceComparator implements Comparator<ObjectWrapper> {

    private Project project;
    private CRSCoordinate coordinate;
    private OPoint3D referencePoint;

    /**
     * Construct for given project and coordinate.
     *
     * @param project    Project
     * @param coordinate the coordinate
     */
    public DistanceComparator(Project project, CRSCoordinate coordinate) {
        this.project = project;
        this.coordinate = coordinate;
        // The reference point is converted once here, not on every comparison.
        referencePoint = OPoint3D.fromCoordinate(coordinate.getCoordinate(), false);
    }

    /**
     * Compute squared distance in x-y plane, ignoring difference in altitude.
     *
     * @param p1 The first point
     * @param p2 The second point
     * @return The squared distance
     */
    private static double squaredPlanarDistance(OPoint3D p1, OPoint3D p2) {
        // Squared distance keeps the same order as the true distance because both are
        // non-negative, and it avoids a square root. For example, (3, 4) gives 25 against a
        // distance of 5.
        double dx = p1.getX() - p2.getX();
        double dy = p1.getY() - p2.getY();
        return dx * dx + dy * dy;
    }

    /**
     * See document of <code>compare</code> in interface <code>Comparator</code>.
     */
    @Override
    public final int compare(ObjectWrapper arg0, ObjectWrapper arg1) {
        // NB: Use only planar (x-y) distance from viewpoint.
        OPoint3D photo0Position = project.getPhotoPosition3(arg0, coordinate.getCRS());
        OPoint3D photo1Position = project.getPhotoPosition3(arg1, coordinate.getCRS());
        double d = squaredPlanarDistance(photo0Position, referencePoint)
                - squaredPlanarDistance(photo1Position, referencePoint);
        // Only the sign is returned. Casting the difference to int would turn a gap such as 0.4
        // into 0 and make unequal distances compare as equal.
        if (d > 0.) {
            return 1;
        } else if (d < 0.0) {
            return -1;
        } else {
            return 0;
        }
    }
}
