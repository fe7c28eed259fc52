package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.photo.distortion.LensDistortion;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**This class represents a fish-eye camera, supporting multiple projection properties.
 */
public final class FisheyeCamera extends PhotoCamera {
    public static final String TYPE="Fisheye";
    public static final String SUBTYPE_STEREOGRAPHIC="Stereographic",
            SUBTYPE_EQUIDISTANT="Equidistant",SUBTYPE_EQUISOLID="Equisolid",SUBTYPE_ORTHOGRAPHIC="Orthographic";
    public static final int TYPE_STEREOGRAPHIC=1,TYPE_EQUIDISTANT=2,TYPE_EQUISOLID=3,TYPE_ORTHOGRAPHIC=4;

    private static final DataPropertyDefinition NAME_DEFINITION=new DataPropertyDefinition("Name", "n","9", false);
    private static final DataPropertyDefinition TYPE_DEFINITION=new DataPropertyDefinition("Type", "t", "4", false);
    private static final DataPropertyDefinition FOV_DEFINITION=new DataPropertyDefinition("FOV", "fo", "4", false);
    private static final DataPropertyDefinition WIDTH_DEFINITION=new DataPropertyDefinition("Width", "w", "4", false);
    private static final DataPropertyDefinition HEIGHT_DEFINITION=new DataPropertyDefinition("Height", "h", "4", false);
    private static final DataPropertyDefinition ORIGIN_X_DEFINITION=new DataPropertyDefinition("OriginX", "ox", "7", false);
    private static final DataPropertyDefinition ORIGIN_Y_DEFINITION=new DataPropertyDefinition("OriginY", "oy", "7", false);
    private static final DataPropertyDefinition FOCAL_DEFINITION=new DataPropertyDefinition("Focal", "f", "7",false);
    private static final DataPropertyDefinition PIXEL_SIZE_DEFINITION=new DataPropertyDefinition("PixelSize", "ps", "7", false);

    private static final DataPropertyDefinition[] DEFINITIONS={
                NAME_DEFINITION,
                TYPE_DEFINITION,
                FOV_DEFINITION,
                WIDTH_DEFINITION,
                HEIGHT_DEFINITION,
                ORIGIN_X_DEFINITION,
                ORIGIN_Y_DEFINITION,
                FOCAL_DEFINITION,
                PIXEL_SIZE_DEFINITION};

    public static I_DataObject newDataObject(I_DataObjectInitializer i) {
        FisheyeCamera camera=new FisheyeCamera("", 0, 0, 1, 1, 0, 0, 0, 0);
        return i.setPropertyValues(camera);
    }

    /**This method returns the property-list for this data-object.
     * @return the list with data-definitions
     */
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, DEFINITIONS, null, null);
    }

    /**This method returns the property-value of a specified property.
     * @param pd the property to get the value for
     */
    @Override
    public final void getPropertyValue(DataPropertyDefinition pd, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        // Definitions are matched by identity. Only the static instances in DEFINITIONS are
        // recognised; any other object ends in PropertyNotFoundException.
        if (pd==NAME_DEFINITION) {setter.setString(this.name);return;}
        else if (pd==TYPE_DEFINITION) {
            setter.setInt(this.subType);
            return;
        }
        else if (pd==FOV_DEFINITION) {
            setter.setDouble(this.fieldOfView);
            return;
        }
        else if (pd==WIDTH_DEFINITION) {
            setter.setInt(this.width);
            return;
        }
        else if (pd==HEIGHT_DEFINITION) {
            setter.setInt(this.height);
            return;
        }
        else if (pd==ORIGIN_X_DEFINITION) {
            setter.setDouble(this.originX);
            return;
        }
        else if (pd==ORIGIN_Y_DEFINITION) {
            setter.setDouble(this.originY);
            return;
        }
        else if (pd==FOCAL_DEFINITION) {
            setter.setDouble(this.focal);
            return;
        }
        else if (pd==PIXEL_SIZE_DEFINITION) {
            setter.setDouble(this.pixelSize);
            return;
        }
        throw new PropertyNotFoundException(pd);
    }

    /**This method sets the property-value to a specified property.
     * @param pd the property to get the value for
     */
    @Override
    public final void setPropertyValue(DataPropertyDefinition pd, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        // The stored field changes and principalX, principalY, focalPixels and scale are
        // recomputed, so a new width, height, origin, type or field of view alters projection
        // on this instance.
        if (pd==NAME_DEFINITION) {this.name=getter.getString();return;}
        else if (pd==TYPE_DEFINITION) {
            this.subType=getter.getInt();
            updateProjection();
            return;
        }
        else if (pd==FOV_DEFINITION) {
            this.fieldOfView=getter.getDouble();
            updateProjection();
            return;
        }
        else if (pd==WIDTH_DEFINITION) {
            this.width=getter.getInt();
            updateProjection();
            return;
        }
        else if (pd==HEIGHT_DEFINITION) {
            this.height=getter.getInt();
            updateProjection();
            return;
        }
        else if (pd==ORIGIN_X_DEFINITION) {
            this.originX=getter.getDouble();
            updateProjection();
            return;
        }
        else if (pd==ORIGIN_Y_DEFINITION) {
            this.originY=getter.getDouble();
            updateProjection();
            return;
        }
        else if (pd==FOCAL_DEFINITION) {
            this.focal=getter.getDouble();
            updateProjection();
            return;
        }
        else if (pd==PIXEL_SIZE_DEFINITION) {
            this.pixelSize=getter.getDouble();
            updateProjection();
            return;
        }
        throw new PropertyNotFoundException(pd);
    }

    private String name;
    private int subType;
    private double fieldOfView;
    private int width,height;
    private double focal,pixelSize;
    private double originX,originY;
    private GridCorrection pixelGridCorrection;

    private double principalX,principalY;
    private double focalPixels;
    private double scale;

    /**This method creates a new instance.
     * @param subType the fisheye-subtype
     * @param width the image width [pixels]
     * @param height the image height [pixels]
     * @param originX the horizontal origin [fraction, where 0.5 is the center of the image]
     * @param originY the vertical origin [fraction, where 0.5 is the center of the image]
     * @param pixelSize the pixel-size [mm]
     */
    public FisheyeCamera(String name, int subType, double fieldOfView, int width, int height, double originX, double originY, double focal, double pixelSize) {
        if (width<=0) throw new RuntimeException("FisheyeCamera : Illegal width "+width);
        if (height<=0) throw new RuntimeException("FisheyeCamera : Illegal height "+height);

        this.name=name;
        this.subType=subType;
        this.fieldOfView=fieldOfView;
        this.width=width;this.height=height;
        this.originX=originX;this.originY=originY;
        this.focal=focal;
        this.pixelSize=pixelSize;

        updateProjection();

        Message.print("FisheyeCamera", "Created fisheye camera '"+name+"':");
        Message.print("FisheyeCamera", "Type: "+describeSubType(subType));
        Message.print("FisheyeCamera", "Field of view: "+fieldOfView);
        Message.print("FisheyeCamera", "Image size: "+width+","+height);
        Message.print("FisheyeCamera", "OriginX: "+originX);
        Message.print("FisheyeCamera", "OriginY: "+originY);
        Message.print("FisheyeCamera", "Focal: "+focal);
        Message.print("FisheyeCamera", "Pixelsize: "+pixelSize);
    }

    private void updateProjection() {
        // Principal point in pixels, e.g. originX 0.5 with width 4000 gives principalX 2000.
        this.principalX=this.originX*this.width;
        this.principalY=this.originY*this.height;
        this.focalPixels=this.focal/this.pixelSize;
        // Scale in pixels per sensor unit, chosen so the edge of the field of view lands on half
        // the shorter image side. Example: equidistant, focal 8, FOV 180, image 4000x3000: radius
        // 8*(pi/2) = 12.57, scale 1500/12.57 = 119.4. Every radius formula is linear in focal, so
        // focal cancels in radius*scale. An unknown subtype makes getRadius 0 and scale infinite.
        this.scale=0.5*Math.min(this.width, this.height)/
                FisheyeCamera.getRadius(this.subType, this.focal, Math.PI/180*(0.5*this.fieldOfView));
    }

    /**This method returns the name of this camera.
     * @return the name
     */
    @Override
    public final String getName() {
        return this.name;
    }

    /**This method returns the number of pixel-buffers that are possible for this camera.
     * For a fisheye camera, this is 1
     * @return 1, since this camera has only a single available pixel-buffer
     */
    @Override
    public final int getPixelBufferCount() {
        // Matches getPixelPosition, which always sets bufferIndex 0.
        return 1;
    }

    /**This method returns the width [pixels] of an image that can be generated by this camera.
     * @return the width
     */
    @Override
    public final int getWidth() {
        return this.width;
    }

    /**This method returns the height [pixels] of an image that can be generated by this camera.
     * @return the height
     */
    @Override
    public final int getHeight() {
        return this.height;
    }

    /**This method returns the horizontal origin.
     * @return the horizontal origin
     */
    public final double getOriginX() {
        return this.originX;
    }

    /**This method returns the vertical origin.
     * @return the vertical origin
     */
    public final double getOriginY() {
        return this.originY;
    }

    /**This method returns the focal-length of this camera.
     * @return the focal-length [mm]
     */
    public final double getFocal() {
        return this.focal;
    }

    /**This method returns the pixel-size of this camera.
     * @return the pixel-size [mm]
     */
    public final double getPixelSize() {
        return this.pixelSize;
    }

    /**
     * Sensor radius, in the unit of f, of a ray at maximumTheta radians from the optical axis for
     * each projection. Returns 0 for an unknown subtype.
     */
    public static double getRadius(int subType, double f, double maximumTheta) {
        if (subType == TYPE_STEREOGRAPHIC) return f*2*Math.tan(maximumTheta*0.5);
        if (subType == TYPE_EQUIDISTANT) return f*maximumTheta;
        if (subType == TYPE_EQUISOLID) return f*2*Math.sin(maximumTheta*0.5);
        if (subType == TYPE_ORTHOGRAPHIC) return f*Math.sin(maximumTheta);
        return 0;
    }

    /**
     * Inverse of getRadius. Equisolid accepts r up to 2f and orthographic up to f; beyond that
     * asin yields NaN. Returns 0 for an unknown subtype.
     */
    public static double getTheta(int subType, double f, double r) {
        if (subType == TYPE_STEREOGRAPHIC) return 2*Math.atan(r/(2*f));
        if (subType == TYPE_EQUIDISTANT) return r/f;
        if (subType == TYPE_EQUISOLID) return 2*Math.asin(r/(2*f));
        if (subType == TYPE_ORTHOGRAPHIC) return Math.asin(r/f);
        return 0;
    }

    /**This method returns the field-of-view [degrees] of this camera.
     * A FOV of 180 degrees means that this camera can represent rays towards all directions in the
     * hemisphere with the the center-ray as central axis.
     * @return the field of view
     */
    @Override
    public final double getFOV() {
        return 180d;
    }

    /**This method returns the number of pixels in the image representing the field-of-view.
     * The field-of-view is a valid rectangular area within the image
     * @return the number of pixels
     */
    @Override
    public final int getFOVPixelCount() {
        return this.width;
    }

    /**This method returns the aspect-ratio (width/height) of this camera.
     * @return the aspect-ratio
     */
    @Override
    public final double getAspectRatio() {
        // Adding 0d forces floating division, so 4000x3000 gives 1.333 rather than 1.
        return (0d+width)/height;
    }

    /**This method returns the pixel-size [mm] at a specified distance [mm] from this camera.
     * @param distance the distance from the camera [mm]
     * @return the pixel-size [mm]
     */
    @Override
    public final double getPixelSizeAtDistance(double distance) {
        // Grows linearly with distance/focal, e.g. pixelSize 0.003, focal 8, distance 8000 gives 3
        // mm.
        return this.pixelSize*(distance/this.focal);
    }

    /**This method returns the pixel-position within a pixel-buffer that corresponds to a specified
     * pan/tilt direction.
     * @param panDegrees the direction's horizontal component [degrees]
     * @param tiltDegrees the direction's vertical component [degrees] where 'up' = 0 degrees
     * @param op a temporary point
     * @param pp the resulting point-position
     * @return 'true' if the pan/tilt direction is known to this camera, otherwise 'false'
     */
    @Override
    public final boolean getPanTiltPixelPosition(double panDegrees, double tiltDegrees, OPoint3D op, BufferPixelPosition pp) {
        return getPixelPosition(op, pp, true);
    }

    /**This method returns the pixel-position within a pixel-buffer that corresponds to a specified
     * point in 3D space.
     * @param op the 3D point to get the position of
     * @param pp the resulting point-position
     * @param distort 'true' to distort the resulting position with this camera's distortion-model
     *                (this supposes the lens is or would be mounted)
     * @return 'true' if the point is known to this camera, otherwise 'false'
     * In case the camera supports more than one projection-surface,
     * the position that is closest to the projection-surface's center is preferred
     */
    @Override
    public final boolean getPixelPosition(OPoint3D op, BufferPixelPosition pp, boolean distort) {
        //Get the position on the sensor-plane
        if (op.getZ() <= 0) return false; //not in front of the lens
        double x=op.getX();
        double y=op.getY();
        double z=op.getZ();
        double r=Math.sqrt(x*x+y*y);
        // Angle from the optical axis. z is positive here, so it stays below pi/2.
        double tx=Math.atan(r/z);
        double sr=FisheyeCamera.getRadius(this.subType, this.focal, tx);
        // Multiplying by scale turns sensor radius into pixels, while x/r and y/r keep the
        // original azimuth.
        sr*=this.scale;
        x=r==0?0:sr*(x/r);
        y=r==0?0:sr*(y/r);

        x=this.principalX+x;
        y=this.principalY-y; //pixel rows run downwards

        pp.fx=x;
        pp.fy=y;
        // Correction acts on the floating position before truncation, so ix, iy and pixelIndex
        // follow the corrected pixel.
        if (distort && (this.pixelGridCorrection !=null)) this.pixelGridCorrection.doCorrection(pp);

        // The cast truncates toward zero, so fx between -1 and 0 gives column 0 and counts as
        // inside the image.
        int xi=(int)pp.fx;
        int yi=(int)pp.fy;

        int bufferIndex=0;
        // Row-major index, e.g. width 4000, column 10, row 2 gives 8010. Outside the image it is
        // -1, but bufferIndex stays 0, so the position still reports valid and the method still
        // returns true.
        int pixelIndex=(xi < 0) || (yi < 0) || (xi >= this.width) || (yi >= this.height)?-1:yi*this.width+xi;

        pp.bufferIndex=bufferIndex;
        pp.ix=xi;
        pp.iy=yi;
        pp.pixelIndex=pixelIndex;

        return true;
    }

    /**This method returns the 3D direction that goes through a specified pixel position in a specified
     * pixel-buffer.
     * PRE : Pixel position is within image-boundaries, if not a result is generated that corresponds
     * to the intersection with the image-boundaries (rectangular or circular-shape) whereas the direction against
     * the x-axis will be correct but its direction against the y-axis (line-of-sight) will be highly unreliable.
     * @param bufferIndex the pixel-buffer holding the pixel
     * @param px the floating point x-pixel position
     * @param py the floating point y-pixel position
     * @param pd the resulting direction as a (x,y,z)-point
     */
    @Override
    public final void getDirection(int bufferIndex, double px, double py, OPoint3D pd) {
        //Get direction to pixel in planar camera-model
        double dx=px-this.principalX;
        // Flipped because pixel rows run downwards, mirroring getPixelPosition.
        double dy=this.principalY-py;
        double f=this.focal;
        double r=Math.sqrt(dx*dx+dy*dy);
        // The fisheye angle is re-expressed as the radius a planar camera with the same focal
        // would have at z=f. tan grows without bound toward 90 degrees and turns negative beyond,
        // hence the precondition. The result is not normalised, and z always equals focal.
        double sx=f*Math.tan(
                getTheta(this.subType, this.focal, r/this.scale)
        );
        double x=r==0?0:sx*(dx/r);
        double y=r==0?0:sx*(dy/r);
        double z=f;

        pd.setX(x);
        pd.setY(y);
        pd.setZ(z);
    }

    /**This method returns whether the specified camera is compatible.
     * @param camera the camera to check
     * @return 'true' if compatible, otherwise 'false'
     */
    @Override
    public final boolean isCompatible(PhotoCamera camera) {
        // Name and pixel-grid correction are not part of the check.
        if (!(camera instanceof FisheyeCamera)) return false;
        FisheyeCamera fc=(FisheyeCamera)camera;
        if (fc.subType != this.subType) return false;
        if (fc.fieldOfView != this.fieldOfView) return false;
        if (fc.width != this.width) return false;
        if (fc.height != this.height) return false;
        if (fc.originX != this.originX) return false;if (fc.originY != this.originY) return false;
        if (fc.focal != this.focal) return false;if (fc.pixelSize != this.pixelSize) return false;
        return true;
    }

    public static String describeSubType(int subType) {
        // Unknown values come back as the bare number, which parseSubType rejects, so only the
        // four known types survive a round trip.
        if (subType == TYPE_STEREOGRAPHIC) return SUBTYPE_STEREOGRAPHIC;
        if (subType == TYPE_EQUIDISTANT) return SUBTYPE_EQUIDISTANT;
        if (subType == TYPE_EQUISOLID) return SUBTYPE_EQUISOLID;
        if (subType == TYPE_ORTHOGRAPHIC) return SUBTYPE_ORTHOGRAPHIC;
        return ""+subType;
    }

    public static int parseSubType(String s) {
        // Matching ignores case and any other text throws. A null s throws NullPointerException.
        if (s.equalsIgnoreCase(SUBTYPE_STEREOGRAPHIC)) return TYPE_STEREOGRAPHIC;
        if (s.equalsIgnoreCase(SUBTYPE_EQUIDISTANT)) return TYPE_EQUIDISTANT;
        if (s.equalsIgnoreCase(SUBTYPE_EQUISOLID)) return TYPE_EQUISOLID;
        if (s.equalsIgnoreCase(SUBTYPE_ORTHOGRAPHIC)) return TYPE_ORTHOGRAPHIC;
        throw new RuntimeException("FisheyeCamera : Invalid fisheye camera type '"+s+"'");
    }

    /**This method returns the attribute-values that describe this camera.
     * @param defs the attribute-definitions to use
     * @param values the resulting attribute-values
     */
    @Override
    public final void setObjectAttributes(AttributeDefinition[] defs, Object[] values) {
        // Keys must match those read back in createFromObjectAttributes. The origin fractions go
        // under CAMERA_FOCAL_X and CAMERA_FOCAL_Y on both sides.
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_NAME)]=this.name;
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_TYPE)] = TYPE;
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_SUBTYPE)] = FisheyeCamera.describeSubType(this.subType);
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_FOV)] = this.fieldOfView;
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_WIDTH)] = this.width;
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_HEIGHT)] = this.height;
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_FOCAL_X)] = this.originX;
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_FOCAL_Y)] = this.originY;
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_FOCAL_LENGTH)] = this.focal;
        values[PhotoAttributes.indexOf(defs, PhotoAttributes.CAMERA_PIXELSIZE)] = this.pixelSize;
    }

    /**This method returns the correction for pixel-grid distortion for this camera.
     * @return the pixel-grid correction this camera uses internally,
     *         or 'null' if no such correction(-grid) is available
     */
    @Override
    public final GridCorrection getPixelGridCorrection() {
        return this.pixelGridCorrection;
    }

    /**This method sets a pixel-grid correction for this camera.
     * @param pgc the correction to set
     */
    @Override
    public final void setPixelGridCorrection(GridCorrection pgc) {
        this.pixelGridCorrection=pgc;
    }

    public static PhotoCamera createFromObjectAttributes(AttributeDefinition[] defs, Object[] values) {
        String name= PhotoAttributes.getString(defs, values, PhotoAttributes.CAMERA_NAME.getName(), null);
        // The subtype default is null, so a missing subtype fails in parseSubType. The width and
        // height defaults of 0 make the constructor throw.
        int subType=FisheyeCamera.parseSubType(PhotoAttributes.getString(defs, values, PhotoAttributes.CAMERA_SUBTYPE.getName(), null));
        double fieldOfView= PhotoAttributes.getDouble(defs, values, PhotoAttributes.CAMERA_FOV.getName(), 0d);
        int width= PhotoAttributes.getInt(defs, values, PhotoAttributes.CAMERA_WIDTH.getName(), 0);
        int height= PhotoAttributes.getInt(defs, values, PhotoAttributes.CAMERA_HEIGHT.getName(), 0);
        double originX= PhotoAttributes.getDouble(defs, values, PhotoAttributes.CAMERA_FOCAL_X.getName(), 0d);
        double originY= PhotoAttributes.getDouble(defs, values, PhotoAttributes.CAMERA_FOCAL_Y.getName(), 0d);
        double focal= PhotoAttributes.getDouble(defs, values, PhotoAttributes.CAMERA_FOCAL_LENGTH.getName(), 0d);
        double pixelSize= PhotoAttributes.getDouble(defs, values, PhotoAttributes.CAMERA_PIXELSIZE.getName(), 0d);

        // Lens distortion is built from the same attributes and image size. The correction grid is
        // attached after construction because the constructor does not use it.
        LensDistortion ld=PlanarCamera.createLensDistortion(defs, values, width, height);
        GridCorrection pixelGridCorrection=ld == null?null:ld.createDefaultPixelCorrectionGrid();

        FisheyeCamera camera=new FisheyeCamera(name,subType,fieldOfView,width,height,originX,originY,focal,pixelSize);
        camera.setPixelGridCorrection(pixelGridCorrection);
        return camera;
    }

    @Override
    public final String toString() {
        return "[FisheyeCamera:name='"+name+"',type="+describeSubType(this.subType)+",width="+this.width+",height="+this.height+",originX="+this.originX+",originY="+this.originY+",focal="+this.focal+",pixelSize="+this.pixelSize+"]";
    }

}
