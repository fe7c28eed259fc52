package com.torvibex.orbitx.uif.viewer.measure2.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.message.Message;

/**
 * Container of the snapped point values.
 * A snap point contains at the same time a world position, a pixel position
 * and a coordinate in its own CRS.
 */
public class SnapPoint {

    /**
     * World position, whose Z value can be replaced by the snapped Z.
     */
    private OPoint3D worldPosition;

    /**
     * Pixel position of the snapped point.
     */
    private OPoint3D pixel;

    /**
     * Current coordinate in the current CRS.
     */
    private CRSCoordinate coordinate;

    /**
     * True once a new Z has been set with {@link #setZ(CRSCoordinate)}.
     */
    private boolean zChanged;

    /**
     * Builds a new snap point.
     * @param worldPosition World position.
     * @param pixel Pixel of the point.
     * @param p Coordinate of the point.
     */
    public SnapPoint(OPoint3D worldPosition, OPoint3D pixel, CRSCoordinate p) {
        // zChanged stays false until setZ runs, and nothing in this class sets it back to false.
        this.worldPosition = worldPosition;
        this.pixel = pixel;
        this.coordinate = p;
        zChanged = false;
    }

    /**
     * Gets the world position.
     * @return World position of the point.
     */
    public OPoint3D getWorldPosition() {
        return worldPosition;
    }

    /**
     * Gets the pixel.
     * @return Pixel of the point.
     */
    public OPoint3D getPixel() {
        return pixel;
    }

    /**
     * Gets the coordinate.
     * @return Coordinate of the point.
     */
    public CRSCoordinate getCoordinate() {
        return coordinate;
    }

    /**
     * Tests if the Z was changed with {@link #setZ(CRSCoordinate)}.
     * @return True if the Z was changed.
     */
    public boolean isZChanged() {
        return zChanged;
    }

    /**
     * Sets a new Z on both the world position and the coordinate of this
     * snap point, taken from the snapped coordinate.
     * @param snappedCoordinate Coordinate of the snapped point.
     */
    public void setZ(CRSCoordinate snappedCoordinate) {
        /**
         * First, set the snapped Z on the world position.
         */
        double newZ1 = snappedCoordinate.getCoordinate().getZ();
        Message.print("SnapPoint", "Set new snapped Z value (1) : "+newZ1);

        Message.print("SnapPoint", "World Z = "+worldPosition.getZ());

        // The world position takes the snapped Z exactly as given, with no CRS transformation.
        // Only the coordinate below gets a transformed Z.
        worldPosition.setZ(newZ1);

        /**
         * Second, set the snapped Z transformed into the CRS of this snap
         * point's coordinate.
         */
        CRSCoordinate newCRSCoordinate1 =
                snappedCoordinate.transformTo(coordinate.getCRS());
        // The snapped coordinate is transformed into the CRS of this point's coordinate, so the Z
        // matches that system. When the two CRSs differ, newZ2 can differ from newZ1.
        double newZ2 = newCRSCoordinate1.getCoordinate().getZ();
        Message.print("SnapPoint", "Set new snapped Z value (2) : "+newZ2);

        Message.print("SnapPoint", "Coord Z = "+coordinate.getCoordinate()
                .getZ());

        // The Z is written through getCoordinate() rather than by replacing the field, so the
        // coordinate keeps its CRS.
        coordinate.getCoordinate().setZ(newZ2);

        // The flag is set only after both writes. If transformTo throws, the world Z has already
        // changed but zChanged stays false.
        zChanged = true;
    }
}
