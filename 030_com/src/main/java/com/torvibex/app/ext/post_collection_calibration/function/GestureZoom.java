package com.torvibex.app.ext.post_collection_calibration.function;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseWheelRoll;

import java.awt.Point;
import java.awt.event.MouseWheelEvent;

/**
 *
 *  Mouse wheel roll zoom
 *
 */

public final class GestureZoom extends MouseWheelRoll {

    public static final int DEFAULT_STEPS = 4;

    private Viewer viewer;

    private PixelMeasureFunction measureFunction;

    /**
     * Create the gesture
     * @param viewer The viewer
     */
    public GestureZoom(Viewer viewer, PixelMeasureFunction measureFunction) {
        this.viewer = viewer;
        this.measureFunction = measureFunction;
    }

    @Override
    public final String getName() {
        return "Zoom";
    }

    @Override
    public final boolean isActive() {
        return true;
    }


    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {

        //no zoom with control down
        if (e.isControlDown()) {
            return;
        }

        //no zoom with shift down, zoom around the mouse otherwise
        if (e.isShiftDown()) {
            return;
        } else {
            int rotation = e.getWheelRotation();
            zoomAt(viewer, rotation, false, e.getX(), e.getY());
        }

    }

    /**
     * Zoom to center point of view
     *
     * @param v
     * @param rotation
     * @param aroundCenter Zoom around the center point and not around the mouse
     *                     position
     */
    public static void zoom(Viewer v, int rotation, boolean aroundCenter) {
        ViewProjection projection = v.getViewComponent().getDisplayViewProjection();

        int dx = projection.getRaster().getWidth() / 2;
        // Integer division, so the center of an 801-pixel width is 400.
        int dy = projection.getRaster().getHeight() / 2;

        zoomAt(v, rotation, aroundCenter, dx, dy);

    }

    /**
     * Zoom at a given pixel of the view
     *
     * @param v
     * @param rotation
     * @param aroundCenter Zoom around the center point and not around the mouse
     *                     position
     * @param clickx       given pixel x position (screen x)
     * @param clicky       given pixel y position (screen y)
     */
    public static void zoomAt(Viewer v, int rotation, boolean aroundCenter, int clickx, int clicky) {

        //no rotation
        if (rotation == 0) {
            return;
        }

        //calculate zoom by dividing by some coeff
        double zoomExponent = rotation;
        // Rotation 2 gives coeff 1.2. A positive rotation turns this into 1/1.2, about 0.833, and
        // rotation -1 gives 1.1.
        double coeff = 1 + Math.abs(zoomExponent) / 10;

        //zoom out if rotation > 0
        if (rotation > 0) {
            coeff = 1 / coeff;
        }

        //inverse zoom parameter
        if (v.isInverseZoom()) {
            // Inverse zoom flips coeff here. The perspective branch flips the exponent separately
            // because it uses the exponent, not coeff.
            coeff = 1 / coeff;
        }

        //get the current displayed projection
        Viewer viewer = v;
        ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();

        //free moving of the viewer
        if (viewer.isFreeMoving()) {

            //perspective view
            if (viewer.isPerspectiveProjection()) {
                //calculate a target point to zoom in or out
                OPoint3D targetPoint = null;
                //zoom around the view center point
                if (aroundCenter) {
                    //use the view cursor 3D point if available
                    targetPoint = viewer.getViewCursor().getCenterPositionPoint();
                    //exit if not target point
                    if (targetPoint == null) {
                        Message.print("GestureZoom", "No 3D view center position found");
                        return;
                    }
                }
                //use last view cursor 3D position point
                else {
                    targetPoint = viewer.getViewCursor().getLastPositionPoint();
                }

                //calculate view increment distance
                double steps = 3; //perspective
                // Without a target the step is 3. With one it is distance/10 with a minimum of 1,
                // so at 50 units and rotation 1 the move is 10.
                if (targetPoint != null) {
                    //target point set, calculate the distance to the point of interest
                    steps = targetPoint.getDistance(projection.getOrigin()) / 10;
                    //set minimum step to 1
                    if (steps < 1) {
                        steps = 1;
                    }
                }
                //invert zoom parameter
                if (viewer.isInverseZoom()) {
                    zoomExponent = -zoomExponent;
                }
                //move distance from the step size and the wheel rotation
                double dx = steps * 2.0 * zoomExponent;


                //move the viewer
                //if a target point is defined move to the target point or move along the view axis
                OPoint3D position;
                if (targetPoint != null) {

                    //check target point against direction
                    //get the target point in the displayed view
                    OPoint3D point = OPoint3D.create();
                    projection.worldToView(targetPoint, point);

                    //change move direction depending on the targetpoint is in front of the viewer of not
                    if (point.getZ() < 0) {
                        dx = -dx;
                    }

                    //get ray from view origin to target point and move along ray
                    OLine3D ray = new OLine3D(projection.getOrigin(), targetPoint, false);
                    // Moves dx along the line from the origin through the target. Past the target
                    // this steps beyond it.
                    position = ray.getPointAtDistance(dx);
                } else {
                    // With no target, the origin moves along the view axis instead.
                    position = projection.moveOriginPoint(dx, 0, 0);
                }

                //set the viewer position
                try {
                    // Null CRS is passed here, as in the parallel branch.
                    viewer.setViewPosition(null, position, true);

                } catch (Exception ex) {
                    Message.printError("GestureZoom", ex, "Error while zooming");
                    return;
                }

            }

            //parallel view
            else if (viewer.isParallelProjection()) {
                ViewRasterParallel raster = (ViewRasterParallel) projection.getRaster();

                //create the new origin point by translating current focus or origin
                double px = raster.getPixelSize();
                double npx = px * coeff;
                OPoint3D targetPoint;
                int cx = projection.getRaster().getWidth() / 2;
                int cy = projection.getRaster().getHeight() / 2;
                // Shifts the origin by (px - npx) per pixel from the center, so the world point
                // under the mouse stays put. Y is negated because screen y grows downward.
                // Example: px 1, npx 0.9 and a click 100 pixels right of center give a shift of
                // 10.
                targetPoint = new OPoint3D((px - npx) * (clickx - cx), -(px - npx) * (clicky - cy), 0.0, true);

                //translate to world coordinates
                projection.viewToWorld(targetPoint, targetPoint);

                //update from target point
                try {
                    v.setViewPositionAndAngles(null, targetPoint,
                            v.getViewPan(), v.getViewTilt(), v.getViewRoll(),
                            npx, true);
                } catch (Exception ex) {
                    Message.printError("GestureZoom", ex, "Error while zooming");
                    return;
                }
            }
        }
        //non-free zoom
        else {
            //non-moving
            if (viewer.hasFixedPosition()) {
                // In fixed position, zoom goes through the third argument of moveViewAngles.
                viewer.moveViewAngles(0, 0, coeff);
            }
            //non-moving projection
            else if (viewer.hasFixedProjection()) {
                //check max FOV
                if (projection.getRaster().getFieldOfViewX() > viewer.getViewMaxFOV() && coeff > 1) {
                    // Enlarging the pixel size is refused once the field of view is already above
                    // the maximum. Shrinking is always allowed.
                    return;
                }
                //calculate the new pixel size
                double px = viewer.getFixedProjectionRasterPixelSize();
                double npx = px * coeff;

                //from pixel size and pixel center offset
                Point pc = viewer.getFixedProjectionRasterPixelCenterOffset();
                double dx = pc.x * px;
                double dy = pc.y * px;


                // The offset is rescaled so the same world point stays at the center. Offset 10,
                // px 1 and npx 1.2 give 8.33.
                dx = dx / npx;
                dy = dy / npx;

                Point point = new Point(0, 0);
                // The cast truncates toward zero, so 8.33 becomes 8 and -8.33 becomes -8.
                point.x = (int) (dx);
                point.y = (int) (dy);

                //update
                viewer.setFixedProjection(npx, point);
                viewer.getViewComponent().render(true);
            }
        }
    }

}
