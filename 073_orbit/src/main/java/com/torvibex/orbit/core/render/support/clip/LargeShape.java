package com.torvibex.orbit.core.render.support.clip;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Utility class to handle shapes that exceed the capability of the
 * graphics pipeline.
 *
 */
public final class LargeShape {

    /**
     * Static and shared by every caller.
     */
    private static boolean enabled = true;

    /**
     * Returns true if large shape handling is enabled, false otherwise.
     * This mode is enabled by default.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables the large shape handling. This mode is enabled
     * by default.
     */
    public static void setEnabled(boolean pEnabled) {
        enabled = pEnabled;
    }

    /**
     * Maximum width or height of a shape in screen space.
     */
    private static double maxExtent = 32000.0;

    /**
     * Returns true if the shape in the real world exceeds the capability
     * the graphics pipeline in the screen space, given the transform.
     *
     */
    private static boolean isTooLarge(SpatialBounds pShapeBounds, AffineTransform pTransform) {

        // Corners of the shape bounds in real world coordinates.
        Point2D.Double rwUL = new Point2D.Double(pShapeBounds.getMinX(), pShapeBounds.getMinY());
        Point2D.Double rwLR = new Point2D.Double(pShapeBounds.getMaxX(), pShapeBounds.getMaxY());
        Point2D.Double rwUR = new Point2D.Double(rwLR.x, rwUL.y);
        Point2D.Double rwLL = new Point2D.Double(rwUL.x, rwLR.y);

        // Transform the four corners in screen space.
        pTransform.transform(rwUL, rwUL);
        pTransform.transform(rwLR, rwLR);
        pTransform.transform(rwUR, rwUR);
        pTransform.transform(rwLL, rwLL);

        // All four corners are transformed because under rotation any corner can be the extreme
        // one. Example: 1000 world units at scale 50 gives 50000 screen units, which exceeds
        // 32000.
        double minx = Math.min(Math.min(rwUL.x, rwLR.x), Math.min(rwUR.x, rwLL.x));
        double miny = Math.min(Math.min(rwUL.y, rwLR.y), Math.min(rwUR.y, rwLL.y));
        double maxx = Math.max(Math.max(rwUL.x, rwLR.x), Math.max(rwUR.x, rwLL.x));
        double maxy = Math.max(Math.max(rwUL.y, rwLR.y), Math.max(rwUR.y, rwLL.y));

        return ((maxx - minx) > maxExtent) || ((maxy - miny) > maxExtent);
    }

    /**
     * Real world margin ratio around the graphics clipping rectangle in
     * relation with the clipping rectangle width and height.
     *
     */
    private static double marginRatio = 0.1;

    /**
     * Clips the given shape if given a graphics, a transform, and the shape's
     * bounds.
     *
     * <p>If flatten is true, the shape is clipped as a path of lines and
     * curves, otherwise it is clipped as an area.
     *
     */
    private static Shape clipToGraphics(
            Graphics2D pGraphics,
            int width, int height,
            AffineTransform pTransform,
            Shape pShape,
            SpatialBounds pShapeBounds,
            boolean pFlatten) throws NoninvertibleTransformException {

        // When disabled, the shape is returned before any argument check, so null arguments pass
        // through.
        if (!enabled) return pShape;
        if (pGraphics == null) throw new IllegalArgumentException("LargeShape : Graphics cannot be null");
        if (width <= 0) throw new IllegalArgumentException("LargeShape : Illegal graphics width " + width);
        if (height <= 0) throw new IllegalArgumentException("LargeShape : Illegal graphics height " + height);
        if (pShape == null) throw new IllegalArgumentException("LargeShape : Shape cannot be null");
        if (pShapeBounds == null) throw new IllegalArgumentException("LargeShape : Shape bounds cannot be null");

        // Single lines are never clipped.
        if (pShape instanceof Line2D) return pShape;

        // Shapes within maxExtent on screen are drawn without clipping.
        if (!isTooLarge(pShapeBounds, pTransform)) return pShape;

        // This shape exceeds the capability of the graphics pipeline,
        // clip it and return the clipped shape instead.
        Rectangle2D.Double shapeBounds = pShapeBounds.getRectangle();

        AffineTransform transform = pTransform;
        int h = height;
        int w = width;

        // Example: width 800 gives dx = 80, so the window runs from -80 to 880. This puts cut ends
        // outside the visible area.
        double dx = marginRatio * w;
        double dy = marginRatio * h;

        Point2D.Double coord1 = new Point2D.Double(-dx, -dy);
        Point2D.Double coord2 = new Point2D.Double(w + dx, -dy);
        Point2D.Double coord3 = new Point2D.Double(w + dx, h + dy);
        Point2D.Double coord4 = new Point2D.Double(-dx, h + dy);

        // The window corners are mapped back to world coordinates. A singular transform throws
        // here, and draw and fill turn that into a RuntimeException.
        transform = transform.createInverse();

        transform.transform(coord1, coord1);
        transform.transform(coord2, coord2);
        transform.transform(coord3, coord3);
        transform.transform(coord4, coord4);

        // The clip is the axis-aligned box of the four mapped corners, so a rotated view gets a
        // larger clip.
        double minx = Math.min(Math.min(coord1.x, coord2.x), Math.min(coord3.x, coord4.x));
        double maxx = Math.max(Math.max(coord1.x, coord2.x), Math.max(coord3.x, coord4.x));
        double miny = Math.min(Math.min(coord1.y, coord2.y), Math.min(coord3.y, coord4.y));
        double maxy = Math.max(Math.max(coord1.y, coord2.y), Math.max(coord3.y, coord4.y));

        Rectangle2D.Double clip = new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);

        Shape clipped;

        if (pFlatten) {
            // The first pass does not flatten, so curves that touch the clip survive uncut. The
            // second pass below handles them.
            clipped = ClipShape.clipPathToRect(pShape, shapeBounds, clip, false);
        }
        else {
            clipped = ClipShape.clipAreaToRect(pShape, shapeBounds, clip);
        }

        // Null means nothing lies within the window, and the caller draws nothing.
        if (clipped == null) return null;

        // Check if the clipped shape is still too large.
        Rectangle2D clippedBounds = clipped.getBounds2D();
        SpatialBounds spClippedBounds = SpatialBounds.fromRectangle(clippedBounds);
        // The clipped bounds are rechecked against the same transform.
        if (isTooLarge(spClippedBounds, pTransform)) {

            if (!pFlatten) {

                // Area shapes are not clipped a second time.
                Message.printError("LargeShape", "The clipped large area shape is still too large");
                // Oversized areas are logged and dropped, not drawn.
                return null;
            }
            else {
                // Second clip if the shape is a line.
                clipped = ClipShape.clipPathToRect(clipped, clippedBounds, clip, true);
                if (clipped == null) {
                    Message.printError("LargeShape", "Unable to clip the large line shape");
                    return null;
                }

                // Check if the clipped shape is still too large.
                clippedBounds = clipped.getBounds2D();
                spClippedBounds = SpatialBounds.fromRectangle(clippedBounds);
                if (isTooLarge(spClippedBounds, pTransform)) {
                    Message.printError("LargeShape", "The clipped large line shape is still too large");
                    return null;
                }
            }
        }

        return clipped;
    }

    /**
     * Draws an heavy shape or line in the screen space.
     *
     */
    public static void draw(Graphics2D pGraphics, int width, int height, AffineTransform pTransform, Shape pShape, SpatialBounds pShapeBounds) {

        try {
            Shape newShape = clipToGraphics(pGraphics, width, height, pTransform, pShape, pShapeBounds, true);

            // A null result draws nothing and is not reported.
            if (newShape != null) pGraphics.draw(newShape);
        }
        catch (NoninvertibleTransformException e) {
            throw new RuntimeException("LargeShape : Graphics transform is non-invertible : " + pGraphics.getTransform());
        }
    }

    /**
     * Fills a heavy shape in the screen space.
     *
     */
    public static void fill(Graphics2D pGraphics, int width, int height, AffineTransform pTransform, Shape pShape, SpatialBounds pShapeBounds) {

        try {
            Shape newShape = clipToGraphics(pGraphics, width, height, pTransform, pShape, pShapeBounds, false);

            if (newShape != null) pGraphics.fill(newShape);
        }
        catch (NoninvertibleTransformException e) {
            throw new RuntimeException("LargeShape : Graphics transform is non-invertible : " + pGraphics.getTransform());
        }
    }

    private LargeShape() {}
}
