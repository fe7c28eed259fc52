package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.image.buffer.IntBufferImage;

import java.awt.Color;

/**
 * A panorama camera is a pseudo-camera that projects a sphere onto a map
 * (spherical coordinates) or onto the 6 faces of a cube (cubic coordinates).
 * <p/>
 * TYPE_SPHERIC : one pixel buffer, the horizontal axis covers 360 degrees of
 * pan.
 * <p/>
 * TYPE_CUBIC and TYPE_CUBIC2 : 6 pixel buffers, one per cube face
 * (CUBE_FRONT, CUBE_LEFT, CUBE_RIGHT, CUBE_BACK, CUBE_UP, CUBE_DOWN).
 * TYPE_CUBIC2 flips the up and down faces.
 */
public final class PanoramaCamera extends PhotoCamera {
    /**
     * The type attribute value for "Panorama" camera type
     */
    public static final String TYPE = "Panorama";
    /**
     * The subtype attribute value for "Sphere" camera subtype
     */
    public static final String SUBTYPE_SPHERE = "Sphere";
    /**
     * The subtype attribute value for "Cube" camera subtype
     */
    public static final String SUBTYPE_CUBE = "Cube";
    /**
     * The subtype attribute value for "Cube2" camera subtype
     */
    public static final String SUBTYPE_CUBE2 = "Cube2";
    /**
     * The config that simulates a view on a sphere.
     */
    public static final int TYPE_SPHERIC = 0;
    /**
     * The config that simulates a view on an unfolded cube.
     */
    public static final int TYPE_CUBIC = 1;
    /**
     * The config that simulates a view on an unfolded cube whose up and
     * down faces are flipped.
     */
    public static final int TYPE_CUBIC2 = 2;
    /**
     * The buffer index for image front of cube mode
     */
    public static final int CUBE_FRONT = 0;
    /**
     * The buffer index for image left of cube mode
     */
    public static final int CUBE_LEFT = 1;
    /**
     * The buffer index for image right of cube mode
     */
    public static final int CUBE_RIGHT = 2;
    /**
     * The buffer index for image back of cube mode
     */
    public static final int CUBE_BACK = 3;
    /**
     * The buffer index for image up of cube mode
     */
    public static final int CUBE_UP = 4;
    /**
     * The buffer index for image down of cube mode
     */
    public static final int CUBE_DOWN = 5;
    /**
     * Properties are matched by identity in getPropertyValue and setPropertyValue, so these
     * instances must be the ones listed in PROPERTIES.
     */
    private static final DataPropertyDefinition NAME_PROPERTY;
    private static final DataPropertyDefinition TYPE_PROPERTY;
    private static final DataPropertyDefinition WIDTH_PROPERTY;
    private static final DataPropertyDefinition HEIGHT_PROPERTY;
    private static final DataPropertyDefinition ORIGIN_X_PROPERTY;
    private static final DataPropertyDefinition ORIGIN_Y_PROPERTY;
    private static final DataPropertyDefinition[] PROPERTIES;

    static {
        NAME_PROPERTY = new DataPropertyDefinition(
                "Name", "n", "9", false);
        TYPE_PROPERTY = new DataPropertyDefinition(
                "Type", "t", "4", false);
        WIDTH_PROPERTY = new DataPropertyDefinition(
                "Width", "w", "4", false);
        HEIGHT_PROPERTY = new DataPropertyDefinition(
                "Height", "h", "4", false);
        ORIGIN_X_PROPERTY = new DataPropertyDefinition(
                "OriginX", "ox", "7", false);
        ORIGIN_Y_PROPERTY = new DataPropertyDefinition(
                "OriginY", "oy", "7", false);
        PROPERTIES = new DataPropertyDefinition[]{
                NAME_PROPERTY,
                TYPE_PROPERTY,
                WIDTH_PROPERTY,
                HEIGHT_PROPERTY,
                ORIGIN_X_PROPERTY,
                ORIGIN_Y_PROPERTY,};
    }

    private String name;
    private int type;
    private int width;
    private int height;
    private double originX;
    private double originY;
    private int lastColumn;
    private int lastRow;
    private double centerPixelX;
    private double centerPixelY;
    private double pixelsPerDegree;
    private double degreesPerPixel;

    /**
     * Creates a new panoramic camera with simulates a spheric or cubic
     * projection.
     *
     * @param n The camera name
     * @param t The type (TYPE_SPHERIC, TYPE_CUBIC or TYPE_CUBIC2)
     * @param w The width of the panoramic map (if type is CUBE, the width
     * of each cube face)
     * @param h The height of the panoramic map (if type is CUBE, the height
     * of each cube face)
     * @param f1x The horizontal focal position (0.5=centered, 0.0=left,
     * 1.0=right)
     * @param f1y The vertical focal position (0.5=centered, 0.0=top,
     * 1.0=bottom)
     */
    public PanoramaCamera(String n, int t, int w, int h, double f1x, double f1y) {
        // Width and height must be positive, because updateDerivedValues divides by the width and
        // the positions assume at least one row and column.
        if (w <= 0)
            throw new RuntimeException(
                    "PanoramaCamera : Illegal panorama width " + w
            );
        if (h <= 0)
            throw new RuntimeException(
                    "PanoramaCamera : Illegal panorama height " + h
            );
        // Only the three type constants are accepted, so setPanTiltPosition never sees another
        // type from a constructed camera.
        if (t == TYPE_SPHERIC || t == TYPE_CUBIC || t == TYPE_CUBIC2) {
            // type ok
        } else {
            throw new RuntimeException(
                    "PanoramaCamera : Illegal panorama type " + t
            );
        }
        name = n;
        type = t;
        width = w;
        height = h;
        originX = f1x;
        originY = f1y;
        // Must run after all fields are set, because the derived centre and scale values read
        // width, height and both origins.
        updateDerivedValues();
    }

    public static I_DataObject newDataObject(I_DataObjectInitializer
                                               dataObjectInitializer) {
        PanoramaCamera panoramaCamera;
        panoramaCamera = new PanoramaCamera("", 0, 2000, 1000, 0, 0);
        return dataObjectInitializer.setPropertyValues(panoramaCamera);
    }

    /**
     * The list wraps the same static array on every call, so its order sets the property order.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition property,
                                       I_PropertyValueSetter setter)
            throws PropertyNotFoundException {
        // Unknown definitions throw instead of being ignored, so a caller can tell an unsupported
        // property from an empty value.
        if (property == NAME_PROPERTY) {
            setter.setString(name);
        } else if (property == TYPE_PROPERTY) {
            setter.setInt(type);
        } else if (property == WIDTH_PROPERTY) {
            setter.setInt(width);
        } else if (property == HEIGHT_PROPERTY) {
            setter.setInt(height);
        } else if (property == ORIGIN_X_PROPERTY) {
            setter.setDouble(originX);
        } else if (property == ORIGIN_Y_PROPERTY) {
            setter.setDouble(originY);
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition property,
                                       I_PropertyValueGetter getter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (property == NAME_PROPERTY) {
            name = getter.getString();
        } else if (property == TYPE_PROPERTY) {
            type = getter.getInt();
        } else if (property == WIDTH_PROPERTY) {
            width = getter.getInt();
        } else if (property == HEIGHT_PROPERTY) {
            height = getter.getInt();
        } else if (property == ORIGIN_X_PROPERTY) {
            originX = getter.getDouble();
        } else if (property == ORIGIN_Y_PROPERTY) {
            originY = getter.getDouble();
        } else {
            throw new PropertyNotFoundException(property);
        }
        updateDerivedValues();
    }

    /**
     * Recomputes the values cached for the projections; it must run after any change to width,
     * height or origin. Example: width 3600, height 1800, origin 0.5/0.5 gives a centre of
     * 1800/900, 10 pixels per degree and 0.1 degrees per pixel.
     */
    private void updateDerivedValues() {
        lastColumn = width - 1;
        lastRow = height - 1;
        centerPixelX = originX * (double) width;
        centerPixelY = originY * (double) height;
        // Vertical positions also use this scale, so one degree of tilt spans as many pixels as
        // one degree of pan.
        pixelsPerDegree = ((double) width / 360.0d); // same for both spheric or cubic modes
        degreesPerPixel = 1.0d / pixelsPerDegree;
    }

    /**
     * Returns the camera name
     */
    public final String getName() {
        return name;
    }

    public final int getType() {
        return type;
    }

    /**
     * Returns the number of pixel buffers required to generate the picture
     * with this camera.
     */
    public final int getPixelBufferCount() {
        // Any type value other than the cubic ones reports a single buffer.
        if (type == TYPE_SPHERIC) return 1;
        if (type == TYPE_CUBIC) return 6;
        if (type == TYPE_CUBIC2) return 6;
        return 1;
    }

    /**
     * Returns the width in pixels of the images that is produced by this
     * camera.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Derived values are recomputed at once, so later projections use the new width.
     */
    public final void setWidth(int w) {
        width = w;
        updateDerivedValues();
    }

    /**
     * Returns the height in pixels of the images that is produced by this
     * camera.
     */
    public final int getHeight() {
        return height;
    }

    public final void setHeight(int h) {
        height = h;
        updateDerivedValues();
    }

    /**
     * Creates a new PanoramaCamera with identical settings but different
     * width and height.
     */
    public final PanoramaCamera newSize(int w, int h) {
        // Goes through the constructor, so the new size is range-checked; name, type and origin
        // are kept.
        return new PanoramaCamera(name, type, w, h, originX, originY);
    }

    /**
     * Returns the horizontal center origin.
     * Returns a value that is multiplied by width.
     */
    public final double getOriginX() {
        return originX;
    }

    /**
     * Returns the vertical center origin.
     * Returns a value that is multiplied by height.
     */
    public final double getOriginY() {
        return originY;
    }

    /**
     * Returns the field of view of this camera in degrees.
     */
    public final double getFOV() {
        return 360.d;
    }

    /**
     * Returns the angular width of the field of view in pixels.
     * In SPHERIC mode it returns getWidth();
     * In CUBIC modes it returns 4*getWidth().
     */
    public final int getFOVPixelCount() {
        // A cube has four side faces around the horizon, so a face width of 1000 gives 4000 pixels
        // over 360 degrees.
        if (type == TYPE_SPHERIC) return width;
        if (type == TYPE_CUBIC) return 4 * width;
        if (type == TYPE_CUBIC2) return 4 * width;
        return width;
    }

    /**
     * Returns the aspect ratio width/height
     */
    public final double getAspectRatio() {
        // Adding 0.d forces a floating division; 2000 by 1000 gives 2.0, not an integer quotient.
        return (0.d + width) / height;
    }

    /**
     * Returns the width of a pixel at a given distance
     */
    public final double getPixelSizeAtDistance(double distance) {
        // Divides the circumference 2πd by the pixels covering 360 degrees. Example: distance 10
        // and 3600 pixels give about 0.0175 per pixel.
        return distance * 2 * Math.PI / getFOVPixelCount();
    }

    /**
     * Picks the face by pan quadrant, split at ±45 and ±135 degrees, then moves to UP or DOWN when
     * the vertical part exceeds the horizontal axis of that face (|tg| > 1, above 45 degrees).
     * Example: pan 0 with direction (0, 2, 1) gives tg 2, so UP.
     */
    private static int selectCubeFace(double pan, OPoint3D direction) {
        // Detect the face
        // Pan shifted max +-180 degrees
        while (pan < -180.0) pan += 360.0;
        while (pan > 180.0) pan -= 360.0;
        // Back quadrant: Z is negative here, so the ratio is negated to keep upward directions
        // positive.
        if (pan < -135.0) {
            double tg;
            tg = -direction.getY() / direction.getZ();
            if (tg > +1.0) {
                // UP
                return CUBE_UP;
            } else if (tg < -1.0) {
                return CUBE_DOWN;
            } else {
                // BACK
                return CUBE_BACK;
            }
        } else if (pan < -45.0) {
            // Left quadrant: X is negative here, so the ratio is negated as for the back face.
            double tg;
            tg = -direction.getY() / direction.getX();
            if (tg > +1.0) {
                // UP
                return CUBE_UP;
            } else if (tg < -1.0) {
                return CUBE_DOWN;
            } else {
                // LEFT
                return CUBE_LEFT;
            }
        } else if (pan < 45.0) {
            double tg;
            tg = direction.getY() / direction.getZ();
            if (tg > +1.0) {
                // UP
                return CUBE_UP;
            } else if (tg < -1.0) {
                return CUBE_DOWN;
            } else {
                // FRONT
                return CUBE_FRONT;
            }
        } else if (pan < 135.0) {
            double tg;
            tg = direction.getY() / direction.getX();
            if (tg > +1.0) {
                // UP
                return CUBE_UP;
            } else if (tg < -1.0) {
                return CUBE_DOWN;
            } else {
                // RIGHT
                return CUBE_RIGHT;
            }
        } else {
            double tg;
            tg = -direction.getY() / direction.getZ();
            if (tg > +1.0) {
                // UP
                return CUBE_UP;
            } else if (tg < -1.0) {
                return CUBE_DOWN;
            } else {
                // BACK
                return CUBE_BACK;
            }
        }
    }

    /**
     * Maps the face-plane ratio, which lies in -1..1 inside the face, to 0..1 and then to pixels.
     * Example: front face, direction (0.5, 0, 1), width 1000 gives fx 0.75, i.e. pixel column 750.
     * Unknown buffer indexes invalidate the position and leave its coordinates untouched.
     */
    private void setCubePixelPosition(OPoint3D direction,
                                      BufferPixelPosition bufferPixelPosition,
                                      boolean flipped) {
        double fx, fy;
        int bufferIndex = bufferPixelPosition.bufferIndex;
        if (bufferIndex == CUBE_UP) {
            // The square is located between
            // -45 and + 45
            fx = 0.5d + +0.5d * (direction.getX() / direction.getY());
            fy = 0.5d + +0.5d * (direction.getZ() / direction.getY());
            // The flip for TYPE_CUBIC2 mirrors both axes of the up and down faces only.
            if (flipped) {
                fx = 1.0d - fx;
                fy = 1.0d - fy;
            }
        } else if (bufferIndex == CUBE_DOWN) {
            // The square is located between
            // -45 and + 45
            fx = 0.5d + -0.5d * (direction.getX() / direction.getY());
            fy = 0.5d + +0.5d * (direction.getZ() / direction.getY());
            if (flipped) {
                fx = 1.0d - fx;
                fy = 1.0d - fy;
            }
        } else if (bufferIndex == CUBE_FRONT) {
            // The square is located between
            // -45 and + 45
            fx = 0.5d + +0.5d * (direction.getX() / direction.getZ());
            fy = 0.5d + -0.5d * (direction.getY() / direction.getZ());
        } else if (bufferIndex == CUBE_BACK) {
            // The square is located between
            // -45 and + 45
            fx = 0.5d + +0.5d * (direction.getX() / direction.getZ());
            fy = 0.5d + +0.5d * (direction.getY() / direction.getZ());
        } else if (bufferIndex == CUBE_RIGHT) {
            // The square is located between
            // -45 and + 45
            fx = 0.5d + -0.5d * (direction.getZ() / direction.getX());
            fy = 0.5d + -0.5d * (direction.getY() / direction.getX());
        } else if (bufferIndex == CUBE_LEFT) {
            // The square is located between
            // -45 and + 45
            fx = 0.5d + -0.5d * (direction.getZ() / direction.getX());
            fy = 0.5d + +0.5d * (direction.getY() / direction.getX());
        } else {
            bufferPixelPosition.invalidate();
            return;
        }
        // Each face is a separate buffer of width by height pixels.
        fx *= width;
        fy *= height;
        // A ratio of exactly +1 would give fx equal to width; clamping keeps ix and iy inside the
        // face.
        if (fx < 0.d) fx = 0.d;
        else
        if (fx > lastColumn) fx = lastColumn;
        if (fy < 0.d) fy = 0.d;
        else
        if (fy > lastRow) fy = lastRow;
        bufferPixelPosition.fx = fx;
        bufferPixelPosition.fy = fy;
        bufferPixelPosition.ix = (int) fx;
        bufferPixelPosition.iy = (int) fy;
        // Row-major index into the buffer chosen by bufferIndex.
        bufferPixelPosition.pixelIndex =
                (bufferPixelPosition.iy * width + bufferPixelPosition.ix);
    }

    /**
     * The buffer index must be set before the cube mapping, because setCubePixelPosition reads it
     * to choose the face formula.
     */
    private void setPanTiltPosition(double pan, double tilt,
                                    OPoint3D direction,
                                    BufferPixelPosition bufferPixelPosition) {
        if (type == TYPE_SPHERIC) {
            bufferPixelPosition.bufferIndex = 0;
            // simulates a view on a sphere
            setSphericPixelPosition(
                    pan,
                    tilt,
                    direction,
                    bufferPixelPosition
            );
        } else if (type == TYPE_CUBIC) {
            bufferPixelPosition.bufferIndex = selectCubeFace(pan, direction);
            // simulates a view on a cube.
            setCubePixelPosition(
                    direction,
                    bufferPixelPosition,
                    false
            );
        } else if (type == TYPE_CUBIC2) {
            bufferPixelPosition.bufferIndex = selectCubeFace(pan, direction);
            // simulates a view on a cube with flipped up and down faces.
            setCubePixelPosition(
                    direction,
                    bufferPixelPosition,
                    true
            );
        } else {
            // The type can be changed through setPropertyValue without the constructor check, so
            // an unknown value is rejected here.
            throw new RuntimeException(
                    "PanoramaCamera : Invalid panorama camera type " + type
            );
        }
    }

    /**
     * Pan wraps around the width while tilt is clamped to the first and last rows. Example: width
     * 3600, origin 0.5, pan 270 gives 1800 + 2700 = 4500, wrapped to 900.
     */
    private void setSphericPixelPosition(double pan, double tilt,
                                         OPoint3D direction,
                                         BufferPixelPosition bufferPixelPosition) {
        // simulates a view on a sphere
        double fx = centerPixelX + pan * pixelsPerDegree;

        double fy = centerPixelY - tilt * pixelsPerDegree;
        if (fy < 0.d) {
            fy = 0.d;
        } else if (fy > lastRow) {
            fy = lastRow;
        }
        // wrap the pan around the panorama width
        while (fx >= width) {
            fx -= width;
        }
        while (fx < 0.d) {
            fx += width;
        }
        bufferPixelPosition.fx = fx;
        bufferPixelPosition.fy = fy;
        // fx and fy are non-negative here, so the int cast floors them.
        bufferPixelPosition.ix = (int) fx;
        bufferPixelPosition.iy = (int) fy;
        bufferPixelPosition.pixelIndex =
                (bufferPixelPosition.iy * width + bufferPixelPosition.ix);
    }

    /**
     * Computes the pixel position that corresponds to a direction defined by
     * its pan/tilt angle. Always returns true.
     */
    public final boolean getPanTiltPixelPosition(
            double pan, double tilt,
            OPoint3D direction3DTo,
            BufferPixelPosition bufferPixelPosition) {
        // Only the pan and tilt drive the spheric mapping; the cubic mapping also reads the
        // direction vector, so both must describe the same direction.
        setPanTiltPosition(pan, tilt, direction3DTo, bufferPixelPosition);
        return true;
    }

    /**
     * Computes the pixel position that corresponds to a given 3D direction.
     * Always returns true.
     */
    public final boolean getPixelPosition(
            OPoint3D direction3DTo,
            BufferPixelPosition bufferPixelPosition,
            boolean loadImage) {
        // pan and tilt in degrees from the direction vector
        setPanTiltPosition(
                Math.atan2(
                        direction3DTo.getX(),
                        direction3DTo.getZ()
                ) * 57.29577951308232,
                Math.atan2(
                        direction3DTo.getY(),
                        Math.sqrt(direction3DTo.getX() * direction3DTo.getX() +
                                direction3DTo.getZ() * direction3DTo.getZ())
                ) * 57.29577951308232,
                direction3DTo,
                bufferPixelPosition
        );
        // Pan is atan2(x, z), 0 along +Z and +90 along +X, and tilt is the elevation above the XZ
        // plane, both converted at 57.29577951308232 degrees per radian. True is returned
        // unconditionally, since positions are clamped or wrapped instead of rejected.
        return true;
    }

    public final void getDirection(
            int bufferIndex,
            double fx, double fy,
            OPoint3D direction3DTo) {
        if (bufferIndex >= 0 && bufferIndex < 6 && type == TYPE_CUBIC) {
            throw new RuntimeException(
                    "PanoramaCamera : Not yet implemented"
            );
        } else if (type == TYPE_SPHERIC) {
            // Inverse of setSphericPixelPosition. Example: width 3600, origin 0.5, fx 2700 gives
            // pan (2700 - 1800) * 0.1 = 90.
            double pan = (fx - centerPixelX) * degreesPerPixel;
            double tilt = (centerPixelY - fy) * degreesPerPixel;
            direction3DTo.setX(0.d);
            direction3DTo.setY(0.d);
            direction3DTo.setZ(+1.d);
            // Tilt is applied to +Z before pan; swapping the two rotations would tilt about an
            // already panned axis and give another direction.
            rotatePointTilt(direction3DTo, tilt);
            rotatePointPan(direction3DTo, pan);
        } else {
            throw new RuntimeException(
                    "PanoramaCamera : Not yet implemented"
            );
        }
    }

    /**
     * Panorama cameras hold no grid correction; the setter discards its argument.
     */
    public final GridCorrection getPixelGridCorrection() {
        return null;
    }

    public final void setPixelGridCorrection(GridCorrection pixelGridCorrection) {
    }

    public final void drawTestMarkers(IntBufferImage intBufferImage) {
        // Marks the focal centre, the point that pan 0 and tilt 0 map to in spheric mode.
        PhotoImageBuffer.drawCross(
                intBufferImage,
                centerPixelX,
                centerPixelY,
                10,
                Color.YELLOW.getRGB()
        );
    }

    /**
     * Returns the exact copy of this camera.
     */
    public final PanoramaCamera copy() {
        // Built through the constructor, so a copy of a camera whose fields were set out of range
        // throws instead of copying.
        return new PanoramaCamera(
                getName(), getType(),
                getWidth(), getHeight(),
                getOriginX(), getOriginY()
        );
    }

    /**
     * Returns true or false wether this photo camera has the same configuration
     * as the one that is given in parameter or not.
     */
    public final boolean isCompatible(PhotoCamera photoCamera) {
        // The name is not compared, and the origins are compared for exact double equality.
        if (!(photoCamera instanceof PanoramaCamera)) return false;
        PanoramaCamera photoCameraLandscape = (PanoramaCamera) photoCamera;
        if (photoCameraLandscape.type != type) return false;
        if (photoCameraLandscape.width != width) return false;
        if (photoCameraLandscape.height != height) return false;
        if (photoCameraLandscape.originX != originX) return false;
        if (photoCameraLandscape.originY != originY) return false;
        return true;
    }

    public final void setObjectAttributes(AttributeDefinition[] attributeDefinitions, Object[] objectValues) {
        // Any type other than the two cubic ones is written as the Sphere subtype.
        String subtype = SUBTYPE_SPHERE;
        if (type == TYPE_CUBIC) subtype = SUBTYPE_CUBE;
        if (type == TYPE_CUBIC2) subtype = SUBTYPE_CUBE2;
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_NAME
        )] = name;
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_TYPE
        )] = TYPE;
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_SUBTYPE
        )] = subtype;
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_FOV
        )] = new Double(getFOV());
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_ASPECT_RATIO
        )] = new Double(getAspectRatio());
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_FOCAL_X
        )] = originX;
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_FOCAL_Y
        )] = originY;
        objectValues[PhotoAttributes.indexOf(attributeDefinitions, 
                PhotoAttributes.CAMERA_WIDTH)] = width;
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_HEIGHT
        )] = height;
        // The pixel size is stored as an angle, degrees per pixel, not as a distance.
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_PIXELSIZE
        )] = degreesPerPixel;
        // The focal length is fixed at 1 for panoramas.
        objectValues[PhotoAttributes.indexOf(
                attributeDefinitions, 
                PhotoAttributes.CAMERA_FOCAL_LENGTH
        )] = 1.d;
    }

    public static PhotoCamera createFromObjectAttributes(
            AttributeDefinition[] attributeDefinition,
            Object[] objectValues,
            int projectWidth, int projectHeight) {
        String type = PhotoAttributes.getString(
                attributeDefinition,
                objectValues,
                PhotoAttributes.CAMERA_TYPE.getName(),
                null
        );
        String subtype = PhotoAttributes.getString(
                attributeDefinition,
                objectValues,
                PhotoAttributes.CAMERA_SUBTYPE.getName(),
                null
        );

        // A missing focal position defaults to 0.0, putting the centre at the left or top edge.
        double relativeX = PhotoAttributes.getDouble(
                attributeDefinition,
                objectValues,
                PhotoAttributes.CAMERA_FOCAL_X.getName(),
                0.0d
        );
        double relativeY = PhotoAttributes.getDouble(
                attributeDefinition,
                objectValues,
                PhotoAttributes.CAMERA_FOCAL_Y.getName(),
                0.0d
        );
        int subtypeInt;
        // Subtypes match without regard to case; an unknown subtype throws.
        if (subtype.equalsIgnoreCase(SUBTYPE_SPHERE)) subtypeInt = TYPE_SPHERIC;
        else if (subtype.equalsIgnoreCase(SUBTYPE_CUBE)) subtypeInt = TYPE_CUBIC;
        else if (subtype.equalsIgnoreCase(SUBTYPE_CUBE2)) subtypeInt = TYPE_CUBIC2;
        else
            throw new RuntimeException("PanoramaCamera : The panorama camera subtype '"
                    + subtype + "' is unknown");
        int width;
        int height;
        // The fixed fallback sizes apply only when both sizes are zero; one zero size reaches the
        // constructor and throws. The spheric 2000 by 1000 gives 5.56 pixels per degree, so 1000
        // rows span 180 degrees of tilt.
        if (projectWidth == 0 && projectHeight == 0) {
            switch (subtypeInt) {
                case TYPE_CUBIC:
                case TYPE_CUBIC2: {
                    // Cube fallback uses a fixed face size
                    width = 1000;
                    height = 1000;
                    break;
                }
                default:
                    // Spheric fallback uses a fixed size
                    width = 2000;
                    height = 1000;
            }
        } else {
            width = projectWidth;
            height = projectHeight;
        }
        // The camera name passed here is the type attribute value read above.
        PanoramaCamera panoramaCamera = new PanoramaCamera(
                type,
                subtypeInt,
                width,
                height,
                relativeX,
                relativeY
        );
        return panoramaCamera;
    }

    /**
     * Returns the panorama camera description as String
     */
    public final String toString() {
        return "[PanoramaCamera:name='" + name + "',type=" + type + ",width=" + width
                + ",height=" + height + ",originX=" + originX + ",originY=" + originY
                + "]";
    }
}
