/*
 * Holds one camera pose for a movie frame: a position tagged with its coordinate system, and an
 * orientation point, both kept as passed in. getPosition returns the position as a point, either
 * in its stored system or transformed into the requested one.
 */
package com.torvibex.app.ext.moviemaker.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;

public final class Viewpoint {
    private CRSCoordinate position;
    private OPoint3D orientation;

    public Viewpoint(CRSCoordinate position, OPoint3D orientation) {
        this.position = position;
        this.orientation = orientation;
    }

    /**
     *
     * @param crs if not null, the crs into which the position is transformed.
     * @return
     */
    public final OPoint3D getPosition(String crs) {
        if (null == crs) {
            return OPoint3D.fromCoordinate(position.getCoordinate(), true);
        }
        return OPoint3D.fromCoordinate(position.transformTo(crs).getCoordinate(), true);
    }

    public final OPoint3D getOrientation() {
        return orientation;
    }
}
