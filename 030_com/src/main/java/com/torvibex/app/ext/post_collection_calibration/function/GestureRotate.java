package com.torvibex.app.ext.post_collection_calibration.function;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

/**
 * <pre>
 *  Mouse drag rotation of the viewer around the anchor point under the view center
 * </pre>
 */

public final class GestureRotate extends MouseDrag {

    private Viewer viewer;

    /**
     * precalculated anchor point for free moving
     */
    private OPoint3D anchorPoint;

    /**
     * anchor point when grabbed
     */
    private OPoint3D lastPoint;

    /**
     * press position and projection
     */
    private int pressX;
    private int pressY;
    private ViewProjection projection;

    /**
     * Center pixel
     */
    private int cx;
    private int cy;
    private int dragCount;

    /**
     * Measure function
     */
    private PixelMeasureFunction measureFunction;

    /**
     * Create the gesture
     *
     * @param v            The viewer
     * @param measureFunction  The measure function
     */
    public GestureRotate(Viewer v, PixelMeasureFunction measureFunction) {
        this.viewer = v;
        this.measureFunction = measureFunction;
    }

    @Override
    public final String getName() {
        return "Rotate";
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean acceptsPress(MouseEvent event) {
        // Refused in fixed projection. Otherwise only the left button is taken, which the move
        // gestures refuse in free moving.
        if (viewer.hasFixedProjection()) {
            return false;
        }
        //left press only
        if (event.getButton() == MouseEvent.BUTTON1) {
            return true;
        }
        return false;
    }

    /**
     * Create the center point for a given pixel position on the screen
     *
     * @param projection       The projection
     * @param pixelx           The given pixel x position (screen x)
     * @param pixely           The given pixel y position (screen y)
     * @param planeAnchorPoint The plane anchor point for fast calculation
     * @return The resulting center point or null if not found on screen
     */
    public static OPoint3D createAnchorPoint(ViewProjection projection, double pixelx, double pixely, OPoint3D planeAnchorPoint) {

        //define a plane passing through anchor for fast line intersection
        OPoint3D planeAnchorPpoint = planeAnchorPoint;
        // Returns null when there is no plane anchor. The plane is horizontal through the anchor,
        // so the result keeps the anchor's z.
        if (planeAnchorPpoint == null) return null;

        //create a horizontal plane through the point of interest
        OPlane3D pp = OPlane3D.create(planeAnchorPpoint, OPoint3D.UNIT_Z);

        //get a ray from the pixel
        OLine3D ray = OLine3D.create();
        projection.pixelToWorld(pixelx, pixely, ray);

        //get intersection point, coresponding to the 3D point under starting pixel position
        //new anchor point
        return pp.getLineIntersection(ray);
    }


    @Override
    public final void mousePressed(MouseEvent event) {

        //remember press pixel
        pressX = event.getX();
        pressY = event.getY();

        //get the displayed projection
        projection = viewer.getViewComponent().getDisplayViewProjection();

        //get the latest position(central) from the view cursor
        OPoint3D pointOfInterest = viewer.getViewCursor().getLastPositionPoint();

        // Calculate the position under the center of the view rather than by mouse position
        //calculate center pixel
        cx = projection.getRaster().getWidth() / 2;
        // Integer division, so an 801-pixel width gives cx = 400.
        cy = projection.getRaster().getHeight() / 2;

        //get point of interest under center pixel
        ViewCursorPosition vc = viewer.getViewCursor().calculatePosition(cx, cy);

        //get the position point from the view cursor position or null
        OPoint3D anchor = vc == null ? null : vc.getPosition();

        //try to calculate anchor from given precalculated center point
        if (anchor == null) {
            // The cursor position under the center is preferred. The horizontal-plane intersection
            // through the last cursor point is only a fallback.
            anchor = createAnchorPoint(projection, cx, cy, pointOfInterest);
        }

        //remember anchor point if anchor is set, control is not down and a point of interest is set
        if (anchor == null || event.isControlDown() || pointOfInterest == null) {
            anchorPoint = null;
            lastPoint = null;
        } else {
            anchorPoint = anchor;
            lastPoint = pointOfInterest;
        }

        //activate fast rendering
        viewer.getViewComponent().setFastRender(true);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {

        //update
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);

    }

    /**
     * Get the direction of the pixel ray using 1 depth in the view
     * direction
     *
     * @param projection The projection
     * @param pixelx     The screen pixel x
     * @param pixely     The screen pixel y
     * @return The direction vector
     */
    private static OPoint3D getPixelRayDirection(ViewProjection projection, double pixelx, double pixely) {
        OLine3D ray = OLine3D.create();
        projection.pixelToWorld(pixelx, pixely, ray);
        // The direction is the point 1 unit along the ray minus the projection origin.
        return ray.getPointAtDistance(1.0).subtract(projection.getOrigin());
    }

    @Override
    public final void mouseDragged(MouseEvent event) {

        //skip event
        dragCount++;
        // Only every third drag event is handled, and the counter is kept across drags.
        if (dragCount < 3) {
            return;
        }
        dragCount = 0;

        //get the new projection or rotation
        ViewProjection newProjection = null;

        //free move mode
        if (viewer.isFreeMoving() && anchorPoint != null && lastPoint != null) {

            // Delta pixel
            int dx = event.getX() - pressX;
            int dy = event.getY() - pressY;

            // invert the pan direction when pressed above the center of the screen
            if (pressY < cy) {
                // Invert value of angle
                dx = -dx;
            }

            //calculate the pan angle from the delta pixel values, inverting
            double deltaPan = -0.2 * dx;
            //calculate the tilt angle from the delta pixel values
            double deltaTilt = 0.2 * dy;

            /**
             * Calculate the anchor rotation angle
             */

            // Current position
            OPoint3D centerPoint = anchorPoint; //rotation position
            // The press-time projection is used, so every event rotates from the press state by
            // the total delta.
            ViewProjection projection3D = projection; //current projection
            double deltaPan3D = deltaPan;
            double deltaTilt3D = deltaTilt;

            ///////////////////////////////////////////////////
            //
            // Perform a rotation with a given Tilt angle
            //
            ///////////////////////////////////////////////////
            // The 3D view constraint is Z is always up
            OPoint3D rotationCenter = centerPoint;
            OPoint3D vO = projection3D.getOrigin();
            OPoint3D vc = new OPoint3D(0.0, 0.0, 1.0, true);

            // Vector between the origin and the rotation center
            vO = (vO.subtract(rotationCenter)).copy(true);


            // Vertical view
            if ((Math.abs(projection3D.getTilt())) == 90) {
                vO = new OPoint3D(0.0, -1.0, 0.0, true);
            }

            // Projection to Z
            vO.setZ(0.0);
            // A horizontal unit vector from the center toward the origin.
            vO._setLength(1.0);

            // Projection origin to vertical plane
            OPlane3D p = new OPlane3D(rotationCenter, rotationCenter.add(vO), rotationCenter.add(vc));
            OPoint3D intersection = OPoint3D.create();
            p.getProjectionTo(projection3D.getOrigin(), intersection);
            // Alpha
            // get the current tilt in degree
            double alphaCur = Math.atan(intersection.getY() / (intersection.getX())) * (180.0 / Math.PI);
            // Compute the delta tilt and restrict it to [-85; 85]
            double extTiltD = deltaTilt3D;
            // Clamping example: alphaCur 80 with delta 10 becomes 5. If the angle is already past
            // 85, the delta becomes 0 rather than reversing.
            if (extTiltD > 0) {
                if ((alphaCur + extTiltD) > 85.0) {
                    extTiltD = Math.max(85.0 - alphaCur, 0.0);
                }

            } else {
                if ((alphaCur + extTiltD) < -85.0) {
                    extTiltD = Math.min(-85.0 - alphaCur, 0.0);
                }
            }

            //calculate new tilt and coordinates from delta tilt
            OPoint2D rotationAroundCenter = new OPoint2D(intersection.getX(), intersection.getY(), true);
            // The rotated plane coordinates are mapped back to 3D as point0 + x*direction1 +
            // y*direction2.
            rotationAroundCenter._rotate(extTiltD / 180.0 * Math.PI);
            rotationCenter = p.getPoint0().copy(true);
            rotationCenter._add(p.getDirection1().scale(rotationAroundCenter.getX()));
            rotationCenter._add(p.getDirection2().scale(rotationAroundCenter.getY()));

            ///////////////////////////////////////////////////
            //
            // Perform a rotation with a given Pan angle
            //
            ///////////////////////////////////////////////////
            rotationAroundCenter = new OPoint2D(rotationCenter.getX() - centerPoint.getX(), rotationCenter.getY() - centerPoint.getY(), true);
            rotationAroundCenter._rotate(deltaPan3D / 180.0 * Math.PI);
            // Convert 3D Rotation to Tilt and Pan
            OPoint3D newRotationCenter = new OPoint3D(centerPoint.getX() + rotationAroundCenter.getX(), centerPoint.getY() + rotationAroundCenter.getY(), rotationCenter.getZ(), false);

            // Compute new projection
            ViewProjection newProjection3D = projection3D.newOriginAndCRS(newRotationCenter, projection3D.getCRS());
            // The new origin is turned to look back at the anchor.
            newProjection3D = newProjection3D.focusTo(centerPoint);
            newProjection = newProjection3D;
        }
        //fixed position or no anchor point
        else {

            //get the displayed projection
            ViewProjection projection1 = viewer.getViewComponent().getDisplayViewProjection();

            //get the projection at press time
            ViewProjection projection0 = projection;

            //get the start viewer ray direction
            OPoint3D d0 = getPixelRayDirection(projection0, pressX, pressY);

            //get the end viewer ray direction
            OPoint3D d1 = getPixelRayDirection(projection1, event.getX(), event.getY());

            //the rotation between the pressed start ray and current end ray
            Rotation3D r = Rotation3D.create();

            // The order matters because rotations do not commute. Undo d0's pan and tilt, then
            // apply d1's.
            r.mul(Rotation3D.getRotationZ(-ViewProjection.getPanAngle(d0)));
            r.mul(Rotation3D.getRotationX(ViewProjection.getTiltAngle(d0)));
            r.mul(Rotation3D.getRotationX(-ViewProjection.getTiltAngle(d1)));
            r.mul(Rotation3D.getRotationZ(ViewProjection.getPanAngle(d1)));

            //get the moved center pixel
            d1 = getPixelRayDirection(projection1, 0.5 * projection1.getRaster().getWidth(), 0.5 * projection1.getRaster().getHeight());
            OPoint3D tmp = d1.copy(true);

            //rotate with the current ray coming from the new projection
            r.rotate(tmp);

            //transfer pan and tilt angle to a new projection
            //with the roll taken from the press time projection
            newProjection = projection0.changeAngles(ViewProjection.getPanAngle(tmp), ViewProjection.getTiltAngle(tmp), projection0.getRoll());
        }

        //set the view position for the new projection
        viewer.setViewPositionAndAngles(newProjection.getCRS(), newProjection.getOrigin(),
                newProjection.getPan(), newProjection.getTilt(), newProjection.getRoll(),
                0, true);
    }

}
