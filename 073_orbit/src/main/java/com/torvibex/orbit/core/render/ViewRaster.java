package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.awt.Rectangle;

/**
 * Defines a visualisation raster. <p> This class is used to determine whether an area is within
 * the rendering window or not.
 */
public abstract class ViewRaster {

    /**
     * getWidth and getHeight give the drawable raster size. For isVisible, true means the bounds
     * may be visible and false means no part can be. changeSize may return this same instance.
     * viewToPixel and pixelToView write their results into points supplied by the caller.
     * getDistanceForPixelSize answers the reverse question of getPixelSizeAtDistance. same
     * compares raster parameters and does not override equals.
     */
    protected ViewRaster() {
    }

    /**
     * Returns the raster width.
     *
     * @return raster width.
     */
    abstract public int getWidth();

    /**
     * Returns the raster height.
     *
     * @return raster height.
     */
    abstract public int getHeight();

    /**
     * Returns this ViewRaster (if no change are needed) or a new ViewRaster object with the
     * specified width and height.
     */
    abstract public ViewRaster changeSize(int width, int height);

    /**
     * Returns the pixel size according to distance between raster plane and object (for a
     * perspective projection). This is valid only for front facing objects (usually text or image).
     *
     * @param distance is distance from raster plane, normal to the line of sight.
     * @return pixel size.
     */
    public abstract double getPixelSizeAtDistance(double distance);

    /**
     * Returns the distance for which an object of the specified pixel size is visible (useful for
     * perspective projection). This is valid only for front facing objects (usually text or image).
     *
     * @param pixelSize pixel size.
     * @return distance.
     */
    public abstract double getDistanceForPixelSize(double pixelSize);

    /**
     * Transforms (projects if necessary) the specified view point to a raster point that is filled
     * in the pixel parameter. Returns true if the viewPoint is within the clip.
     *
     * @param viewPoint  is the view point to project in view coordinate system.
     * @param pixelPoint is the point computed by this method in projected pixel coordinate system.
     */
    public abstract boolean viewToPixel(OPoint3D viewPoint, OPoint3D pixelPoint);

    /**
     * Transforms (projects if necessary) the specified pixel point to a view point that is filled
     * in the view parameters.
     *
     * @param x         is the pixel x in projected pixel coordinate system.
     * @param y         is the pixel y in projected pixel coordinate system.
     * @param origin    is the origin of view's line of sight.
     * @param direction is the direction of view's line of sight.
     */
    public abstract void pixelToView(double x, double y, OPoint3D origin, OPoint3D direction);

    /**
     * Returns true if and only if any part of bounds defining a box whose min values are
     * (minx,miny,minz) and whose max values are (maxx,maxy,maxz) may be visible in this raster.
     * The test is made in viewer's coordinate system.
     *
     * @param bounds is the region whose visibility is being tested.
     * @return true if any part of region may be visible.
     */
    abstract public boolean isVisible(OBounds3D bounds);

    /**
     * Returns true if and only if any part of the specified bounds defining a box whose min values
     * are (minx,miny,minz) and whose max values are (maxx,maxy,maxz) may be visible in this raster
     * within the specified pixel clip.
     *
     * @param bounds is the region whose visibility is being tested.
     * @param clip   describes a pixel clip that can be drawn on.
     * @return true if any part of region may be visible.
     */
    public abstract boolean isVisibleInClip(OBounds3D bounds, Rectangle clip);

    /**
     * Returns the horizontal field of view angle in degrees (0..360).
     *
     * @return angle in degrees.
     */
    public abstract double getFieldOfViewX();

    /**
     * Returns the vertical field of view angle in degrees (0..180).
     *
     * @return angle in degrees.
     */
    public abstract double getFieldOfViewY();

    /**
     * Returns true if the specified raster has the same parameters as this one.
     *
     * @return true if the specified raster has the same parameters as this one.
     */
    public abstract boolean same(ViewRaster otherViewRaster);

    /**
     * Returns a deep copy of this ViewRaster.
     *
     * @return a deep copy of this ViewRaster.
     */
    abstract public ViewRaster copy();
}
