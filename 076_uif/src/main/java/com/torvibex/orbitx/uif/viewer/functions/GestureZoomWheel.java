/*
 * Turns a wheel rotation or a factor into a zoom of a viewer, choosing the method from the
 * viewer's mode. Free-moving perspective views move the camera along a ray, free-moving parallel
 * views and fixed-projection views change the pixel size, and fixed-position views change the
 * field of view. mouseWheelMoved and zoom feed zoomAt with a pixel, zoom2 applies a given field of
 * view or pixel size so several views match, and zoomAtFactor serves drag gestures measured from a
 * start snapshot. zoomParallel and setFixedProjectionPixelSize are the shared pixel-size paths,
 * and checkTiledImages collects image pixel sizes as zoom levels.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseWheelRoll;

import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * Mouse wheel zoom: moves the camera in free-moving mode (towards the view cursor in perspective,
 * by pixel size in parallel), changes the field of view with a fixed position, or scales the
 * pixel size with a fixed projection.
 */
public final class GestureZoomWheel extends MouseWheelRoll {

    private MapViewer viewer;
    private ViewportFunction viewportFunction;

    /**
     * Create the gesture
     * @param viewer The viewer
     * @param viewportFunction The function owning the gesture
     */
    public GestureZoomWheel(MapViewer viewer, ViewportFunction viewportFunction) {
        this.viewer = viewer;
        this.viewportFunction = viewportFunction;
    }

    @Override
    public final String getName() {
        return "ZoomWheel";
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {
        //no zoom with control or shift down, zoom around the mouse otherwise
        if (e.isControlDown() || e.isShiftDown()) {
            return;
        }
        // The cast is needed because zoomAt takes the general Viewer type; AWT reports a positive
        // rotation when the wheel is turned toward the user.
        zoomAt((Viewer) viewer, e.getWheelRotation(), false, e.getX(), e.getY());
    }

    /**
     * Zoom to center point of view
     *
     * @param v the viewer
     * @param rotation wheel rotation, positive zooms out
     * @param aroundCenter Zoom around the center point and not around the mouse position
     */
    public static void zoom(Viewer v, int rotation, boolean aroundCenter) {
        ViewProjection projection = v.getViewComponent().getDisplayViewProjection();
        // Integer halving gives the center pixel: a raster 801 wide centers at x 400.
        int dx = projection.getRaster().getWidth() / 2;
        int dy = projection.getRaster().getHeight() / 2;
        zoomAt(v, rotation, aroundCenter, dx, dy);
    }

    /**
     * Zoom to a given field of view or pixel size, so that several views show the same zoom. When
     * the value for the kind of view is not given, this is the same as zoom.
     *
     * @param v the viewer
     * @param rotation wheel rotation, positive zooms out
     * @param aroundCenter Zoom around the center point
     * @param fov field of view to set on a view with a fixed position, or null
     * @param pixelSize pixel size to set on a view with a fixed projection or a parallel view, or null
     */
    public static void zoom2(Viewer v, int rotation, boolean aroundCenter, Double fov, Double pixelSize) {
        // The checks run in order. A field of view is used only on a fixed-position view, and a
        // pixel size on a fixed-projection view or else a free-moving parallel view. Any other
        // case, including both values null, falls back to a rotation zoom.
        if (fov != null && v.hasFixedPosition()) {
            v.setViewFOV(fov.doubleValue());
            v.getViewComponent().render(true);
        } else if (pixelSize != null && v.hasFixedProjection()) {
            setFixedProjectionPixelSize(v, pixelSize.doubleValue());
        } else if (pixelSize != null && v.isFreeMoving() && v.isParallelProjection()) {
            try {
                // Position and angles are passed back unchanged, so only the pixel size changes,
                // around the current view position and not around a pixel.
                v.setViewPositionAndAngles(null, v.getViewPosition(), v.getViewPan(), v.getViewTilt(), v.getViewRoll(),
                        pixelSize.doubleValue(), true);
            } catch (Exception ex) {
                Message.printError("GestureZoomWheel", ex, "Error while zooming");
            }
        } else {
            zoom(v, rotation, aroundCenter);
        }
    }

    /**
     * Zoom at a given pixel of the view
     *
     * @param v the viewer
     * @param rotation wheel rotation, positive zooms out
     * @param aroundCenter Zoom around the center point and not around the mouse position
     * @param clickx given pixel x position (screen x)
     * @param clicky given pixel y position (screen y)
     */
    public static void zoomAt(Viewer v, int rotation, boolean aroundCenter, int clickx, int clicky) {
        //no rotation
        if (rotation == 0) {
            return;
        }

        //calculate zoom by dividing by some coeff
        double zoomExponent = rotation;
        // Rotation 2 gives coeff 1.2. A positive rotation turns this into 1/1.2.
        double coeff = 1 + Math.abs(zoomExponent) / 10;

        //zoom out if rotation > 0
        if (rotation > 0) {
            // For example, rotation 2 gives 1/1.2 ≈ 0.833, so the pixel size of parallel and
            // fixed-projection views shrinks by about 17%, while rotation −2 grows it by 20%.
            coeff = 1 / coeff;
        }

        //inverse zoom parameter
        if (v.isInverseZoom()) {
            // With inverse zoom the same wheel direction produces the reciprocal, so rotation 2
            // then gives 1.2.
            coeff = 1 / coeff;
        }

        ViewProjection projection = v.getViewComponent().getDisplayViewProjection();

        //free moving of the viewer
        if (v.isFreeMoving()) {
            //perspective view
            if (v.isPerspectiveProjection()) {
                //calculate a target point to zoom in or out
                OPoint3D targetPoint;
                if (aroundCenter) {
                    //use the view cursor 3D point if available
                    targetPoint = v.getViewCursor().getCenterPositionPoint();
                    if (targetPoint == null) {
                        Message.print("GestureZoomWheel", "No 3D view center position found");
                        return;
                    }
                } else {
                    //use last view cursor 3D position point
                    targetPoint = v.getViewCursor().getLastPositionPoint();
                }

                // Without a target the step is 3. With one it is distance/10 with a minimum of 1.
                double steps = 3;
                if (targetPoint != null) {
                    // For example, a target 250 units away gives a step of 25, and one 5 units
                    // away gives 0.5, which is raised to 1 so nearby targets still move the
                    // camera.
                    steps = targetPoint.getDistance(projection.getOrigin()) / 10;
                    if (steps < 1) {
                        steps = 1;
                    }
                }
                if (v.isInverseZoom()) {
                    // The perspective path uses zoomExponent and not coeff, so the inversion
                    // applied to coeff above would have no effect here and is repeated on the
                    // exponent.
                    zoomExponent = -zoomExponent;
                }
                // For example, step 25 and rotation −1 give −50, the distance passed to
                // getPointAtDistance on the ray from the origin to the target.
                double dx = steps * 2.0 * zoomExponent;

                OPoint3D position;
                if (targetPoint != null) {
                    //change move direction depending on the target point is in front of the viewer or not
                    OPoint3D point = OPoint3D.create();
                    projection.worldToView(targetPoint, point);
                    // Only a strictly negative view-space z flips the sign; a target at z exactly
                    // 0 keeps the sign of dx.
                    if (point.getZ() < 0) {
                        dx = -dx;
                    }
                    //move along the ray from the view origin to the target point
                    OLine3D ray = new OLine3D(projection.getOrigin(), targetPoint, false);
                    position = ray.getPointAtDistance(dx);
                } else {
                    // Without a target, the origin itself is moved by dx through moveOriginPoint,
                    // using the default step of 3 per unit of rotation.
                    position = projection.moveOriginPoint(dx, 0, 0);
                }

                try {
                    // Failures are printed and not rethrown, so a rejected position leaves the
                    // view as it was.
                    v.setViewPosition(null, position, true);
                } catch (Exception ex) {
                    Message.printError("GestureZoomWheel", ex, "Error while zooming");
                }
            }
            //parallel view
            else if (v.isParallelProjection()) {
                // The cast assumes every parallel projection uses a ViewRasterParallel; any other
                // raster type would throw ClassCastException.
                ViewRasterParallel raster = (ViewRasterParallel) projection.getRaster();
                double px = raster.getPixelSize();
                // The old and new sizes both go to zoomParallel so it can shift the view and keep
                // the world point under the mouse pixel fixed.
                zoomParallel(v, projection, px, px * coeff, clickx, clicky);
            }
        }
        //non-free zoom
        else {
            if (v.hasFixedPosition()) {
                // Only the third argument carries the zoom; the two leading zeros leave the other
                // angles unchanged.
                v.moveViewAngles(0, 0, coeff);
            } else if (v.hasFixedProjection()) {
                //check max FOV: enlarging is refused above the maximum, shrinking always allowed
                if (projection.getRaster().getFieldOfViewX() > v.getViewMaxFOV() && coeff > 1) {
                    return;
                }
                // For example, a pixel size of 0.5 with coeff 1.2 becomes 0.6; a view that is
                // neither free-moving, fixed-position nor fixed-projection is not changed at all.
                setFixedProjectionPixelSize(v, v.getFixedProjectionRasterPixelSize() * coeff);
            }
        }
    }

    /**
     * Zoom by a factor applied to the view at the start of a gesture (a pinch): the factor
     * multiplies the start field of view or pixel size, around the given pixel.
     *
     * @param v the viewer
     * @param startProjection the displayed projection when the gesture started
     * @param startDefinition the view definition when the gesture started
     * @param factor factor of the field of view or pixel size, below 1 zooms in
     * @param aroundCenter zoom around the view center and not around the given pixel
     * @param clickx given pixel x position
     * @param clicky given pixel y position
     * @param fov start field of view of a fixed position view, or null for the start projection's
     * @param pixelSize start pixel size of a fixed projection or parallel view, or null for the start projection's
     * @param centerOffset start center offset of a fixed projection view, or null for the current one
     */
    public static void zoomAtFactor(MapViewer v, ViewProjection startProjection, ViewDefinition startDefinition, double factor,
                                    boolean aroundCenter, int clickx, int clicky, Double fov, Double pixelSize, Point centerOffset) {
        // A zero or negative factor would give a zero or negative field of view or pixel size, so
        // such calls are ignored.
        if (factor <= 0.0) {
            return;
        }
        if (aroundCenter) {
            // The start raster's center replaces the given pixel, so the center is that of the
            // view when the gesture began.
            clickx = startProjection.getRaster().getWidth() / 2;
            clicky = startProjection.getRaster().getHeight() / 2;
        }
        // The start field of view is used by the fixed-position branch directly and by the
        // fixed-projection branch to find the start pixel size.
        double startFov = (fov != null) ? fov.doubleValue() : startProjection.getRaster().getFieldOfViewX();
        if (v.hasFixedPosition()) {
            v.setViewFOV(startFov * factor);
            v.getViewComponent().render(true);
        } else if (v.hasFixedProjection()) {
            double px;
            if (pixelSize != null) {
                px = pixelSize.doubleValue();
            } else {
                // The pixel size follows the field of view, so the start size is found from the
                // change of the field of view since the start.
                double currentFov = v.getViewComponent().getDisplayViewProjection().getRaster().getFieldOfViewX();
                // For example, a start field of view of 60, a current one of 30 and a current
                // pixel size of 0.25 give a start size of 0.5; a current field of view of 0 gives
                // a ratio of 1 and avoids a division by zero.
                px = v.getFixedProjectionRasterPixelSize() * ((currentFov > 0.0) ? startFov / currentFov : 1.0);
            }
            if (centerOffset != null) {
                // Restoring the start offset first makes setFixedProjectionPixelSize rescale the
                // start offset and not the offset left by the previous step.
                v.setFixedProjection(px, centerOffset);
            }
            setFixedProjectionPixelSize(v, px * factor);
        } else if (startProjection.getRaster() instanceof ViewRasterParallel) {
            double px = (pixelSize != null) ? pixelSize.doubleValue() : ((ViewRasterParallel) startProjection.getRaster()).getPixelSize();
            zoomParallel(v, startProjection, px, px * factor, clickx, clicky);
        }
    }

    /**
     * Sets the pixel size of a parallel view, keeping the world point under the given pixel.
     */
    private static void zoomParallel(MapViewer v, ViewProjection projection, double px, double npx, int clickx, int clicky) {
        int cx = projection.getRaster().getWidth() / 2;
        int cy = projection.getRaster().getHeight() / 2;
        // Shifts the origin by (px - npx) per pixel from the center; y is negated because screen y
        // grows downward.
        OPoint3D targetPoint = new OPoint3D((px - npx) * (clickx - cx), -(px - npx) * (clicky - cy), 0.0, true);
        // The shift is given in view coordinates of the passed projection and converted to world
        // coordinates in place before it becomes the new position.
        projection.viewToWorld(targetPoint, targetPoint);
        try {
            v.setViewPositionAndAngles(null, targetPoint, v.getViewPan(), v.getViewTilt(), v.getViewRoll(), npx, true);
        } catch (Exception ex) {
            Message.printError("GestureZoomWheel", ex, "Error while zooming");
        }
    }

    /**
     * Sets the pixel size of a fixed projection, rescaling the center offset so the same world point
     * stays at the center.
     */
    private static void setFixedProjectionPixelSize(MapViewer v, double npx) {
        double px = v.getFixedProjectionRasterPixelSize();
        Point pc = v.getFixedProjectionRasterPixelCenterOffset();
        // For example, an offset of (100, 40) with the size going from 1 to 2 becomes (50, 20);
        // the int cast truncates toward zero, so −3.5 becomes −3.
        Point point = new Point((int) (pc.x * px / npx), (int) (pc.y * px / npx));
        v.setFixedProjection(npx, point);
        v.getViewComponent().render(true);
    }

    /**
     * Adds the pixel sizes of the images of a tiled image file to a list of scales, for the
     * zoom levels of a smart zoom. Sizes already in the list are not added again.
     *
     * @param tiledImageSet the opened tiled image file
     * @param bounds the bounds of the data set, used when an image has no geo transform
     * @param scales receives the pixel sizes
     */
    public static void checkTiledImages(TiledImageSet tiledImageSet, SpatialBounds bounds, ArrayList<Double> scales) {
        for (int i = 0; i < tiledImageSet.getTiledImageCount(); i++) {
            TiledImage image = tiledImageSet.getTiledImage(i);
            // Zero-width images are skipped, which also keeps the bounds fallback from dividing by
            // zero.
            if (image == null || image.getWidth() <= 0) {
                continue;
            }
            double pixelSize;
            AffineTransform transform = image.getGeoTransform();
            if (transform != null) {
                // The pixel size is the length of the transform's first column, which stays right
                // for rotated images: scaleX 0.3 and shearY 0.4 give 0.5.
                pixelSize = Math.hypot(transform.getScaleX(), transform.getShearY());
            } else if (bounds != null) {
                // Without a transform, the data set's width is spread over the image width: bounds
                // 0 to 1000 and 2000 px give 0.5.
                pixelSize = (bounds.getMaxX() - bounds.getMinX()) / image.getWidth();
            } else {
                continue;
            }
            // contains compares Double values with equals, so only exactly equal sizes are treated
            // as duplicates; zero or negative sizes are dropped.
            if (pixelSize > 0.0 && !scales.contains(pixelSize)) {
                scales.add(pixelSize);
            }
        }
    }
}
