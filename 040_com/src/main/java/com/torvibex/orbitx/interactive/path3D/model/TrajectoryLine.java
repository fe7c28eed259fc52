/*
 * Holds one leg of a trajectory: two 3D endpoints in a stored coordinate reference system, with an
 * error, a GPS time and an offset point for each end. The endpoints can be read as stored or
 * converted to a view CRS, and transformCoord reprojects only when the names differ. The converted
 * endpoints feed getViewPath and getProjectedLine, while getViewLine and getCenterLine use the
 * stored coordinates.
 */
package com.torvibex.orbitx.interactive.path3D.model;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPath;

/**
 * Represents a trajectory element.
 */
public final class TrajectoryLine {
    private int trajectoryId;
    private String crs;
    private Coord3dDouble coord1;
    private Coord3dDouble coord2;
    private double error1, error2;
    private double gpsTime1, gpsTime2;
    private OPoint3D offsetCoord1, offsetCoord2;

    /**
     * Constructs a new element representing a line part of the trajectory vector.
     */
    public TrajectoryLine(int trajectoryId,
                          String crs,
                          Coord3dDouble coord1,
                          Coord3dDouble coord2,
                          double error1,
                          double error2,
                          double gpsTime1,
                          double gpsTime2,
                          OPoint3D offsetCoord1,
                          OPoint3D offsetCoord2) {
        this.trajectoryId = trajectoryId;
        this.crs = crs;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.error1 = error1;
        this.error2 = error2;
        this.gpsTime1 = gpsTime1;
        this.gpsTime2 = gpsTime2;
        this.offsetCoord1 = offsetCoord1;
        this.offsetCoord2 = offsetCoord2;
    }

    public final int getID() {
        return this.trajectoryId;
    }

    public final String getCRS() {
        return this.crs;
    }

    /**
     * This is the duration of the leg, and it is negative if gpsTime2 is earlier than gpsTime1,
     * since the order is never checked.
     */
    public final double getTime() {
        return this.gpsTime2 - this.gpsTime1;
    }

    /**
     * Both end times are offset from a start time given by the caller, so times 105 and 112 with a
     * start of 100 give {5, 12}.
     */
    public final double[] getTimePositions(double startTime) {
        double pos1 = this.gpsTime1 - startTime;
        double pos2 = this.gpsTime2 - startTime;
        return new double[] {pos1, pos2};
    }

    private static Coord3dDouble transformCoord(Coord3dDouble coord, String initialCRS, String targetCRS) {

        // When the CRS names match, the same instance is returned, so the caller receives the
        // stored coordinate itself rather than a copy.
        if (initialCRS.equals(targetCRS)) {
            return coord;
        } else {
            // A new CRSTransform is built on every call that needs a conversion, and nothing is
            // cached between calls.
            CRSTransform crsTransform = new CRSTransform(initialCRS, targetCRS);
            return crsTransform.transform(coord);
        }
    }

    public final Coord3dDouble getViewCoord1(String viewCRS) {
        return transformCoord(this.coord1, this.crs, viewCRS);
    }

    /**
     * The getters without arguments skip conversion and return the stored coordinates in this
     * line's own CRS.
     */
    public final Coord3dDouble getViewCoord1() {
        return this.coord1;
    }

    public final Coord3dDouble getViewCoord2(String viewCRS) {
        return transformCoord(this.coord2, this.crs, viewCRS);
    }

    public final Coord3dDouble getViewCoord2() {
        return this.coord2;
    }

    /**
     * Builds a fresh open two-point 3D path in viewCRS that runs from coord1 to coord2.
     */
    public final SPath getViewPath(String viewCRS) {
        SPath seg = new SPath(CoordinateModel.CM_3D);
        seg.moveTo(getViewCoord1(viewCRS));
        seg.lineTo(getViewCoord2(viewCRS));
        return seg;
    }

    /**
     * Returns an {@link com.torvibex.orbit.core.geom.OLine3D} for the current line.
     */
    public final OLine3D getViewLine() {
        // The stored coordinates are used without conversion, so the result is in this line's own
        // CRS, unlike getProjectedLine.
        OPoint3D p1 = new OPoint3D(this.coord1.getX(), this.coord1.getY(), this.coord1.getZ(), false);
        OPoint3D p2 = new OPoint3D(this.coord2.getX(), this.coord2.getY(), this.coord2.getZ(), false);
        return new OLine3D(p1, p2, true);
    }

    /**
     * Returns an {@link com.torvibex.orbit.core.geom.OLine3D} for the current line in the specified CRS.
     */
    public final OLine3D getProjectedLine(String viewCRS) {
        // Each endpoint is converted to viewCRS before the points are built, so one call may run
        // two transforms.
        Coord3dDouble pc1 = getViewCoord1(viewCRS);
        OPoint3D p1 = new OPoint3D(pc1.getX(), pc1.getY(), pc1.getZ(), true);
        Coord3dDouble pc2 = getViewCoord2(viewCRS);
        OPoint3D p2 = new OPoint3D(pc2.getX(), pc2.getY(), pc2.getZ(), true);
        return new OLine3D(p1, p2, true);
    }

    /**
     * Returns a <em>good</em> mean to <em>simply</em> determine the distance from a {@link com.torvibex.orbit.core.geom.OPoint3D}.
     */
    public final Coord3dDouble getCenterLine() {
        // The midpoint comes from parameter 0.5 along the unconverted line, so endpoints (0,0,0)
        // and (4,2,6) give (2,1,3).
        OLine3D line = getViewLine();
        OPoint3D center = line.getPoint(0.5);
        return new Coord3dDouble(center.getX(), center.getY(), center.getZ());
    }

    public final double getGPSTime1() {
        return this.gpsTime1;
    }

    public final double getGPSTime2() {
        return this.gpsTime2;
    }

    public final double getError1() {
        return this.error1;
    }

    public final double getError2() {
        return this.error2;
    }

    public final OPoint3D getOffsetCoord1() {
        return this.offsetCoord1;
    }

    public final OPoint3D getOffsetCoord2() {
        return this.offsetCoord2;
    }

}
