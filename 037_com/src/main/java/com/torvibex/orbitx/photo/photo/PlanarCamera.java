/*
 * Models a perspective camera with a flat rectangular sensor. It projects camera-space points to
 * pixel positions and turns pixel positions back into view directions, and it can apply a
 * lens-distortion grid to projected positions. The stored parameters are size, origin fractions,
 * focal length, pixel size and orientation. They feed precalculate, which derives the pixel-space
 * origin and the focal length in pixels. Every constructor, setter and property write reruns
 * precalculate so the projection stays in step. The parameters are also exposed as data-object
 * properties, written to photo attribute arrays, and rebuilt from those arrays using either an
 * explicit focal length and pixel size or a field of view.
 */
package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.photo.distortion.LensDistortion;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.Numbers;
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
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A "Planar" camera has a planar rectangular photo sensor and a conical
 * field-of-view, i.e. a perspective projection.
 *
 * The "image orientation" is one of the SENSOR_TO_IMAGE_* values and
 * indicates the turn (0, 90, 180 or 270 degrees) from sensor orientation
 * to image orientation.
 *
 * @see PhotoCamera
 */
public final class PlanarCamera extends PhotoCamera {

    /** Camera type name */
    public static final String TYPE = "Planar";
    
    /** Image orientation: sensor not turned */
    public static final int SENSOR_TO_IMAGE_000 = 0;
    /** Image orientation: sensor turned by 90 degrees */
    public static final int SENSOR_TO_IMAGE_090 = 1;
    /** Image orientation: sensor turned by 180 degrees */
    public static final int SENSOR_TO_IMAGE_180 = 2;
    /** Image orientation: sensor turned by 270 degrees */
    public static final int SENSOR_TO_IMAGE_270 = 3;

    /**
     * get/setPropertyValue pick a property by comparing references with ==, so callers must pass
     * these exact instances rather than equal copies.
     */
    private static final DataPropertyDefinition
        NAME = new DataPropertyDefinition("Name", "n", "9", false);
    private static final DataPropertyDefinition
        WIDTH = new DataPropertyDefinition("Width", "w", "4", false);
    private static final DataPropertyDefinition
        HEIGHT = new DataPropertyDefinition("Height", "h", "4", false);
    private static final DataPropertyDefinition
        ORIGIN_X = new DataPropertyDefinition("OriginX", "ox", "7", false);
    private static final DataPropertyDefinition
        ORIGIN_Y = new DataPropertyDefinition("OriginY", "oy", "7", false);
    private static final DataPropertyDefinition
        FOCAL = new DataPropertyDefinition("Focal", "f", "7", false);
    private static final DataPropertyDefinition
        PIXEL_SIZE = new DataPropertyDefinition("PixelSize", "ps", "7", false);
    private static final DataPropertyDefinition
        IMAGE_ORIENTATION = new DataPropertyDefinition("ImageOrientation",
                                                       "io", "4", false);
    /**
     * The order here is the order handed to DataPropertyDefinitionList by getPropertyDefinitions.
     */
    private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {
        NAME, WIDTH, HEIGHT,
        ORIGIN_X, ORIGIN_Y,
        FOCAL,
        PIXEL_SIZE,
        IMAGE_ORIENTATION
    };

    private String name;
    private int width;
    private int height;
    /**
     * originX and originY are fractions of the frame size, not pixels: precalculate multiplies
     * them by width and height, so 0.5 puts the origin at the centre.
     */
    private double originX;
    private double originY;
    private double focal;
    private double pixelSize;
    private int imageOrientation;
    /**
     * Either value may be null; getPixelGridCorrection builds the grid from the lens distortion on
     * first use when no grid has been set.
     */
    private LensDistortion lensDistortion;
    private GridCorrection pixelGridCorrection;

    // Precalculated parameters
    private double pixelOriginX;
    /**
     * These are kept equal to the values derived from the fields above by precalculate, and
     * getPixelPosition, getDirection and getOriginDistance read them instead of recomputing.
     */
    private double pixelOriginY;
    private double focalPixels;

    /**
     * Create with the given parameters.
     */
    public PlanarCamera(final String name,
                        final int width, final int height,
                        final double originX, final double originY,
                        final double focal, final double pixelSize,
                        final int imageOrientation)
    {
        // Only this constructor checks the size. The setters and setPropertyValue store any width
        // or height unchecked.
        if ( width <= 0 )
            throw new RuntimeException("PlanarCamera : Illegal width "+width);
        if ( height <= 0 )
            throw new RuntimeException("PlanarCamera : Illegal height "
                                       +height);
        this.name = name;
        this.width = width;
        this.height = height;
        this.originX = originX;
        this.originY = originY;
        this.focal = focal;
        this.pixelSize = pixelSize;
        this.imageOrientation = imageOrientation;
        // Must run after all fields are assigned, because the derived origin and focal length in
        // pixels read width, height, originX, originY, focal and pixelSize together.
        precalculate();
    }

    /**
     * Create with no image orientation.
     */
    public PlanarCamera(final String name,
                 final int width, final int height,
                 final double originX, final double originY,
                 final double focal, final double pixelSize)
    {
        // Orientation 0 is SENSOR_TO_IMAGE_000, so image axes follow the sensor axes.
        this(name, width, height, originX, originY, focal, pixelSize, 0);
    }
    
    /**
     * Create a DataObject of this class.
     *
     * @param initializer The initializer to use
     * @return A DataObject of this class
     */
    public static I_DataObject newDataObject(final
        I_DataObjectInitializer initializer)
    {
        // A 1x1 placeholder is used because the constructor rejects non-positive sizes; the
        // initializer then overwrites each property, and each write reruns precalculate.
        return initializer.setPropertyValues(new PlanarCamera("", 1, 1,
                                                              0.0, 0.0,
                                                              0.0, 0.0, 0));
    }

    /** Precalculate data */
    private void precalculate()
    {
        // With width 4000, height 3000 and origin fractions 0.5, 0.5, the pixel origin is (2000,
        // 1500). With focal 0.035 and pixelSize 0.00001, focalPixels is 3500.
        pixelOriginX = originX * width;
        pixelOriginY = originY * height;
        focalPixels = focal / pixelSize;
    }

    // Methods used to implement I_DataObject

    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A new list object is built on each call around the shared static definitions array.
        return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null,
                                              null);
    }
    
    public final void
    getPropertyValue(final DataPropertyDefinition definition,
                                 final I_PropertyValueSetter out)
        throws PropertyNotFoundException
    {
        // Each branch writes a value of the type the matching setPropertyValue branch reads back:
        // string for the name, int for sizes and orientation, double for the rest.
        if ( definition==NAME )
            out.setString(name);
        else if ( definition==WIDTH )
            out.setInt(width);
        else if ( definition==HEIGHT )
            out.setInt(height);
        else if ( definition==ORIGIN_X )
            out.setDouble(originX);
        else if ( definition==ORIGIN_Y )
            out.setDouble(originY);
        else if ( definition==FOCAL )
            out.setDouble(focal);
        else if ( definition==PIXEL_SIZE )
            out.setDouble(pixelSize);
        else if ( definition==IMAGE_ORIENTATION )
            out.setInt(imageOrientation);
    else
        throw new PropertyNotFoundException(definition);
}

public final void
setPropertyValue(final DataPropertyDefinition definition,
                final I_PropertyValueGetter in)
    throws PropertyNotFoundException, InvalidPropertyValueException
{
    // Only the named field changes, but precalculate below runs after any successful write,
    // because several properties feed the derived values.
    if ( definition==NAME )
        name = in.getString();
    else if ( definition==WIDTH )
        width = in.getInt();
    else if ( definition==HEIGHT )
        height = in.getInt();
    else if ( definition==ORIGIN_X )
        originX = in.getDouble();
    else if ( definition==ORIGIN_Y )
        originY = in.getDouble();
    else if ( definition==FOCAL )
        focal = in.getDouble();
    else if ( definition==PIXEL_SIZE )
        pixelSize = in.getDouble();
    else if ( definition==IMAGE_ORIENTATION )
        imageOrientation = in.getInt();
    else
        throw new PropertyNotFoundException(definition);
    // Not reached for an unknown property, since the throw above leaves the method first.
    precalculate();
}

public final String getName() { return name; }

/**
 * Always a single buffer, matching bufferIndex 0 set by getPixelPosition.
 */
public final int getPixelBufferCount() { return 1; }

public final int getWidth() { return width; }
public final void setWidth(final int width)
{
    // Each setter reruns precalculate right after storing its field, so a later projection never
    // sees a stale derived origin or focal length.
    this.width = width;
    precalculate();
}

public final int getHeight() { return height; }
public final void setHeight(final int height)
{
    this.height = height;
    precalculate();
}

public final double getOriginX() { return originX; }
public final void setOriginX(final double originX)
{
    this.originX = originX;
    precalculate();
}

public final double getOriginY() { return originY; }
public final void setOriginY(final double originY)
{
    this.originY = originY;
    precalculate();
}

public final double getFocal() { return focal; }
public final void setFocal(final double focal)
{
    this.focal = focal;
    precalculate();
}

public final double getPixelSize() { return pixelSize; }
public final void setPixelSize(final double pixelSize)
{
    this.pixelSize = pixelSize;
    precalculate();
}

public final int getImageOrientation() { return imageOrientation; }

/**
 * Turns an orientation code into degree text for attributes and toString. Any code outside 0..3
 * falls back to "0".
 */
public static String describeImageOrientation(final int imageOrientation)
{
    if ( imageOrientation==SENSOR_TO_IMAGE_000 )
        return "0";
    if ( imageOrientation==SENSOR_TO_IMAGE_090 )
        return "90";
    if ( imageOrientation==SENSOR_TO_IMAGE_180 )
        return "180";
    if ( imageOrientation==SENSOR_TO_IMAGE_270 )
        return "270";
    return "0";
}

/**
 * Inverse of describeImageOrientation. Null or any text other than "0", "90", "180" or "270" (for
 * example "45" or " 90") yields SENSOR_TO_IMAGE_000.
 */
public static int parseImageOrientation(final String text)
{
    if ( text==null )
        return SENSOR_TO_IMAGE_000;
    if ( text.equals("0") )
        return SENSOR_TO_IMAGE_000;
    if ( text.equals("90") )
        return SENSOR_TO_IMAGE_090;
    if ( text.equals("180") )
        return SENSOR_TO_IMAGE_180;
    if ( text.equals("270") )
        return SENSOR_TO_IMAGE_270;
    return SENSOR_TO_IMAGE_000;
}

public final double getFOV()
{
    // Horizontal angle across the full sensor width in degrees. For width 4000, pixelSize 0.00001
    // and focal 0.035, the half width is 0.02, atan(0.02/0.035) is 29.74 degrees, and the FOV is
    // 59.5.
    return 2 * Math.atan(0.5 * width * pixelSize / focal) * (180/Math.PI);
}
/**
 * The angle from getFOV spans exactly width pixels, so this pairs with it.
 */
public final int getFOVPixelCount() { return width; }
/**
 * Adding 0.0 forces floating-point division, so 4000 by 3000 gives 1.333 instead of the integer 1.
 */
public final double getAspectRatio() { return (0.0+width)/height; }

public final double getPixelSizeAtDistance(final double z)
{
    // Similar triangles: one pixel of size pixelSize at distance focal covers pixelSize*z/focal at
    // distance z. For pixelSize 0.00001, focal 0.035 and z 10, that gives 0.002857.
    return pixelSize * (z/focal);
}

/**
 * Rewrites, in place, an offset from the origin with the same swaps and sign changes
 * getPixelPosition applies. For orientation 0 only y is negated, because image rows grow opposite
 * to camera y. Unknown codes are treated like 0.
 */
public static void applyImageOrientation(final int imageOrientation,
                                         final Point2D.Double pt)
{
    // Both coordinates are copied first, because the 90 and 270 cases swap them and would
    // otherwise read an already overwritten value.
    final double ptx = pt.x;
    final double pty = pt.y;
    if ( imageOrientation==SENSOR_TO_IMAGE_090 )
    {
        pt.x = pty;
        pt.y = ptx;
        return;
    }
    if ( imageOrientation==SENSOR_TO_IMAGE_180 )
    {
        pt.x = -ptx;
        pt.y = pty;
        return;
    }
    if ( imageOrientation==SENSOR_TO_IMAGE_270 )
    {
        pt.x = -pty;
        pt.y = -ptx;
        return;
    }
    pt.x = ptx;
    pt.y = -pty;
}

// Return true if this point is in front of the camera ;
// set the returned position to the pixel of the point.
public final boolean getPanTiltPixelPosition(final double photoPan,
                                             final double photoTilt,
                                             final OPoint3D inCamera,
                                             final BufferPixelPosition out)
{
    // Pan and tilt do not enter the result. The point is projected directly, with the grid
    // correction enabled.
    return getPixelPosition(inCamera, out, true);
}

/**
 * Return true if the given point is in front of the camera ; set pixel position.
 * 
 * @param inCamera Point in camera coordinates
 * @param out This is set to the pixel position if the point is in front
 * @param grid If true, pixel will be set with a grid correction
 *  (if there is one)
 */
public final boolean getPixelPosition(final OPoint3D inCamera,
                                      final BufferPixelPosition out,
                                      final boolean grid)
{
    // If behind the camera, ignore
    if ( inCamera.getZ() <= 0 )
        return false;

    // Points with z <= 0 were rejected above, so the division below never divides by zero and
    // never flips the image through the centre.
    double x, y;

    // Perspective division: a camera-space offset is scaled by focal-in-pixels over depth. For
    // focalPixels 3500 and the point (1, 0.5, 10), scale is 350, so sx is 350 and sy is 175.
    final double scale = focalPixels / inCamera.getZ();
    final double sx = scale * inCamera.getX();
    final double sy = scale * inCamera.getY();

    // The orientation code picks how the scaled offsets map to image axes. getDirection undoes the
    // same mapping, so the two methods must change together.
    if ( imageOrientation==SENSOR_TO_IMAGE_090 )
    {
        x = pixelOriginX + sy;
        y = pixelOriginY + sx;
    }
    else
    if ( imageOrientation==SENSOR_TO_IMAGE_180 )
    {
        x = pixelOriginX - sx;
        y = pixelOriginY + sy;
    }
    else
    if ( imageOrientation==SENSOR_TO_IMAGE_270 )
    {
        x = pixelOriginX - sy;
        y = pixelOriginY - sx;
    }
    else
    {
        // Orientation 0 with the example values: x = 2000 + 350 = 2350 and y = 1500 - 175 = 1325,
        // since image y grows downward.
        x = pixelOriginX + sx;
        y = pixelOriginY - sy;
    }

    // The fractional position is stored before any correction, so the grid correction works on and
    // replaces these values.
    out.fx = x;
    out.fy = y;

    if ( grid )
    {
        // May build the grid lazily from the lens distortion on first use. With neither a grid nor
        // a distortion, the position stays uncorrected.
        final GridCorrection gc = getPixelGridCorrection();
        if ( gc!=null )
            gc.doCorrection(out);
    }

    // The int cast truncates toward zero: fx 2350.7 gives ix 2350, and any value between -1 and 0
    // also gives 0.
    final int ix = (int)out.fx;
    final int iy = (int)out.fy;

    out.bufferIndex = 0;
    out.ix = ix;
    out.iy = iy;
    
    // Row-major index into a width*height buffer. With the example, 4000*1325 + 2350 = 5302350.
    // Positions off the frame get -1 instead.
    if ( ix<0 || iy<0 || ix>=width || iy>=height )
        out.pixelIndex = -1;
    else
        out.pixelIndex = width*iy + ix;

    // True whenever the point is in front of the camera, even if it lands off the frame; callers
    // tell the two cases apart by pixelIndex being -1.
    return true;
}

/**
 * Set 'out' to the direction in space of the given pixel.
 * @param x In 0..width-1
 * @param y In 0..height-1
 */
public final void getDirection(final int buf,
                               final double x, final double y,
                               final OPoint3D out)
{
    // buf is not read, since getPixelBufferCount reports a single buffer.
    double sx, sy;

    // Each branch inverts the matching branch of getPixelPosition. For 270, projection sets x = ox
    // - sy and y = oy - sx, so here sy = ox - x and sx = oy - y.
    if ( imageOrientation==SENSOR_TO_IMAGE_090 )
    {
        sx = y - pixelOriginY;
        sy = x - pixelOriginX;
    }
    else
    if ( imageOrientation==SENSOR_TO_IMAGE_180 )
    {
        sx = pixelOriginX - x;
        sy = y - pixelOriginY;
    }
    else
    if ( imageOrientation==SENSOR_TO_IMAGE_270 )
    {
        sx = pixelOriginY - y;
        sy = pixelOriginX - x;
    }
    else
    {
        sx = x - pixelOriginX;
        sy = pixelOriginY - y;
    }

    // The result is not normalised: it is the sensor point at depth focal. For the example pixel
    // (2350, 1325), sx is 350 and sy is 175. With pixelSize 0.00001 this gives (0.0035, 0.00175,
    // 0.035), which projects back to the same pixel.
    out.setX(sx*pixelSize);
    out.setY(sy*pixelSize);
    out.setZ(focal);
}

// Return distance from the given point (in pixels coordinates) to "origin",
// the point where the camera's axis intersects the pixel frame.
public final double getOriginDistance(final Point pt)
{
    // Uses the derived pixel origin. A point (2003, 1504) against origin (2000, 1500) gives sqrt(9
    // + 16) = 5.
    final double dx = pt.x - pixelOriginX;
    final double dy = pt.y - pixelOriginY;
    return Math.sqrt( dx*dx + dy*dy );
}
    
public final boolean isCompatible(final PhotoCamera other)
{
    // Compatibility needs every geometric parameter to match exactly, using == on doubles. The
    // name, lens distortion and grid correction are not compared.
    if ( !(other instanceof PlanarCamera) )
        return false;
    final PlanarCamera o = (PlanarCamera)other;
    if ( o.width != width )
        return false;
    if ( o.height != height )
        return false;
    if ( o.originX != originX )
        return false;
    if ( o.originY != originY )
        return false;
    if ( o.focal != focal )
        return false;
    if ( o.pixelSize != pixelSize )
        return false;
    if ( o.imageOrientation != imageOrientation )
        return false;
    return true;
}

public final void setObjectAttributes(final AttributeDefinition[]
                                                    attributeDefinitions,
                                            final Object[] o)
{
    // Each value goes into the slot PhotoAttributes.indexOf reports for its attribute in this
    // definition array.
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_NAME)] = name;
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_TYPE)] = TYPE;
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_SUBTYPE)] = "";
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_FOV)]
                                   = new Double(getFOV());
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_ASPECT_RATIO)] =
                                                    new Double(getAspectRatio());
    // The origin fractions are written under the CAMERA_FOCAL_X and CAMERA_FOCAL_Y attributes;
    // createFromObjectAttributes reads those same attributes back as originX and originY.
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_FOCAL_X)] = originX;
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_FOCAL_Y)] = originY;

    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_WIDTH)] = width;
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_HEIGHT)] = height;
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_PIXELSIZE)] = pixelSize;
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.CAMERA_FOCAL_LENGTH)] = focal;

    // Stored as degree text such as "90", which parseImageOrientation turns back into a code when
    // the camera is rebuilt.
    o[PhotoAttributes.indexOf(attributeDefinitions,
                              PhotoAttributes.IMAGE_ORIENTATION)]
        = describeImageOrientation(imageOrientation);
}

public final LensDistortion getLensDistortion()
{
    return lensDistortion;
}

public final void setLensDistortion(final LensDistortion lensDistortion)
{
    // This does not clear a grid already built by getPixelGridCorrection, so a cached grid stays
    // in use until setPixelGridCorrection replaces it.
    this.lensDistortion = lensDistortion;
}

public final GridCorrection getPixelGridCorrection()
{
    // Lazy creation: the first call with a distortion but no grid builds the default grid and
    // keeps it, and later calls return the same object.
    if ( pixelGridCorrection==null && lensDistortion!=null )
        pixelGridCorrection = lensDistortion.createDefaultPixelCorrectionGrid();
    return pixelGridCorrection;
}

public final void setPixelGridCorrection(final GridCorrection pixelGridCorrection)
{
    this.pixelGridCorrection = pixelGridCorrection;
}

public final void drawTestMarkers(IntBufferImage out)
{
    // Marks the projection origin with a yellow cross of size 10 at the derived pixel origin.
    PhotoImageBuffer.drawCross(out, pixelOriginX, pixelOriginY, 10,
                               Color.YELLOW.getRGB());
}

/**
 * Create a LensDistortion object from the given attributes.
 */
public final static LensDistortion createLensDistortion(
                                            final AttributeDefinition[]
                                                      attributeDefinitions,
                                            final Object[] attributeValues,
                                            final int width, final int height)
{
    // Every coefficient defaults to 0 when its attribute is absent, so a camera with no distortion
    // attributes reaches the null return below.
    final double k1 = PhotoAttributes.getDouble(attributeDefinitions,
        attributeValues, PhotoAttributes.CAMERA_DISTORTION_K1.getName(), 0);
    final double k2 = PhotoAttributes.getDouble(attributeDefinitions,
        attributeValues, PhotoAttributes.CAMERA_DISTORTION_K2.getName(), 0);
    final double k3 = PhotoAttributes.getDouble(attributeDefinitions,
        attributeValues, PhotoAttributes.CAMERA_DISTORTION_K3.getName(), 0);
    final double k4 = PhotoAttributes.getDouble(attributeDefinitions,
        attributeValues, PhotoAttributes.CAMERA_DISTORTION_K4.getName(), 0);
    final double k5 = PhotoAttributes.getDouble(attributeDefinitions,
        attributeValues, PhotoAttributes.CAMERA_DISTORTION_K5.getName(), 0);
    final double k6 = PhotoAttributes.getDouble(attributeDefinitions,
        attributeValues, PhotoAttributes.CAMERA_DISTORTION_K6.getName(), 0);

    final double p1 = PhotoAttributes.getDouble(attributeDefinitions,
        attributeValues, PhotoAttributes.CAMERA_DISTORTION_P1.getName(), 0);
    final double p2 = PhotoAttributes.getDouble(attributeDefinitions,
        attributeValues, PhotoAttributes.CAMERA_DISTORTION_P2.getName(), 0);
    final double p3 = PhotoAttributes.getDouble(attributeDefinitions,
        attributeValues, PhotoAttributes.CAMERA_DISTORTION_P3.getName(), 0);

    final double[] k = {k1,k2,k3,k4,k5,k6};
    final double[] p = {p1,p2,p3};

    // Null means no distortion. The size checks below then do not apply, so undistorted cameras
    // need no width or height attributes.
    if ( !LensDistortion.hasDistortion(k, p) )
        return null;

    // Distortion coefficients only make sense for a known frame size, so the width and height
    // attributes become mandatory once any coefficient is set.
    if ( PhotoAttributes.indexOf(attributeDefinitions,
                                 PhotoAttributes.CAMERA_WIDTH) < 0 )
        throw new RuntimeException("PlanarCamera : Missing attribute '"
                                   +PhotoAttributes.CAMERA_WIDTH
                                   +"' when using distortion");
    if ( PhotoAttributes.indexOf(attributeDefinitions,
                                 PhotoAttributes.CAMERA_HEIGHT) < 0 )
        throw new RuntimeException("PlanarCamera : Missing attribute '"
                                   +PhotoAttributes.CAMERA_HEIGHT
                                   +"' when using distortion");

    final int cameraWidth = PhotoAttributes.getInt(
                                attributeDefinitions, attributeValues,
                                PhotoAttributes.CAMERA_WIDTH.getName(), 0);
    // The stored camera size must equal the size being built, so an image of 2000 pixels against a
    // camera width of 4000 fails here instead of using coefficients meant for another resolution.
    if ( cameraWidth != width )
        throw new RuntimeException("PlanarCamera : Expected image width "
                                   +cameraWidth+", not "+width);
    final int cameraHeight = PhotoAttributes.getInt(
                                attributeDefinitions, attributeValues,
                                PhotoAttributes.CAMERA_HEIGHT.getName(), 0);
    if ( cameraHeight != height )
        throw new RuntimeException("PlanarCamera : Expected image height "
                                   +cameraHeight+", not "+height);

    // The centre and focal terms also default to 0 when absent, and are handed to LensDistortion
    // unchanged.
    final double cx = PhotoAttributes.getDouble(attributeDefinitions,
                          attributeValues, PhotoAttributes.CAMERA_DISTORTION_CX.getName(), 0);
    final double cy = PhotoAttributes.getDouble(attributeDefinitions,
                          attributeValues, PhotoAttributes.CAMERA_DISTORTION_CY.getName(), 0);

    final double fx = PhotoAttributes.getDouble(attributeDefinitions,
                          attributeValues, PhotoAttributes.CAMERA_DISTORTION_FX.getName(), 0);
    final double fy = PhotoAttributes.getDouble(attributeDefinitions,
                          attributeValues, PhotoAttributes.CAMERA_DISTORTION_FY.getName(), 0);

    return new LensDistortion(width, height, cx, cy, fx, fy, k, p);
}

/**
 * Create a PhotoCamera from the given attributes.
 */
public final static PhotoCamera createFromObjectAttributes(
                                        final AttributeDefinition[] attributeDefinitions,
                                        final Object[] attributeValues,
                                        final int imageWidth,
                                        final int imageHeight)
{
    // Same as the full overload with distortion enabled.
    return createFromObjectAttributes(attributeDefinitions,
                                      attributeValues,
                                      imageWidth, imageHeight,
                                      true);
}

/**
 * Create a PhotoCamera from the given attributes.
 */
public final static PhotoCamera createFromObjectAttributes(
                                            final AttributeDefinition[]
                                                    attributeDefinitions,
                                            final Object[]
                                                    attributeValues,
                                            final int imageWidth,
                                            final int imageHeight,
                                            final boolean useDistortion)
{
    // Zero marks "size not known yet" through the fallbacks below.
    int width = 0;
    int height = 0;

    // If no image size is given, take it from the camera size attributes.
    if ( imageWidth==0 && imageHeight==0 )
    {
        final int
            wIndex = PhotoAttributes.checkIndexOf(attributeDefinitions,
                                                  PhotoAttributes.CAMERA_WIDTH);
        if ( wIndex >= 0 )
            width = PhotoAttributes.getInt(attributeDefinitions,
                                           attributeValues,
                                           PhotoAttributes.CAMERA_WIDTH.getName(),
                                           0);
        final int
            hIndex = PhotoAttributes.checkIndexOf(attributeDefinitions,
                                                  PhotoAttributes.CAMERA_HEIGHT);
        if ( hIndex >= 0 )
            height = PhotoAttributes.getInt(attributeDefinitions,
                                            attributeValues,
                                            PhotoAttributes.CAMERA_HEIGHT.getName(),
                                            0);
    }

    // If the attributes gave no size, or gave zero, the caller's image size is used. That may
    // itself be zero, which the FOV branch below handles.
    if ( width==0 && height==0 )
    {
        width = imageWidth;
        height = imageHeight;
    }

    final String
        cameraType
            = PhotoAttributes.getString(attributeDefinitions,
                                        attributeValues,
                                        PhotoAttributes.CAMERA_TYPE.getName(),
                                        null);
    final double
        cameraFOV
            = PhotoAttributes.getDouble(attributeDefinitions,
                                        attributeValues,
                                        PhotoAttributes.CAMERA_FOV.getName(),
                                        0.0);
    final double
        cameraRatio
            = PhotoAttributes.getDouble(attributeDefinitions,
                                        attributeValues,
                                        PhotoAttributes.CAMERA_ASPECT_RATIO.getName(),
                                        0.0);

    String imageOrientationText = null;
    int index;
    // The raw value is turned into text. A null value becomes "null", which parseImageOrientation
    // maps to SENSOR_TO_IMAGE_000 like any other unknown text.
    if ( (index = PhotoAttributes.checkIndexOf(attributeDefinitions,
                                               PhotoAttributes.IMAGE_ORIENTATION)) >= 0 )
        imageOrientationText = ""+attributeValues[index];

    // CAMERA_FOCAL_X and CAMERA_FOCAL_Y carry the origin fractions written by setObjectAttributes,
    // and default to 0 (a top-left origin) when absent.
    final double
        cameraFocalX
            = PhotoAttributes.getDouble(attributeDefinitions,
                                        attributeValues,
                                        PhotoAttributes.CAMERA_FOCAL_X.getName(),
                                        0.0);
    final double
        cameraFocalY
            = PhotoAttributes.getDouble(attributeDefinitions,
                                        attributeValues,
                                        PhotoAttributes.CAMERA_FOCAL_Y.getName(),
                                        0.0);

    PlanarCamera pc;
    LensDistortion lensDistortion = null;

    // Distortion is built from the resolved size, so createLensDistortion throws when the stored
    // camera size differs from it.
    if ( useDistortion )
        lensDistortion = createLensDistortion(attributeDefinitions,
                                              attributeValues,
                                              width, height);

    // With a camera width attribute, the stored pixel size and focal length are used directly.
    // Without one, they are derived from the field of view below.
    if ( PhotoAttributes.checkIndexOf(attributeDefinitions, PhotoAttributes.CAMERA_WIDTH) >= 0 )
    {
        PhotoAttributes.getInt(attributeDefinitions,
                               attributeValues,
                               PhotoAttributes.CAMERA_WIDTH.getName(),
                               0);
        PhotoAttributes.getInt(attributeDefinitions,
                               attributeValues,
                               PhotoAttributes.CAMERA_HEIGHT.getName(),
                               0);

        final double cameraPixelSize
            = PhotoAttributes.getDouble(attributeDefinitions,
                                        attributeValues,
                                        PhotoAttributes.CAMERA_PIXELSIZE.getName(),
                                        0.0);

        final double cameraFocalLength
            = PhotoAttributes.getDouble(attributeDefinitions,
                                        attributeValues,
                                        PhotoAttributes.CAMERA_FOCAL_LENGTH.getName(),
                                        0.0);

        pc = new PlanarCamera(cameraType,
                              width,
                              height,
                              cameraFocalX,
                              cameraFocalY,
                              cameraFocalLength,
                              cameraPixelSize,
                              parseImageOrientation(imageOrientationText));
        pc.setLensDistortion(lensDistortion);
        return pc;
    }

    // Reached only without a camera width attribute. A zero size then defaults to 1000 wide, with
    // height from the aspect ratio: a ratio of 1.5 gives 1000/1.5 = 666.67, rounded by
    // Numbers.roundToInt.
    if ( width==0 && height==0 )
    {
        width = 1000;
        height = Numbers.roundToInt(width/cameraRatio);
    }

    // The focal length is fixed at 1 and pixelSize is chosen so getFOV returns cameraFOV again.
    // For FOV 60 and width 1000, tan(30 degrees)/500 = 0.0011547, and 2*atan(500*0.0011547) gives
    // 60 back.
    final double cameraFocalLength = 1.0;
    final double cameraPixelSize
                    = cameraFocalLength
                      * Math.tan(cameraFOV * 0.5 * (Math.PI/180.0))
                      / (0.5 * width);

    // The constructor still rejects a non-positive width or height here, for example when no size
    // source gave one.
    pc = new PlanarCamera(cameraType,
                          width,
                          height,
                          cameraFocalX,
                          cameraFocalY,
                          cameraFocalLength,
                          cameraPixelSize,
                          parseImageOrientation(imageOrientationText));
    pc.setLensDistortion(lensDistortion);
    return pc;
}

    // Return a copy of this photo camera.
    // The copy has the same parameter settings.
    public final PlanarCamera copy()
    {
        // Only the eight constructor parameters are carried over. The lens distortion and pixel
        // grid correction are left null in the copy.
        return new PlanarCamera(getName(),
                                getWidth(),
                                getHeight(),
                                getOriginX(),
                                getOriginY(),
                                getFocal(),
                                getPixelSize(),
                                getImageOrientation());
    }

    public final String toString()
    {
        // The orientation is shown as degree text through describeImageOrientation, so an unknown
        // code prints as "0".
        return "[PlanarCamera:"
               +"name='"+name+'\''
               +",width="+width
               +",height="+height
               +",originX="+originX
               +",originY="+originY
               +",focal="+focal
               +",pixelSize="+pixelSize
               +",imageOrientation="+describeImageOrientation(imageOrientation)
               +']'
               ;
    }
}
