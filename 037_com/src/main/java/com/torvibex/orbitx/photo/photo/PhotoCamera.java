package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.photo.distortion.LensDistortion;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.image.buffer.IntBufferImage;

import java.awt.Dimension;

/**
 * Describes a camera that has recorded a photo. Three camera types are
 * managed : PANORAMA, FISHEYE and PLANAR.
 */
public abstract class PhotoCamera implements I_DataObject {
    /**
     * One shared empty array serves every camera that defines no properties.
     */
    private static final DataPropertyDefinition[] EMPTY_PROPERTIES =
            new DataPropertyDefinition[0];

    /**
     * The base camera exposes no properties; subclasses override all three property methods
     * together.
     */
    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, EMPTY_PROPERTIES, null, null);
    }

    public void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        throw new PropertyNotFoundException(property);
    }

    public void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        throw new PropertyNotFoundException(property);
    }

    /**
     * Returns the camera name
     */
    public abstract String getName();

    /**
     * Returns the number of pixel buffers required to generate the picture
     * with this camera.
     */
    public abstract int getPixelBufferCount();

    /**
     * Returns the width in pixels of the images that is produced by this
     * camera.
     */
    public abstract int getWidth();

    /**
     * Returns the height in pixels of the images that is produced by this
     * camera.
     */
    public abstract int getHeight();

    /**
     * Checks if the pixel position is inside the image.
     */
    public boolean isInside(BufferPixelPosition bufferPixelPosition) {
        // Checks the truncated pixel against a single buffer of getWidth by getHeight, so for cube
        // cameras it tests one face.
        if (bufferPixelPosition.ix < 0) return false;
        if (bufferPixelPosition.iy < 0) return false;
        if (bufferPixelPosition.ix >= getWidth()) return false;
        if (bufferPixelPosition.iy >= getHeight()) return false;
        return true;
    }

    /**
     * Returns the camera field of view in degrees
     */
    public abstract double getFOV();

    /**
     * Returns the number of pixels in the FOV angle of this camera.
     */
    public abstract int getFOVPixelCount();

    /**
     * Returns the aspect ratio of the camera
     */
    public abstract double getAspectRatio();

    /**
     * Returns the width of a pixel at a given distance.
     */
    public abstract double getPixelSizeAtDistance(double distanceFrom);

    /**
     * Computes the pixel position that corresponds to a direction defined by
     * its pan/tilt angle.
     */
    public abstract boolean getPanTiltPixelPosition(
            double pan, double tilt,
            OPoint3D point3d,
            BufferPixelPosition bufferPixelPosition);

    /**
     * Computes the pixel position that corresponds to a given 3D direction.
     */
    public abstract boolean getPixelPosition(
            OPoint3D point3d,
            BufferPixelPosition bufferPixelPosition,
            boolean loadImage);

    /**
     * Computes the direction that leads away from the camera through the
     * given pixel location of a buffer.
     */
    public abstract void getDirection(
            int bufferIndex,
            double fx, double fy,
            OPoint3D direction3DTo);

    /**
     * Checks if the given photo camera is compatible with this one.
     */
    public abstract boolean isCompatible(PhotoCamera otherCamera);

    /**
     * Initializes object attributes from this camera
     */
    public abstract void setObjectAttributes(
            AttributeDefinition[] attributeDefinition,
            Object[] objectValues);
    
    /**
     * No lens distortion by default; the base setter discards its argument.
     */
    public LensDistortion getLensDistortion() {
        return null;
    }
    public void setLensDistortion(LensDistortion lensDistortion) {
    }
    
    /**
     * Returns the pixel grid correction.
     */
    public abstract GridCorrection getPixelGridCorrection();
    /**
     * Sets the pixel grid correction
     */
    public abstract void setPixelGridCorrection(GridCorrection pixelGridCorrection);

    /**
     * Draws test markers
     */
    public void drawTestMarkers(IntBufferImage intBufferImage) {
    }

    /**
     * Returns the size of the image in a map. Camera width and camera
     * height are expected to be defined. Returns null otherwise.
     */
    public static Dimension getImageSize(
            AttributeDefinition[] attributeDefinitions, Object[] objectValues) {
        // Both size attributes must be defined, otherwise null is returned before any value is
        // read.
        if (PhotoAttributes.checkIndexOf(attributeDefinitions,
                PhotoAttributes.CAMERA_WIDTH) < 0) return null;
        if (PhotoAttributes.checkIndexOf(attributeDefinitions,
                PhotoAttributes.CAMERA_HEIGHT) < 0) return null;
        int cameraWidth = PhotoAttributes.getInt(attributeDefinitions, objectValues,
                PhotoAttributes.CAMERA_WIDTH.getName(), 0);
        // A zero or negative size counts as undefined, so callers get null rather than an empty
        // dimension.
        if (cameraWidth <= 0) return null;
        int cameraHeight = PhotoAttributes.getInt(attributeDefinitions, objectValues,
                PhotoAttributes.CAMERA_HEIGHT.getName(), 0);
        if (cameraHeight <= 0) return null;
        return new Dimension(cameraWidth, cameraHeight);
    }


    /**
     * Returns the rotation for increasing pan
     */
    public static Rotation3D rotatePan(double pan) {
        // Pan is the Y axis
        return Rotation3D.getRotationY(pan);
    }

    /**
     * Rotates a point for increasing pan
     */
    public static void rotatePointPan(OPoint3D point3d, double pan) {
        // Pan is the Y axis
        Rotation3D.rotateY(point3d, pan);
    }

    /**
     * Returns the rotation for increasing tilt
     */
    public static Rotation3D rotateTilt(double tilt) {
        // Tilt is the X axis, with the angle inverted
        return Rotation3D.getRotationX(-tilt);
    }

    /**
     * Rotates a point for increasing tilt
     */
    public static void rotatePointTilt(OPoint3D point3d, double tilt) {
        // Tilt is the X axis, with the angle inverted
        Rotation3D.rotateX(point3d, -tilt);
    }

    /**
     * Returns the rotation for increasing roll
     */
    public static Rotation3D rotateRoll(double roll) {
        // Roll is the Z axis
        return Rotation3D.getRotationZ(roll);
    }

    /**
     * Rotates a point for increasing roll
     */
    public static void rotatePointRoll(OPoint3D point3d, double roll) {
        // Roll is the Z axis
        Rotation3D.rotateZ(point3d, roll);
    }
}
