package com.torvibex.orbitx.interactive.path3D.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;

/**
 * Represents an intermediate trajectory vector with some parameters
 * , used to find the the interception between a {@link com.torvibex.orbit.core.geom.OLine3D}
 * and the trajectory vectors.
 */
public final class PathPart {
    /**
     * All references are stored as given. The start and end coordinates have no getters and are
     * read only by the start-line methods.
     */
    private SpatialInformationObject spatialInformationObject;
    private String crs;
    private SPath screenBounds;
    private Coordinate startCoord;
    private Coordinate endCoord;
    private SPath lineSpath;

    public PathPart(SpatialInformationObject spatialInformationObject,
                    String crs,
                    SPath screenBounds,
                    Coordinate startCoord,
                    Coordinate endCoord,
                    SPath linePath) {
        this.spatialInformationObject = spatialInformationObject;
        this.crs = crs;
        this.screenBounds = screenBounds;
        this.startCoord = startCoord;
        this.endCoord = endCoord;
        // The constructor argument linePath is exposed through getLineSpath.
        this.lineSpath = linePath;
    }

    public final SpatialInformationObject getSpatialInformationObject() {
        return this.spatialInformationObject;
    }

    public final String getCRS() {
        return this.crs;
    }

    public final SPath getScreenBounds() {
        return this.screenBounds;
    }

    public final SPath getLineSpath() {
        return this.lineSpath;
    }

    /**
     * Returns an {@link com.torvibex.orbit.core.geom.OLine2D} corresponding to the line made from the center point
     * of the two end point of the part.
     * This line is used to find the intercction between a path part and a {@link com.torvibex.orbit.core.geom.OLine3D}.
     */
    public final OLine2D getStartLine2D() {

        // Z is ignored here. The result covers only the second half of the part, from its midpoint
        // to its end. Example: start (0,0) and end (4,2) give a line from (2,1) to (4,2).
        OPoint2D p1 = new OPoint2D(this.startCoord.getX(), this.startCoord.getY(), false);
        OPoint2D p2 = new OPoint2D(this.endCoord.getX(), this.endCoord.getY(), false);
        OLine2D line = new OLine2D(p1, p2, false);
        OPoint2D pe = line.getPoint(0.5);
        return new OLine2D(pe, p2, false);
    }

    /**
     * Returns an {@link com.torvibex.orbit.core.geom.OLine3D} corresponding to the line made from the center point
     * of the two end point of the part.
     * This line is used to find the intercction between a path part and a {@link com.torvibex.orbit.core.geom.OLine3D}.
     */
    public final OLine3D getStartLine3D() {

        // This is the same second half in 3D. Example: start (0,0,0) and end (4,2,6) give a line
        // from (2,1,3) to (4,2,6).
        OPoint3D p1 = new OPoint3D(this.startCoord.getX(), this.startCoord.getY(), this.startCoord.getZ(), false);
        OPoint3D p2 = new OPoint3D(this.endCoord.getX(), this.endCoord.getY(), this.endCoord.getZ(), false);
        OLine3D line = new OLine3D(p1, p2, false);
        OPoint3D pe = line.getPoint(0.5);
        return new OLine3D(pe, p2, false);
    }
}
