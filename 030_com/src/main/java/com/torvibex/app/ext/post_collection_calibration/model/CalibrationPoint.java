package com.torvibex.app.ext.post_collection_calibration.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.tool.Numbers;

import java.awt.Point;

/**
 * One measured point that links a spatial object to a pixel in a photo. A coordinate of exactly
 * (0,0,0) or a pixel of exactly (0,0) counts as not defined, and the text getters show "-" for
 * anything missing.
 */
public class CalibrationPoint {

    /**
     * Name of the camera
     */
    private String cameraName;

    /**
     * CRS of the point
     */
    private String crs;

    /**
     * To find quickly if this CRS is projected or not.
     */
    private boolean projected;

    /**
     * SIO point object
     */
    private SpatialInformationObject sio;

    /**
     * Id of the photo which is associated to this point
     */
    private String photoId;

    /**
     * Position of the point in the photo
     */
    private Point photoPixel;

    /**
     * Position of the photo
     */
    private CRSCoordinate photoPosition;

    /**
     * Error in the photo, in pixels
     */
    private double pixelError;

    /**
     * Shift correction
     */
    private Double shiftCorrection;

    /**
     * Build a calibration point
     * @param cameraName Name of the camera
     * @param pointCRS CRS of the point
     * @param sio SIO point object
     * @param photoId Id of the photo
     * @param photoPixel Coordinate in the photo
     */
    public CalibrationPoint(String cameraName, String pointCRS, SpatialInformationObject sio, String photoId,
                            Point photoPixel) {
        this.cameraName = cameraName;
        this.crs = pointCRS;
        // Resolved once here so formatValue never has to look up the CRS again. The CRS name must
        // be known to CRSFactory at construction time, because isProjected is called directly on
        // what it returns.
        this.projected = CRSFactory.findCRS(crs).isProjected();

        this.sio = sio;
        this.photoId = photoId;
        this.photoPixel = photoPixel;
    }

    /**
     * Get the camera name
     * @return The name of the camera
     */
    public String getCameraName() {
        return cameraName;
    }

    /**
     * Get the SIO associated to this point
     * @return the SIO associated to this point
     */
    public SpatialInformationObject getSIO() {
        return sio;
    }

    /**
     * Get the SIO Id associated to this point
     * @return the SIO Id associated to this point
     */
    public long getObjectId() {
        return sio.getObjectId();
    }

    /**
     * Get the SIO Id as String object
     * @return the SIO Id as String object
     */
    public String getPointId() {
        return getObjectId()+"";
    }

    /**
     * Get the current shift
     * @return A String object which contains the current shift
     */
    public String getShiftCurrent() {
        // A shift is only shown when both the coordinate and the photo pixel are defined.
        if (validPoint()) {
            return formatValue(true, pixelError);
        } else {
            return "-";
        }
    }

    /**
     * Calculate the correction on the shift
     * @param result LeverResult object where the corrections are contained
     */
    public void calculateShiftCorrection(LeverResult result) {
        // Reset first, so a point with no entry in this result does not keep the correction from
        // an earlier result.
        shiftCorrection = null;
        LeverError error = result.getLeverError(getObjectId());
        if (error == null) {
            return;
        }
        String string = error.getCorrectedError();
        // "-" marks a missing correction
        if (string == null || "-".equals(string)) {
            return;
        }
        // Any other non-numeric text throws NumberFormatException here.
        shiftCorrection = Double.parseDouble(string);
    }

    /**
     * Get the corrected shift
     * @return the corrected shift, or 0 if there is none
     */
    public double getShiftCorrected() {
        // Returns 0 when there is no correction. getShiftCorrection returns "-" in that case, so
        // use it to tell "none" apart from a real 0.
        if (shiftCorrection == null) {
            return 0;
        } else {
            return shiftCorrection;
        }
    }

    /**
     * Get the correction on the shift
     * @return A String object containing the correction
     */
    public String getShiftCorrection() {
        if (shiftCorrection == null) {
            return "-";
        }
        return formatValue(true, shiftCorrection);
    }

    /**
     * Get the spatial coordinate
     * @return the coordinate of the point
     */
    private Coord3dDouble getSpatialCoordinate() {
        // Expects the SIO's spatial object to be a SpatialPoint whose first coordinate is a
        // Coord3dDouble; anything else throws ClassCastException.
        SpatialPoint spatial = (SpatialPoint) sio.getSpatialObject();
        return (Coord3dDouble) spatial.getCoordinate(0);
    }

    /**
     * Get the point coordinates (in the right CRS)
     * @param outCRS CRS wished
     * @return the coordinate of the point  (in the right CRS)
     */
    public Coordinate getTransformCoordinate(String outCRS) {
        if (!hasCoordinate()) {
            return null;
        }
        // A null outCRS returns the coordinate as stored, in the point's own CRS.
        if (outCRS == null) {
            return getSpatialCoordinate();
        }
        CRSCoordinate crsCoordinate = new CRSCoordinate(crs, getSpatialCoordinate());
        return crsCoordinate.transformTo(outCRS).getCoordinate();
    }

    /**
     * Is there a coordinate defined
     * @return True if a coordinate is defined
     */
    public boolean hasCoordinate() {
        Coord3dDouble coord = getSpatialCoordinate();
        // Only the origin counts as undefined; a non-zero value on any one axis is enough.
        return coord.getX() != 0 || coord.getY() != 0 || coord.getZ() != 0;
    }

    /**
     * Format a double value
     * @param shortFormat Boolean for short format (shift)
     * @param value value to format
     * @return a formatted String according to the CRS
     */
    private String formatValue(boolean shortFormat, double value) {
        // Shift values get 1 decimal. Coordinates get 3 decimals in a projected CRS and 7
        // otherwise, because geographic values are in degrees.
        if (shortFormat) {
            return Numbers.doubleToString(value, 1);
        } else {
            if (projected) {
                return Numbers.doubleToString(value, 3);
            } else {
                return Numbers.doubleToString(value, 7);
            }
        }
    }

    /**
     * Get the X coordinate
     * @return X coordinate
     */
    public String getX() {
        Coord3dDouble coord = getSpatialCoordinate();
        // An axis that is exactly 0 shows "-", matching the zero rule of hasCoordinate.
        if (coord.getX() == 0) {
            return "-";
        }
        return formatValue(false, coord.getX());
    }

    /**
     * Get the Y coordinate
     * @return Y coordinate
     */
    public String getY() {
        Coord3dDouble coord = getSpatialCoordinate();
        if (coord.getY() == 0) {
            return "-";
        }
        return formatValue(false, coord.getY());
    }

    /**
     * Get the Z coordinate
     * @return Z coordinate
     */
    public String getZ() {
        Coord3dDouble coord = getSpatialCoordinate();
        if (coord.getZ() == 0) {
            return "-";
        }
        return formatValue(false, coord.getZ());
    }

    /**
     * Get photo id
     * @return photo id or "-" if there is no photo id
     */
    public String getPhotoId() {
        // A null, empty or whitespace-only id shows as "-".
        if (photoId == null || photoId.trim().length() == 0) {
            return "-";
        }
        return photoId;
    }

    /**
     * Check if the photo id is valid
     * @return the photo id if valid else null
     */
    public String validPhotoId() {
        // Same test as getPhotoId, but returns null so callers can test for presence.
        if (photoId == null || photoId.trim().length() == 0) {
            return null;
        }
        return photoId;
    }

    /**
     * Check if the photo pixel is defined
     * @return True if the photo pixel is defined
     */
    public boolean hasPhotoPixel() {
        // A pixel at exactly (0,0) is treated as not measured, so a click on the very top-left
        // pixel reads as undefined.
        return photoPixel.x != 0 || photoPixel.y != 0;
    }

    /**
     * Get the photo pixel
     * @return the photo pixel or null if it doesn't exist
     */
    public OPoint2D getPhotoPixel() {
        if (!hasPhotoPixel()) {
            return null;
        }
        return new OPoint2D(photoPixel.getX(), photoPixel.getY(), true);
    }

    /**
     * Get the X value from the photo pixel
     * @return X value from the photo pixel
     */
    public String getPixelX() {
        // Zero on one axis shows "-" even when the other axis is set.
        if (photoPixel.x == 0) {
            return "-";
        }
        return photoPixel.x +"";
    }

    /**
     * Get the Y value from the photo pixel
     * @return Y value from the photo pixel
     */
    public String getPixelY() {
        if (photoPixel.y == 0) {
            return "-";
        }
        return photoPixel.y +"";
    }

    /**
     * Is it a valid point (coordinate & photo pixel) ?
     * @return true if it's a valid point
     */
    public boolean validPoint() {
        return hasCoordinate() && hasPhotoPixel();
    }

    /**
     * Set the photo position
     * @param position Photo position
     */
    public void setPhotoPosition(CRSCoordinate position) {
        this.photoPosition = position;
    }

    /**
     * Get the photo position in the correct CRS
     * @param outCRS CRS wished
     * @return the photo position in the correct CRS
     */
    public Coordinate getPhotoPosition(String outCRS) {
        // Stays null until setPhotoPosition is called.
        if (photoPosition == null) {
            return null;
        }
        // outCRS goes straight to transformTo; unlike getTransformCoordinate, there is no null
        // shortcut here.
        return photoPosition.transformTo(outCRS).getCoordinate();
    }

    /**
     * Set the pixel error
     * @param pixelError Pixel error
     */
    public void setPixelError(double pixelError) {
        this.pixelError = pixelError;
    }

    /**
     * Get pixel error
     * @return pixel error
     */
    public double getPixelError() {
        return pixelError;
    }
}
