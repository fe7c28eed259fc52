package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.LTransform3D;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Transforms;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Computes the projection transform from world coordinates to screen
 * pixels, and conversely.
 *
 * <h4>world-view</h4>
 *
 * The conversion between the 'world' coordinate system and the 'view'
 * coordinate system is as follows :
 *
 * <ul>
 * <li>The origin of the view coordinate system is at the user's eye.
 * <li>World y and z are swapped when going to view coordinates.
 * <li>In view coordinates, the eye is watching towards the positive z axis, the x
 * axis is towards the right, and y towards the up direction.
 * <li>Any rotation is represented by 3 angles, pan, tilt and roll, in degrees.
 * </ul>
 *
 * <h4>pixel-view</h4>
 *
 * Conversion between view and pixel is performed by the raster's functions.
 */

public final class ViewProjection
{
    /**
     * Only the values 1 to 6 are valid. Any other value makes the name, parse and sequence methods
     * throw IllegalArgumentException.
     */
    public static final int SEQUENCE_ZYX = 1;
    public static final int SEQUENCE_ZXY = 2;
    public static final int SEQUENCE_YXZ = 3;
    public static final int SEQUENCE_YZX = 4;
    public static final int SEQUENCE_XYZ = 5;
    public static final int SEQUENCE_XZY = 6;

    // view coordinate changing / normalizing transform

    private String crs;
    private OPoint3D origin; // point of view / world origin
    private double pan, tilt, roll; // in degrees
    private Transform3D worldToNormalizedTransform;
    private Transform3D normalizedToWorldTransform;
    private Rotation3D worldToViewRotation;
    private Rotation3D viewToWorldRotation;
    private ViewRaster raster; // view to pixel transform (independent of world
    // to view)
    private boolean horizontalFlip, verticalFlip; // view to flipped pixel
    private AffineTransform displayCalibration;

    /**
     * World's direction towards the infinite light source.
     */
    private OPoint3D lightDirection;

    // ==========================================

    public ViewProjection(
        OPoint3D origin, String crs,
        double pan, double tilt, double roll,
        ViewRaster raster)
    {
        super();
        // The origin is kept in immutable form, and getOrigin returns that same object.
        this.origin = origin.asImmutable();
        this.crs = crs;
        // A null CRS is accepted; the only effect is a printed stack trace.
        if(this.crs == null) {
            Thread.dumpStack();
        }

        // pan, tilt and roll are stored and returned
        this.pan = pan;
        this.tilt = tilt;
        this.roll = roll;
        this.raster = raster;
        this.horizontalFlip = false;
        this.verticalFlip = false;
        this.displayCalibration = null;

        // worldToView is Roll(-roll)·Tilt(-tilt)·Pan(-pan) and viewToWorld is
        // Pan(pan)·Tilt(tilt)·Roll(roll). Each factor cancels its mirror, so the two products are
        // exact inverses. Both sequences must be changed together, and getPanTiltRollAngles
        // recomposes in the same Pan·Tilt·Roll order.
        this.worldToViewRotation = Rotation3D.create();
        this.worldToViewRotation.mul(getRollRotation(-roll));
        this.worldToViewRotation.mul(getTiltRotation(-tilt));
        this.worldToViewRotation.mul(getPanRotation(-pan));

        this.viewToWorldRotation = Rotation3D.create();
        this.viewToWorldRotation.mul(getPanRotation(pan));
        this.viewToWorldRotation.mul(getTiltRotation(tilt));
        this.viewToWorldRotation.mul(getRollRotation(roll));

        CRS.findCRS(this.crs);
        // the world-normalized transformation is expressed f(x,y,z) = (x,y,z)

        this.worldToNormalizedTransform = Transform3D.createIdentity();

        this.normalizedToWorldTransform = this.worldToNormalizedTransform
            .createInverse();
    }

    /**
     * Returns the coordinate reference system (CRS) in which the point of view is located.
     */

    public final String getCRS()
    {
        return this.crs;
    }

    /**
     * Changes the coordinate reference system (CRS) in which the point of view is located.
     */
    final void setCRS(String crs)
    {
        this.crs = crs;
    }

    /**
     * Returns the single point of view (user's eye).
     */

    public final OPoint3D getOrigin()
    {
        return this.origin;
    }

    public final double getPan()
    {
        return this.pan;
    }

    public final double getTilt()
    {
        return this.tilt;
    }

    public final double getRoll()
    {
        return this.roll;
    }

    public final OPoint3D getAngles()
    {
        return new OPoint3D(this.pan, this.tilt, this.roll, false);
    }

    public final ViewRaster getRaster()
    {
        return this.raster;
    }

    public final void setRaster(ViewRaster raster)
    {
        this.raster = raster;
    }

    public final int getWidth()
    {
        return this.raster.getWidth();
    }

    public final int getHeight()
    {
        return this.raster.getHeight();
    }

    public final boolean getHorizontalFlip()
    {
        return this.horizontalFlip;
    }

    public final void setHorizontalFlip(boolean hflip)
    {
        this.horizontalFlip = hflip;
    }

    public final boolean getVerticalFlip()
    {
        return this.verticalFlip;
    }

    public final void setVerticalFlip(boolean vflip)
    {
        this.verticalFlip = vflip;
    }

    public final AffineTransform getDisplayCalibration()
    {
        return this.displayCalibration;
    }

    /**
     * Sets the calibration of the view on the display.
     */
    public final void setDisplayCalibration(AffineTransform calibration)
    {
        this.displayCalibration = calibration;
    }

    /**
     * The returned direction is the world's direction towards the infinite
     * light source.
     *
     * @param pan the light source's pan angle.
     * @param tilt the light source's tilt angle.
     */
    public static OPoint3D createLightDirection(double pan, double tilt)
    {
        // world ray (createRay has already swapped the view y and z)
        OLine3D ray = ViewProjection.createRay(OPoint3D.create(), pan, tilt, 1);
        // pick up the direction (the point is the origin)
        OPoint3D direction = ray.getDirection().asMutable();
        return direction;
    }

    /**
     * Returns the world's direction towards the infinite light source.
     *
     * @see #setLightDirection(OPoint3D)
     */
    public final OPoint3D getLightDirection()
    {
        return this.lightDirection;
    }

    /**
     * Sets the world's direction towards the infinite light source.
     *
     * @see #getLightDirection()
     */
    public final void setLightDirection(OPoint3D lightDirection)
    {
        if(lightDirection != null) {
            // the direction is made unitary
            this.lightDirection = lightDirection.setLength(1);
        } else {
            this.lightDirection = null;
        }
    }

    // ==========================================

    /**
     * Returns the magnification for an input pixel position.
     * <ul>
     * <li>Parallel (no perspective) : magnification does not depend on the
     * position.
     * <li>Perspective : magnification is the length of the view direction
     * at the pixel, divided by the pixel size.
     * </ul>
     *
     * @param pxpos_x the pixel's x position.
     * @param pxpos_y the pixel's y position.
     * @param pixelSize the pixel's size.
     */
    public final double getScale(double pxpos_x, double pxpos_y, double pixelSize)
    {
        double scale;
        if(this.raster instanceof ViewRasterPerspective) {
            OPoint3D viewPos = OPoint3D.create();
            OPoint3D viewDirection = OPoint3D.create();
            // The perspective scale grows with the length of the view direction at that pixel. A
            // parallel raster always gives 1, whatever pixelSize is. Any other raster type throws.
            this.raster.pixelToView(pxpos_x, pxpos_y, viewPos, viewDirection);
            // length of the view direction, relative to the pixel size
            scale = viewDirection.getLength() / pixelSize;
        } else if(this.raster instanceof ViewRasterParallel) {
            // no change with position in parallel mode
            scale = 1;
        } else {
            // other cases are not supported
            throw new RuntimeException("ViewProjection : Invalid raster projection type " + this.raster);
        }
        return scale;
    }

    // ==========================================

    // swap y and z for a point
    static public void swapPointYZ(OPoint3D point)
    {
        double y = point.getY();
        point.setY(point.getZ());
        point.setZ(y);
    }

    // swap y and z for a coordinate
    static public void swapCoordinateYZ(Coord3dDouble coordinate)
    {
        double y = coordinate.getY();
        coordinate.setY(coordinate.getZ());
        coordinate.setZ(y);
    }

    // swap y and z for a rotation
    static public void swapRotationYZ(Rotation3D rot)
    {
        // This swaps both rows 1,2 and columns 1,2. It is the same rotation expressed in axes
        // where y and z are exchanged, so applying it twice gives back the original. The rotation
        // passed in is modified in place.
        double e[] = rot.getElements();
        rot.setElements(new double[]
        {
            e[0], e[2], e[1],
            e[6], e[8], e[7],
            e[3], e[5], e[4],
        }
        );
    }

    // applies point - origin
    public final void worldToNormalized(OPoint3D point)
    {
        // Subtracting the origin first and then applying the identity transform means the origin
        // becomes view (0,0,0).
        point._subtract(this.origin);
        this.worldToNormalizedTransform.transform(point, point);
    }

    // applies origin + point
    public final void normalizedToWorld(OPoint3D point)
    {
        this.normalizedToWorldTransform.transform(point, point);
        point._add(this.origin);
    }

    public final void worldToView(OPoint3D srcPoint, OPoint3D dstPoint)
    {
        // The source and destination may be the same object. Otherwise the source is copied and
        // never modified.
        if(dstPoint != srcPoint) dstPoint.set(srcPoint);
        // Translate world coordinates by the user's position
        worldToNormalized(dstPoint);
        // swap y and z
        swapPointYZ(dstPoint);
        // rotation to the view
        this.worldToViewRotation.rotate(dstPoint);
    }

    /**
     * Transforms a point from the world coordinate system to the view
     * coordinate system without the view's origin translation, to manage points
     * as vectors.
     */
    public final void worldRelativeToView(OPoint3D srcPoint, OPoint3D dstPoint)
    {
        // The origin is not subtracted, so differences between world points map to the same
        // differences in view coordinates.
        if(dstPoint != srcPoint) dstPoint.set(srcPoint);
        // transforms to normalized
        this.worldToNormalizedTransform.transform(dstPoint,dstPoint);
        // swap y and z
        swapPointYZ(dstPoint);
        // rotation to the view
        this.worldToViewRotation.rotate(dstPoint);
    }

    public final void viewToWorld(OPoint3D srcPoint, OPoint3D dstPoint)
    {
        if(dstPoint != srcPoint) dstPoint.set(srcPoint);
        // rotation to the world
        this.viewToWorldRotation.rotate(dstPoint);
        // swap y and z
        swapPointYZ(dstPoint);
        // translate world to the user's position
        normalizedToWorld(dstPoint);
    }

    /**
     * Transforms a point from the view coordinate system back to the world
     * coordinate system, without view origin translation,
     * to manage points as vectors.
     */
    public final void viewToWorldRelative(OPoint3D srcPoint, OPoint3D dstPoint)
    {
        if(dstPoint != srcPoint) dstPoint.set(srcPoint);
        this.viewToWorldRotation.rotate(dstPoint);
        // swap y and z
        swapPointYZ(dstPoint);
        // normalized to world
        this.normalizedToWorldTransform.transform(dstPoint,dstPoint);
    }

    public final void worldCoordinateToView(Coordinate coordinate, OPoint3D dstPoint)
    {
        dstPoint.setX(coordinate.getX());
        dstPoint.setY(coordinate.getY());
        dstPoint.setZ(coordinate.getZ());
        worldToView(dstPoint, dstPoint);
    }

    /**
     * Delivers the observation point.
     */
    public final OPoint3D getForwardPoint()
    {
        OPoint3D forward = new OPoint3D(0,0,1,true);
        // viewToWorld includes the origin translation, so this is an absolute point one view unit
        // ahead of the eye, not a vector.
        viewToWorld(forward, forward);
        return forward;
    }

    /**
     * Delivers the observation vector, from the origin to the observation point.
     */
    public final OPoint3D getForwardVector()
    {
        OPoint3D forward = this.getForwardPoint();
        forward._subtract(this.origin);
        return forward;
    }

    /**
     * Delivers the point on the observer's up vector at unit distance.
     */
    public final OPoint3D getUpPoint()
    {
        OPoint3D up = new OPoint3D(0,1,0,true);
        viewToWorld(up, up);
        return up;
    }


    /**
     * Delivers the observer's up vector.
     */
    public final OPoint3D getUpVector()
    {
        OPoint3D up = this.getUpPoint();
        up._subtract(this.origin);
        return up;
    }

    /**
     * Delivers the point on the observer's right vector at unit distance.
     */
    public final OPoint3D getRightPoint()
    {
        OPoint3D right = new OPoint3D(1,0,0,true);
        viewToWorld(right, right);
        return right;
    }


    /**
     * Delivers the observer's right vector.
     */
    public final OPoint3D getRightVector()
    {
        OPoint3D right = this.getRightPoint();
        right._subtract(this.origin);
        return right;
    }


    /**
     * Delivers the transform from the world to the view.
     */
    public final Transform3D getWorldToViewTransform(boolean rotationOnly)
    {
        // Transforming the unit axes as vectors gives the columns of the linear part, which
        // reproduces worldRelativeToView.
        OPoint3D xAxis = new OPoint3D(1,0,0,true);
        OPoint3D yAxis = new OPoint3D(0,1,0,true);
        OPoint3D zAxis = new OPoint3D(0,0,1,true);

        this.worldRelativeToView(xAxis, xAxis);
        this.worldRelativeToView(yAxis, yAxis);
        this.worldRelativeToView(zAxis, zAxis);

        LTransform3D transform = new LTransform3D();
        transform.preConcatenate(Transform3D.createWithColumns(xAxis,yAxis,zAxis, OPoint3D.ZERO));
        // When rotationOnly is false, the translation by -origin is added, which matches
        // worldToView.
        if(!rotationOnly) {
            transform.preConcatenate(Transform3D.createTranslation(
                -this.origin.getX(), -this.origin.getY(), -this.origin.getZ()));
        }
        return transform.join();
    }

    /**
     * Delivers the transform from the view to the world.
     */
    public final Transform3D getViewToWorldTransform(boolean rotationOnly)
    {
        Transform3D t = this.getWorldToViewTransform(rotationOnly);
        return t.createInverse();
    }

    /**
     * Projects a world point to a pixel point.
     * <p>
     * Returns the result of the raster's view to pixel projection.
     */
    public final boolean worldToPixel(OPoint3D dataPoint, OPoint3D pixelPoint)
    {
        // rotation / translation
        worldToView(dataPoint, pixelPoint);
        // projection with double precision results
        return this.raster.viewToPixel(pixelPoint, pixelPoint);
    }

    /**
     * Returns true if the projected pixel is visible (inside the screen).
     */
    public final boolean isPixelInside(OPoint3D pixel)
    {
        // Pixels inside the view are in [0, width) x [0, height). A pixel exactly on the right or
        // bottom edge counts as outside.
        if(pixel.getX() < 0) return false;
        if(pixel.getY() < 0) return false;
        if(pixel.getX() >= getWidth()) return false;
        if(pixel.getY() >= getHeight()) return false;
        return true;
    }

    /**
     * Projects the coordinate, without any pixel clipping.
     */
    public final boolean worldCoordinateToPixel(Coordinate coordinate, OPoint3D pixel)
    {
        // rotation / translation
        worldCoordinateToView(coordinate, pixel);
        // projection with double precision results
        return this.raster.viewToPixel(pixel, pixel);
    }

    /**
     * Projects a world segment to a pixel segment, in screen pixel
     * coordinates.
     * <p>
     * The pixel coordinates may have any value.
     *
     * @param clip When true, clips the coordinates to the screen extent. The
     *            extremities are modified even if false is returned.
     * @return false when both extremities are behind the viewer, or when clipping leaves nothing
     */
    public final boolean lineWorldToPixel(
        OPoint3D p1W, OPoint3D p2W,
        OPoint3D p1P, OPoint3D p2P,
        boolean clip)
    {
        if(this.raster instanceof ViewRasterPerspective
            || this.raster instanceof ViewRasterParallel) {
            // A clipped end is placed this many view units in front of the eye, so every projected
            // end has a strictly positive z.
            final double EPS = 0.125;
            worldToView(p1W, p1P);
            // A point exactly at the eye plane (z == 0) counts as behind the viewer and gets moved
            // forward like any point behind.
            boolean p1SupressedZ = (p1P.getZ() <= 0);
            worldToView(p2W, p2P);
            boolean p2SupressedZ = (p2P.getZ() <= 0);

            // both in the back, draw nothing
            if(p1SupressedZ && p2SupressedZ) {
                return false;
            }

            // p1W is in the backward, moved in front of the viewer
            if(p1SupressedZ) {
                // View z varies linearly along the segment, so alpha is the fraction of the way
                // from p2 towards p1 where view z equals EPS. For example, with p2 at z=10 and p1
                // at z=-2, alpha=(0.125-10)/(-12)=0.823, and 10+0.823*(-12)=0.125. The denominator
                // is never zero here, because one end is at or behind the eye and the other is in
                // front of it. The caller's p1W is passed as the destination, so the world point
                // itself is moved.
                double alpha = (EPS - p2P.getZ()) / (p1P.getZ() - p2P.getZ());
                OLine3D.move(p2W, p1W, alpha, p1W);
                this.worldToView(p1W, p1P);
            }

            // p2W is in the backward
            if(p2SupressedZ) {
                // This mirrors the p1 case, moving from p1 towards p2 until view z reaches EPS.
                // p2W is overwritten, and this can happen even when the method later returns
                // false.
                double alpha = (EPS - p1P.getZ()) / (p2P.getZ() - p1P.getZ());
                OLine3D.move(p1W, p2W, alpha, p2W);
                this.worldToView(p2W, p2P);
            }

            // The boolean returned by viewToPixel is ignored here; the result depends only on the
            // behind-eye test and the optional clipping.
            this.raster.viewToPixel(p1P, p1P);
            this.raster.viewToPixel(p2P, p2P);

            // clip to pixels
            if(clip) {
                // The clip extent is [0, width] x [0, height] in pixels, and the clipped end
                // points are written back into p1P and p2P.
                return Clipping.clipSegment(p1P, p2P, 0, this.raster.getWidth(),
                    0, this.raster.getHeight());
            } else {
                return true;
            }
        } else {
            // other cases are not supported
            throw new RuntimeException("ViewProjection : PENDING IMPLEMENTATION FOR NON-PLANAR RASTER");
        }
    }

    // ==========================================

    /**
     * Turns a screen point into a world ray.
     */
    public final void pixelToWorld(double pxWidth, double pxHeight, OLine3D ray)
    {
        OPoint3D p0 = ray.getPoint0();
        OPoint3D p1 = ray.getPoint1();
        // calculate the ray
        this.raster.pixelToView(pxWidth, pxHeight, p0, p1);
        // To world
        viewToWorld(p0, p0);
        viewToWorld(p1, p1);
    }

    /**
     * Same as pixelToWorld with the pixel point's coordinates.
     */
    public final void pixelPointToWorld(OPoint3D pixel, OLine3D ray)
    {
        pixelToWorld(pixel.getX(), pixel.getY(), ray);
    }

    /**
     * Returns in 3D world coordinate system the point corresponding to the
     * input pixel, at the given squared distance.
     *
     * @param tempRay a mutable line where to set temporary values and delivering
     *            the intermediate calculated view ray.
     */
    public final void getWorldPosition(
        double pixelX, double pixelY,
        double distance,
        OPoint3D position,
        OLine3D tempRay)
    {
        if(this.raster instanceof ViewRasterPerspective) {

            pixelToWorld(pixelX, pixelY, tempRay);

            // square root of the input distance, relative to the ray length
            tempRay.getPointTo(Math.sqrt(distance) / tempRay.getLength(), position);

        } else if(this.raster instanceof ViewRasterParallel) {

            pixelToWorld(pixelX, pixelY, tempRay);
            // remaining squared distance beyond the squared distance from the ray to the origin
            double newDistance = distance - tempRay.getSquaredDistance(this.origin);
            // The value is clamped so that Math.sqrt never sees a negative value.
            if(newDistance < 0) newDistance = 0;
            tempRay.getPointTo(Math.sqrt(newDistance), position);

        } else {
            // other cases are not supported
            throw new RuntimeException("ViewProjection : Invalid raster projection type " + this.raster);
        }
    }

    // ==========================================

    /**
     * Same as getForwardVector().
     */
    public final OPoint3D getViewDirection()
    {
        return this.getForwardVector();
    }

    /**
     * Returns the view bounds of the corners of the world bounds.
     */
    public final void getViewBounds(OBounds3D worldBounds, OBounds3D viewBounds)
    {
        viewBounds.clear();
        // An invalid world box leaves viewBounds cleared.
        if(!worldBounds.isValid()) return;
        OPoint3D v = OPoint3D.create();
        v.setXYZ(worldBounds.getMinX(), worldBounds.getMinY(), worldBounds.getMinZ());
        this.worldToView(v, v);
        viewBounds.add(v);
        v.setXYZ(worldBounds.getMaxX(), worldBounds.getMinY(), worldBounds.getMinZ());
        this.worldToView(v, v);
        viewBounds.add(v);
        v.setXYZ(worldBounds.getMinX(), worldBounds.getMaxY(), worldBounds.getMinZ());
        this.worldToView(v, v);
        viewBounds.add(v);
        v.setXYZ(worldBounds.getMaxX(), worldBounds.getMaxY(), worldBounds.getMinZ());
        this.worldToView(v, v);
        viewBounds.add(v);
        // A flat box (minZ == maxZ) would only repeat the first four corners, so only those four
        // are projected.
        if(worldBounds.getMaxZ() != worldBounds.getMinZ()) {
            v.setXYZ(worldBounds.getMinX(), worldBounds.getMinY(), worldBounds.getMaxZ());
            this.worldToView(v, v);
            viewBounds.add(v);
            v.setXYZ(worldBounds.getMaxX(), worldBounds.getMinY(), worldBounds.getMaxZ());
            this.worldToView(v, v);
            viewBounds.add(v);
            v.setXYZ(worldBounds.getMinX(), worldBounds.getMaxY(), worldBounds.getMaxZ());
            this.worldToView(v, v);
            viewBounds.add(v);
            v.setXYZ(worldBounds.getMaxX(), worldBounds.getMaxY(), worldBounds.getMaxZ());
            this.worldToView(v, v);
            viewBounds.add(v);
        }
    }

    /**
     * Tests only if the view bounds touches the clip.
     */
    public final boolean isVisibleView(OBounds3D viewBounds, Rectangle clip)
    {
        return this.raster.isVisibleInClip(viewBounds, clip);
    }

    /**
     * Tests if the view bounds of the world bounds touches the clip.
     */
    public final boolean isVisible(OBounds3D worldBounds, Rectangle clip)
    {
        // An invalid box is never visible, and the raster is not queried.
        if(!worldBounds.isValid()) return false;
        OBounds3D viewBounds = new OBounds3D();
        this.getViewBounds(worldBounds, viewBounds);
        return isVisibleView(viewBounds, clip);
    }

    /**
     * Delivers the pan angle of the world ray that passes
     * through the input screen pixel.
     */
    public final double getPanAt(double pixelX, double pixelY)
    {
        OPoint3D pixelPos = OPoint3D.create();
        OPoint3D pixelDirection = OPoint3D.create();
        this.raster.pixelToView(pixelX, pixelY, pixelPos, pixelDirection);
        // pixel vector in world vector
        pixelDirection._subtract(pixelPos);
        // Only the rotation and the swap are applied. The second pixelToView output is treated as
        // a second point on the ray, so the difference is a direction, and translating it would
        // break the angle.
        this.viewToWorldRotation.rotate(pixelDirection); // no translation
        // swap y and z
        swapPointYZ(pixelDirection);
        return getPanAngle(pixelDirection);
    }

    /**
     * Delivers the tilt angle of the world ray that passes
     * through the input screen pixel.
     */
    public final double getTiltAt(double pixelX, double pixelY)
    {
        OPoint3D pixelPos = OPoint3D.create();
        OPoint3D pixelDirection = OPoint3D.create();
        this.raster.pixelToView(pixelX, pixelY, pixelPos, pixelDirection);
        // pixel vector in world vector
        pixelDirection._subtract(pixelPos);
        this.viewToWorldRotation.rotate(pixelDirection); // no translation
        // swap y and z
        swapPointYZ(pixelDirection);
        return getTiltAngle(pixelDirection);
    }

    /**
     * Delivers the input point's pan angle seen from the current view position.
     */
    public final double getPointPan(OPoint3D worldPoint)
    {
        OPoint3D worldVector = worldPoint.subtract(this.origin);
        return getPanAngle(worldVector);
    }

    /**
     * Delivers the input point's tilt from the current view position.
     */
    public final double getPointTilt(OPoint3D worldPoint)
    {
        OPoint3D worldVector = worldPoint.subtract(this.origin);
        return getTiltAngle(worldVector);
    }

    // ==========================================

    /**
     * Delivers a view setup with new PAN, TILT and ROLL (degrees).
     */
    public final ViewProjection changeAngles(double pan, double tilt, double roll)
    {
        // The new view keeps the same raster and display calibration objects, not copies. The
        // light direction is not carried over and stays null.
        ViewProjection vp = new ViewProjection(this.origin, this.crs, pan, tilt, roll, this.raster);
        vp.horizontalFlip = this.horizontalFlip;
        vp.verticalFlip = this.verticalFlip;
        vp.displayCalibration = this.displayCalibration;
        return vp;
    }

    /**
     * Delivers a view setup with new PAN (degrees).
     */
    public final ViewProjection changePan(double pan)
    {
        return this.changeAngles(pan, this.tilt, this.roll);
    }

    /**
     * Delivers a view setup with new TILT (degrees).
     */
    public final ViewProjection changeTilt(double tilt)
    {
        return this.changeAngles(this.pan, tilt, this.roll);
    }

    /**
     * Delivers a view setup with new ROLL (degrees).
     */
    public final ViewProjection changeRoll(double roll)
    {
        return this.changeAngles(this.pan, this.tilt, roll);
    }

    /**
     * Delivers a view setup that faces the input world point.
     */
    public final ViewProjection focusTo(OPoint3D worldPoint)
    {
        // PAN (degrees)
        double pan = this.getPointPan(worldPoint);
        // TILT (degrees)
        double tilt = this.getPointTilt(worldPoint);

        // As in changeAngles, the raster and calibration are shared and the light direction is not
        // carried over. The roll is kept and only pan and tilt change.
        ViewProjection vp = new ViewProjection(this.origin, this.crs, pan, tilt, this.roll, this.raster);
        vp.horizontalFlip = this.horizontalFlip;
        vp.verticalFlip = this.verticalFlip;
        vp.displayCalibration = this.displayCalibration;
        return vp;
    }

    /**
     * Return a view-rooted line.
     *
     * @param pan in degrees
     * @param tilt in degrees
     * @param length
     * @return a line starting at the view origin
     */
    public final OLine3D getRay(double pan, double tilt, double length)
    {
        return createRay(this.origin, pan, tilt, length);
    }

    /**
     * Delivers a view setup located in the input position, with a new CRS reference.
     */
    public final ViewProjection newOriginAndCRS(OPoint3D newWorldOrigin, String newCRS)
    {
        ViewProjection vp = new ViewProjection(
            newWorldOrigin, newCRS,
            this.pan, this.tilt, this.roll, this.raster);
        vp.horizontalFlip = this.horizontalFlip;
        vp.verticalFlip = this.verticalFlip;
        vp.displayCalibration = this.displayCalibration;
        return vp;
    }

    /**
     * Delivers a view setup located in the input position, keeping the current CRS.
     */
    public final ViewProjection newOrigin(OPoint3D newWorldOrigin)
    {
        return this.newOriginAndCRS(newWorldOrigin, this.crs);
    }

    /**
     * Delivers the new calculated origin point.
     * <p>
     * Similar to moveOrigin, except that this function only delivers the new
     * origin point instead of a full ViewProjection.
     *
     * @param forward distance along the view forward vector,
     * @param right distance along the view right vector,
     * @param up distance along the view up vector.
     */
    public final OPoint3D moveOriginPoint(double forward, double right, double up)
    {
        // in view coordinates
        OPoint3D vector = new OPoint3D(-right, up, forward, true);
        // viewToWorld adds the origin, so the result is the new absolute world origin, not a
        // displacement.
        viewToWorld(vector, vector);
        return vector;
    }

    /**
     * Delivers the new calculated origin point moved along the view axes
     * rotated onto the input plane.
     *
     * @see #moveOriginPoint(double, double, double)
     */
    public final OPoint3D moveOriginPointInPlane(OPlane3D plane, double forward, double right, double up)
    {
        // view origin rotation to the plane ----------

        OPoint3D tviewForward = this.getViewDirection();
        OPoint3D tviewUp = this.getUpVector();
        OPoint3D tviewRight = this.getRightVector();

        // plane containing the view forward and up vectors
        OPlane3D tviewPlane = OPlane3D.create(tviewForward, tviewUp);

        // intersection line of the two planes
        OLine3D intersection = plane.getPlaneIntersection(tviewPlane);

        // if not parallel planes
        if(intersection != null) {
            // angle between both planes, used as the rotation angle
            double angle = OPoint3D.getAngle(tviewPlane.getNormal(), plane.getNormal());

            // rotation matrix around the intersection line axis
            Transform3D axisRot = Transform3D.createAxisRotation(intersection.getDirection(), Math.toDegrees(angle));
            // rotate the view's vectors onto the plane
            axisRot.transform(tviewForward, tviewForward);
            axisRot.transform(tviewUp, tviewUp);
            axisRot.transform(tviewRight, tviewRight);
        }

        // new origin calculation --------------
        // scale the axis vectors
        tviewForward = tviewForward.setLength(forward);
        tviewRight = tviewRight.setLength(-right);
        tviewUp = tviewUp.setLength(up);
        // origin translation point
        OPoint3D newOrigin = this.origin.add(tviewForward).add(tviewRight).add(tviewUp);

        return newOrigin;
    }

    /**
     * Delivers a view setup located at the moved origin.
     *
     * @param forward distance along view direction,
     * @param right distance along view right vector,
     * @param up distance along view up vector.
     * @return the new view point of view.
     */
    public final ViewProjection moveOrigin(double forward, double right, double up)
    {
        return newOrigin(moveOriginPoint(forward, right, up));
    }

    /**
     * Same as getPanAt(0.5*width, 0.5*height).
     */
    public final double getRasterCenterPan()
    {
        // The centre is half the raster size; for example, 800 x 600 gives pixel (400, 300).
        return this.getPanAt(0.5 * this.raster.getWidth(), 0.5 * this.raster.getHeight());
    }

    /**
     * Same as getTiltAt(0.5*width, 0.5*height).
     */
    public final double getRasterCenterTilt()
    {
        return this.getTiltAt(0.5 * this.raster.getWidth(), 0.5 * this.raster.getHeight());
    }

    public final boolean same(ViewProjection other)
    {
        // Angles are compared exactly. CRS names match ignoring case, and a null CRS matches only
        // null. Flips, calibration and light direction are not compared.
        if(other.pan != this.pan) return false;
        if(other.tilt != this.tilt) return false;
        if(other.roll != this.roll) return false;
        if(!other.origin.isEqual(this.origin)) return false;
        String otherCrs = other.crs;
        if(otherCrs == null ? this.crs != null
            : (this.crs == null || !Strings.equalsIgnoreCase(otherCrs, this.crs))) return false;
        if(!other.raster.same(this.raster)) return false;
        return true;
    }

    public final ViewProjection copy()
    {
        // Unlike the change methods, this copies the raster, the calibration and the light
        // direction, and the light direction keeps its mutability.
        ViewProjection vp = new ViewProjection(
            this.origin.asImmutable(), this.crs,
            this.pan, this.tilt, this.roll, this.raster.copy());
        vp.horizontalFlip = this.horizontalFlip;
        vp.verticalFlip = this.verticalFlip;
        vp.displayCalibration = (this.displayCalibration == null) ? null
            : Transforms.copy(this.displayCalibration);
        vp.lightDirection = (this.lightDirection == null) ? null : this.lightDirection.copy(this.lightDirection.isMutable());
        return vp;
    }

    @Override
    public final String toString()
    {
        return "[ViewProjection"
            + ":origin=" + this.origin
            + ",crs=" + this.crs
            + ",pan=" + this.pan
            + ",tilt=" + this.tilt
            + ",roll=" + this.roll
            + ",raster=" + this.raster + "]";
    }

    /**
     * Delivers the input vector's pan angle.
     * <p>
     * The length of the vector is not considered.
     *
     * @param worldVector vector relative to the view position.
     * @return the pan angle, in degrees.
     */
    public static double getPanAngle(OPoint3D worldVector)
    {
        // Pan is measured from world +y towards +x; 57.29577951308232 is 180/π. For example,
        // (0,1,z) gives 0, (1,1,z) gives 45, (1,0,z) gives 90 and (0,-1,z) gives 180. The z
        // component is ignored.
        return Math.atan2(worldVector.getX(), worldVector.getY()) * 57.29577951308232;
    }

    /**
     * Delivers the input vector's tilt angle.
     * <p>
     * The length of the vector is not considered.
     *
     * @param worldVector vector relative to the view position.
     * @return the tilt angle, in degrees.
     */
    public static double getTiltAngle(OPoint3D worldVector)
    {
        // Tilt is the elevation above the world x/y plane, in the range [-90, 90]. For example,
        // (1,0,1) gives 45 and (0,0,-1) gives -90.
        return Math.atan2(worldVector.getZ(), Numbers.hypot(worldVector.getX(), worldVector.getY())) * 57.29577951308232;
    }

    public static OLine3D createRay(OPoint3D origin, double pan, double tilt, double length)
    {
        // building the ray in a neutral view coordinate system
        OPoint3D direction = new OPoint3D(0, 0, length, true);
        // applies tilt
        ViewProjection.rotateTilt(direction, tilt);
        // applies pan
        ViewProjection.rotatePan(direction, pan);
        // swap y and z
        ViewProjection.swapPointYZ(direction);
        // adds the origin
        direction._add(origin);
        // create the ray
        return new OLine3D(origin, direction, false);
    }

    public static Rotation3D getPanRotation(double pan)
    {
        return Rotation3D.getRotationY(pan);
    }

    public static void rotatePan(OPoint3D point, double pan)
    {
        Rotation3D.rotateY(point, pan);
    }

    public static Rotation3D getTiltRotation(double tilt)
    {
        return Rotation3D.getRotationX(-tilt);
    }

    public static void rotateTilt(OPoint3D point, double tilt)
    {
        Rotation3D.rotateX(point, -tilt);
    }

    public static Rotation3D getRollRotation(double roll)
    {
        return Rotation3D.getRotationZ(roll);
    }

    public static void rotateRoll(OPoint3D point, double roll)
    {
        Rotation3D.rotateZ(point, roll);
    }

    /**
     * Decomposes the rotation into (pan, tilt, roll) angles, in degrees.
     *
     * @throws RuntimeException if the recomposed angles do not give back the rotation.
     */
    public static OPoint3D getPanTiltRollAngles(Rotation3D r)
    {
        // Roll, tilt and pan are peeled off in that order, each read from the elements left after
        // removing the previous angle. Recomposing as Pan·Tilt·Roll matches viewToWorldRotation,
        // so the angles returned build a view whose view-to-world rotation equals r.
        double e[] = r.getElements();

        // Compute the roll angle
        double roll = Math.atan2(e[3], e[4]) * 57.29577951308232;

        Rotation3D r1 = r.copy();
        r1.mul(getRollRotation(-roll));
        e = r1.getElements();

        // Compute the tilt angle
        double tilt = Math.atan2(e[5], e[4]) * 57.29577951308232;

        Rotation3D r2 = r1.copy();
        r2.mul(getTiltRotation(-tilt));
        e = r2.getElements();

        // Compute the pan angle
        double pan = Math.atan2(e[2], e[0]) * 57.29577951308232;

        Rotation3D r3 = r2.copy();
        r3.mul(getPanRotation(-pan));

        // recompose the rotation from the angles to check the decomposition
        Rotation3D recomposed = Rotation3D.create();
        recomposed.mul(getPanRotation(pan));
        recomposed.mul(getTiltRotation(tilt));
        recomposed.mul(getRollRotation(roll));

        // A rotation that this pan/tilt/roll order cannot reproduce, within a tolerance of 1e-6,
        // is printed and rejected with an exception instead of returning wrong angles.
        if(!recomposed.isEqual(r, 1e-6)) {
            r.print();
            throw new RuntimeException(
                "ViewProjection : The rotation " + r + " could not be decomposed into a (pan,tilt,roll) sequence");
        }

        return new OPoint3D(pan, tilt, roll, false);
    }

    /**
     * Converts a rotation into a (pan, tilt, roll) triplet, after swapping
     * the rotation's y and z axes.
     * <p>
     * Used when importing angles.
     */
    public static double[] fromRotation(Rotation3D rotation)
    {
        // swap y and z axes
        ViewProjection.swapRotationYZ(rotation);
        // swapRotationYZ has already modified the caller's rotation in place.
        OPoint3D panTiltRoll = getPanTiltRollAngles(rotation);

        double pan = panTiltRoll.getX();
        double tilt = panTiltRoll.getY();
        double roll = panTiltRoll.getZ();

        return new double[] {pan, tilt, roll};
    }

    /**
     * Gyromat -> this view, multiplying rotations around X, then around Y, then around Z.
     */
    public static double[] fromRotationZYX(double anglex, double angley, double anglez)
    {

        Rotation3D gyromat = Rotation3D.create();
        gyromat.mul(Rotation3D.getRotationX(anglex));
        gyromat.mul(Rotation3D.getRotationY(angley));
        gyromat.mul(Rotation3D.getRotationZ(anglez));

        // north direction correction
        gyromat.mul(Rotation3D.getRotationZ(-90));

        // transform the Gyromat in view angles
        return ViewProjection.fromRotation(gyromat);
    }

    /**
     * Gyromat -> this view, multiplying rotations around Z, then around X, then around Y.
     */
    public static double[] fromRotationYXZ(double anglex, double angley, double anglez)
    {

        Rotation3D gyromat = Rotation3D.create();
        gyromat.mul(Rotation3D.getRotationZ(anglez));
        gyromat.mul(Rotation3D.getRotationX(anglex));
        gyromat.mul(Rotation3D.getRotationY(angley));

        // north direction correction
        gyromat.mul(Rotation3D.getRotationZ(-90));

        // transform the Gyromat in view angles
        return ViewProjection.fromRotation(gyromat);
    }

    /**
     * Returns a common name for the given sequence parameter (e.g "ZYX",
     * "ZXY").
     *
     * @see #fromRotationSequence(double, double, double, int)
     */
    public static String getRotationSequenceName(int sequence)
    {
        if(sequence == SEQUENCE_ZYX) {
            return "ZYX";
        } else if(sequence == SEQUENCE_ZXY) {
            return "ZXY";
        } else if(sequence == SEQUENCE_YXZ) {
            return "YXZ";
        } else if(sequence == SEQUENCE_YZX) {
            return "YZX";
        } else if(sequence == SEQUENCE_XYZ) {
            return "XYZ";
        } else if(sequence == SEQUENCE_XZY) {
            return "XZY";
        } else {
            throw new IllegalArgumentException("ViewProjection : Invalid rotation angle sequence " + sequence);
        }
    }

    /**
     * Parse a common name describing a rotation angle sequence and returns its type.
     * <p>
     * See SEQUENCE_XYZ, SEQUENCE_XZY, SEQUENCE_YZX, SEQUENCE_YXZ, SEQUENCE_ZXY, SEQUENCE_ZYX.
     *
     * @param value the name, made of the x,y,z axis letters, "ZYX", "YZX", for example, in any case.
     */
    public static int parseRotationSequenceName(String value)
    {
        if(Strings.equalsIgnoreCase(value, "ZYX")) {
            return SEQUENCE_ZYX;
        } else if(Strings.equalsIgnoreCase(value, "ZXY")) {
            return SEQUENCE_ZXY;
        } else if(Strings.equalsIgnoreCase(value, "YXZ")) {
            return SEQUENCE_YXZ;
        } else if(Strings.equalsIgnoreCase(value, "YZX")) {
            return SEQUENCE_YZX;
        } else if(Strings.equalsIgnoreCase(value, "XYZ")) {
            return SEQUENCE_XYZ;
        } else if(Strings.equalsIgnoreCase(value, "XZY")) {
            return SEQUENCE_XZY;
        } else {
            throw new IllegalArgumentException("ViewProjection : Invalid rotation angle sequence name '" + value + "'");
        }
    }

    /**
     * Delivers the view angles for a given rotation angle sequence.
     * <p>
     * alpha is the angle around X, beta around Y and gamma around Z.
     */
    public static double[] fromRotationSequence(double alpha, double beta, double gamma, int sequence)
    {
        Rotation3D r = Rotation3D.create();
        // The sequence name lists the axes in the reverse order of the mul calls. For example,
        // SEQUENCE_ZYX multiplies X, then Y, then Z. alpha always belongs to X, beta to Y and
        // gamma to Z, whatever the order.
        if(sequence == SEQUENCE_ZYX) {
            r.mul(Rotation3D.getRotationX(alpha));
            r.mul(Rotation3D.getRotationY(beta));
            r.mul(Rotation3D.getRotationZ(gamma));
        } else if(sequence == SEQUENCE_ZXY) {
            r.mul(Rotation3D.getRotationY(beta));
            r.mul(Rotation3D.getRotationX(alpha));
            r.mul(Rotation3D.getRotationZ(gamma));
        } else if(sequence == SEQUENCE_YXZ) {
            r.mul(Rotation3D.getRotationZ(gamma));
            r.mul(Rotation3D.getRotationX(alpha));
            r.mul(Rotation3D.getRotationY(beta));
        } else if(sequence == SEQUENCE_YZX) {
            r.mul(Rotation3D.getRotationX(alpha));
            r.mul(Rotation3D.getRotationZ(gamma));
            r.mul(Rotation3D.getRotationY(beta));
        } else if(sequence == SEQUENCE_XYZ) {
            r.mul(Rotation3D.getRotationZ(gamma));
            r.mul(Rotation3D.getRotationY(beta));
            r.mul(Rotation3D.getRotationX(alpha));
        } else if(sequence == SEQUENCE_XZY) {
            r.mul(Rotation3D.getRotationY(beta));
            r.mul(Rotation3D.getRotationZ(gamma));
            r.mul(Rotation3D.getRotationX(alpha));
        } else {
            throw new IllegalArgumentException("ViewProjection : Invalid rotation angle sequence " + sequence);
        }
        // north direction correction
        r.mul(Rotation3D.getRotationZ(-90));
        // transform the rotation in view angles
        return ViewProjection.fromRotation(r);
    }

    /**
     * Same as fromRotationZYX(omega, phi, kappa).
     */
    public static double[] fromOmegaPhiKappa(double omega, double phi, double kappa)
    {
        return ViewProjection.fromRotationZYX(omega, phi, kappa);
    }

    /**
     * Create the OPK rotation.
     */
    public static Rotation3D createRotationOmegaPhiKappa(double omega, double phi, double kappa)
    {
        double c1 = Rotation3D.cos(omega);
        double s1 = Rotation3D.sin(omega);
        double c2 = Rotation3D.cos(phi);
        double s2 = Rotation3D.sin(phi);
        double c3 = Rotation3D.cos(kappa);
        double s3 = Rotation3D.sin(kappa);

        // This is the product Rx(omega)·Ry(phi)·Rz(kappa) written out in closed form, for example
        // first row (cosφ·cosκ, -cosφ·sinκ, sinφ).
        return new Rotation3D(c2 * c3, -c2 * s3, s2,
            c1 * s3 + s1 * s2 * c3, c1 * c3 - s1 * s2 * s3, -s1 * c2,
            s1 * s3 - c1 * s2 * c3, s1 * c3 + c1 * s2 * s3, c1 * c2);
    }

    /**
     * Calculates the view's angles from the view forward and up vector
     * orientations.
     *
     * @return the (pan, tilt, roll) triplet, in degrees.
     */
    public static double[] fromForwardAndUp(double forwardX, double forwardY, double forwardZ, double upX, double upY, double upZ)
    {
        OPoint3D forward = new OPoint3D(forwardX, forwardY, forwardZ, false);
        // PAN
        double pan = getPanAngle(forward);
        // TILT
        double tilt = getTiltAngle(forward);

        // up vector with y and z swapped
        OPoint3D up = new OPoint3D(upX, upZ, upY, true);

        // cancels the pan and tilt on the up vector
        rotatePan(up, -pan);

        rotateTilt(up, -tilt);

        // remaining rotation around the forward axis
        double roll = -Math.atan2(up.getX(), up.getY()) * 57.29577951308232;
        return new double[] {pan, tilt, roll};
    }

    /**
     * Calculates the view's angles from the view forward and up vectors.
     *
     * @return the (pan, tilt, roll) triplet, in degrees.
     */
    public static double[] fromForwardAndUpVectors(OPoint3D forward, OPoint3D up)
    {
        return fromForwardAndUp(forward.getX(), forward.getY(), forward.getZ(), up.getX(), up.getY(), up.getZ());
    }

    /**
     * Delivers the view angles of the quaternion rotation, applied to the
     * forward vector (1,0,0) and the up vector (0,0,1).
     */
    public static double[] fromQuaternion(double a, double b, double c, double d)
    {
        // Forward is taken as world +x and up as world +z. The identity quaternion therefore gives
        // pan 90, tilt 0, roll 0, because (1,0,0) has pan 90.
        Rotation3D quaternionRotation = Rotation3D.fromQuaternion(a, b, c, d);
        // apply to a neutral posture view axis system, results will give the angles

        // looks towards
        OPoint3D looksTowards = new OPoint3D(1, 0, 0, true);
        quaternionRotation.rotate(looksTowards);
        // up vector
        OPoint3D upVector = new OPoint3D(0, 0, 1, true);
        quaternionRotation.rotate(upVector);

        return fromForwardAndUpVectors(looksTowards, upVector);
    }

    /**
     * Delivers the view angles of the quaternion rotation, using its named
     * forward and up vectors ("pc1" and "pc3" when not found).
     */
    public static double[] fromQuaternionFU(double a, double b, double c, double d, String fwd, String up)
    {
        Rotation3D quaternionRotation = Rotation3D.fromQuaternion(a, b, c, d);
        // looks towards
        OPoint3D looksTowards = quaternionRotation.getNamedVector(fwd);
        // When a name is not found, the vector falls back to "pc1" for forward and "pc3" for up.
        if(looksTowards == null) looksTowards = quaternionRotation.getNamedVector("pc1");
        // up vector
        OPoint3D upVector = quaternionRotation.getNamedVector(up);
        if(upVector == null) upVector = quaternionRotation.getNamedVector("pc3");

        return fromForwardAndUpVectors(looksTowards, upVector);
    }

    /**
     * Calculates the view's angles from an origin, forward and up points
     * expressed in the Earth Centered Earth Fixed (ECEF) Cartesian coordinate system.
     */
    public static double[] fromGeocentricFrame(OPoint3D origin, OPoint3D forward, OPoint3D up)
    {
        // These are EPSG codes: 4978 is WGS 84 geocentric (ECEF) and 4326 is WGS 84 geographic.
        String cartSRID = "4978";
        String geoSRID = "4326";

        // converts to geographic
        origin = CRSTransform.transformPoint(origin, cartSRID, geoSRID);
        forward = CRSTransform.transformPoint(forward, cartSRID, geoSRID);
        up = CRSTransform.transformPoint(up, cartSRID, geoSRID);

        // plane to use for measurements, converts points
        LocalGeoGraphicPlane geoPlane = new LocalGeoGraphicPlane(geoSRID, null, origin.getX() * 0.017453292519943295, origin.getY() * 0.017453292519943295);
        origin = geoPlane.toMetricPoint(origin);
        forward = geoPlane.toMetricPoint(forward);
        up = geoPlane.toMetricPoint(up);

        // position forward and up vectors relative to the origin
        forward = forward.subtract(origin);
        up = up.subtract(origin);

        return ViewProjection.fromForwardAndUpVectors(forward, up);
    }

    // ==========================================

}
