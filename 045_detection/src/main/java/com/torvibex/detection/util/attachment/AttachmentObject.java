package com.torvibex.detection.util.attachment;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.awt.Color;

/**
 * This class describes an attachment object.
 */
public final class AttachmentObject {
    private int id;
    private String type;
    private double clearanceZ;
    private CRSCoordinate coordinate;
    private Color color;

    /**
     * Default constructor.
     *
     * @param id         Identification of the attachment.
     * @param type       Type of the attachment.
     * @param clearanceZ Ground clearance of the attachment.
     * @param coordinate CRSCoordinate of the attachment.
     * @param color      Color of the attachment.
     */
    public AttachmentObject(int id, String type, double clearanceZ, CRSCoordinate coordinate, Color color) {
        this.id = id;
        this.type = type;
        this.clearanceZ = clearanceZ;
        this.coordinate = coordinate;
        this.color = color;
    }

    /**
     * Get the identification of the attachment.
     *
     * @return Identification of the attachment.
     */
    public final int getId() {
        return this.id;
    }

    /**
     * Get the type of the attachment.
     *
     * @return Type of the attachment.
     */
    public final String getType() {
        return this.type;
    }

    /**
     * Get the ground clearance to use to display attachment in height in the scene.
     *
     * @return Ground clearance of the attachment.
     */
    public final double getClearanceZ() {
        return this.clearanceZ;
    }

    /**
     * Returns the attachment coordinates in the specified crs.
     *
     * @param crs The Coordinate Reference System need to use.
     * @return X, Y and Z Coordinate.
     */
    public final Coordinate getCoordinate(String crs) {
        // The stored coordinate keeps its own CRS. Each call transforms it again into the
        // requested crs, and the stored value is left unchanged.
        return this.coordinate.transformTo(crs).getCoordinate();
    }

    /**
     * Get the 3D point on the attachment.
     *
     * @return 3D point.
     */
    public final OPoint3D getPoint() {
        // No transform is done here, so the point is in whatever CRS the coordinate was built
        // with. Use getPointCRS when a specific CRS is required.
        return OPoint3D.fromCoordinate(this.coordinate.getCoordinate(),
                true);
    }

    /**
     * Returns the point location according to the CRS.
     *
     * @param crs The Coordinate Reference System need to use.
     * @return 3D point in the specified CRS.
     */
    public final OPoint3D getPointCRS(String crs) {
        // This goes through getCoordinate, so it uses the same per-call transform and passes the
        // same flag as getPoint.
        return OPoint3D.fromCoordinate(this.getCoordinate(crs),
                true);
    }

    /**
     * Get the color of the attachment.
     *
     * @return Color of the attachment.
     */
    public final Color getColor() {
        return this.color;
    }
}
