package com.torvibex.app.ext.panorama.util;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.util.Comparator;

/**
 * This comparator compares two objects by distance from a given coordinate.
 */
public final class DistanceComparator3D implements Comparator<ObjectWrapper> {

    private Project project;
    private CRSCoordinate coordinate;
    private OPoint3D referencePoint;

    /**
     * Construct for given project and coordinate.
     *
     * @param project    Project
     * @param coordinate the coordinate
     */
    public DistanceComparator3D(Project project, CRSCoordinate coordinate) {
        this.project = project;
        this.coordinate = coordinate;
        referencePoint = OPoint3D.fromCoordinate(coordinate.getCoordinate(), false);
    }

    /**
     * See document of <code>compare</code> in interface <code>Comparator</code>.
     */
    @Override
    public final int compare(ObjectWrapper arg0, ObjectWrapper arg1) {
        // Unlike DistanceComparator, altitude counts, so photos directly above one another do not
        // compare as equal.
        OPoint3D photo0Position = project.getPhotoPosition3(arg0, coordinate.getCRS());
        OPoint3D photo1Position = project.getPhotoPosition3(arg1, coordinate.getCRS());
        // Only the sign of this difference is used. Small fractional gaps still order correctly,
        // and equal distances give 0.
        double d = photo0Position.getDistance(referencePoint) - photo1Position.getDistance(referencePoint);
        if (d > 0.) {
            return 1;
        } else if (d < 0.0) {
            return -1;
        } else {
            return 0;
        }
    }
}
