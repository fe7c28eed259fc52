package com.torvibex.app.ext.post_collection_calibration.function;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * <pre>
 *  Mouse drag movement of the viewer on the (x,y) plane
 * </pre>
 *
 */

final class GestureMoveXY extends MouseDrag {

    private Viewer viewer;

    private PixelMeasureFunction measureFunction;

    private int pressX;
    private int pressY;
    private ViewProjection projection;
    private OPlane3D dragPlane;
    private Point fixedOffset;
    private boolean shiftDown;
    private boolean controlDown;
    private int dragCount;

    /**
     * Creates the gesture
     *
     * @param v The viewer
     */
    public GestureMoveXY(Viewer v, PixelMeasureFunction measureFunction) {
        this.viewer = v;
        this.measureFunction = measureFunction;
    }

    @Override
    public final String getName() {
        return "MoveXY";
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean acceptsPress(MouseEvent event) {
        // In free moving, only non-left presses strictly below the top third are taken.
        // GestureMoveZ takes the part strictly above it. A press exactly at height/3, or with no
        // view definition, is taken by neither.
        if (viewer.isFreeMoving()) {
            //no left press
            if (event.getButton() == MouseEvent.BUTTON1) {
                return false;
            }
            //not the top third of the view
            ViewDefinition view = viewer.getViewComponent().getDisplayViewDefinition();
            if (view != null && event.getY() > view.getViewHeight() / 3) {
                return true;
            }
            return false;
        } else if (viewer.hasFixedPosition()) {
            // Fixed position refuses dragging here, even though mouseDragged has no branch for it.
            return false;
        } else if (viewer.hasFixedProjection()) {
            return true;
        }
        return false;

    }

    @Override
    public final void mousePressed(MouseEvent event) {

        //remember the press position
        pressX = event.getX();
        pressY = event.getY();

        //get the displayed projection
        projection = viewer.getViewComponent().getDisplayViewProjection();

        //get the plane parallel to the xy plane and in front of the viewer to keep the mouse pointer on
        //get the end point of interest
        OPoint3D pointOfInterest = null;

        //free moving
        if (viewer.isFreeMoving()) {

            //get the point of interest from the view cursor
            pointOfInterest = viewer.getViewCursor().getLastPositionPoint();

            //calculate if there is no point
            if (pointOfInterest == null) {
                //put the end point 2 unit in front of the projections origin
                pointOfInterest = projection.getOrigin().move(0.0, 0.0, -2.0);
            }

            //create the plane parallel to the xy plane at the end point
            dragPlane = OPlane3D.create(pointOfInterest, OPoint3D.UNIT_Z);

        }

        //fixed projection
        else if (viewer.hasFixedProjection()) {

            //remember the fixed projection offset
            fixedOffset = viewer.getFixedProjectionRasterPixelCenterOffset();

        }

        //remember shift and control press
        shiftDown = event.isShiftDown();
        // Modifiers are read only at press, so changing them mid-drag has no effect.
        controlDown = event.isControlDown();

        //fast rendering
        viewer.getViewComponent().setFastRender(true);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {

        //update
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);

    }

    @Override
    public final void mouseDragged(MouseEvent event) {

        //skip event
        dragCount++;
        // Only every third drag event is handled. dragCount is not reset on press, so the count
        // carries over between drags.
        if (dragCount < 3) {
            return;
        }
        dragCount = 0;


        //get current mouse position
        int currentX = event.getX();
        int currentY = event.getY();


        //free moving of the viewer
        if (viewer.isFreeMoving()) {

            //get the mouse position projection to the plane starting and returning the end point of the new ray
            //get the ray of the start position
            OLine3D startRay = OLine3D.create();
            // Both rays use the press-time projection, so the start point stays fixed for the
            // whole drag.
            projection.pixelToWorld(pressX, pressY, startRay);

            //get the last position point of the start ray
            OPoint3D start = startRay.getPoint(dragPlane.getLineIntersectionParameter(startRay));

            //- - - - - - - - - -

            //get the ray of the current position
            OLine3D endRay = OLine3D.create();
            projection.pixelToWorld(currentX, currentY, endRay);

            //get the last position point of the current ray
            OPoint3D end = endRay.getPoint(dragPlane.getLineIntersectionParameter(endRay));

            //calculate the delta point
            OPoint3D delta = end.subtract(start);

            //adapt the delta if shift or control down
            if (shiftDown) {
                // Shift scales the delta by 3 and control by 30. Shift wins if both are held.
                delta = delta.scale(3.0);
            } else if (controlDown) {
                delta = delta.scale(30.0);
            }

            // Translate the origin
            OPoint3D newOrigin = projection.getOrigin().copy(true);

            //translate with the delta point
            newOrigin._subtract(delta);

            //get projection from the new origin
            ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();
            // The local projection shadows the field and is used here only for its CRS.
            ViewProjection newProjection = projection.newOriginAndCRS(newOrigin, projection.getCRS());

            //set the view position
            viewer.setViewPosition(newProjection.getCRS(), newProjection.getOrigin(), true);


        }
        //drag on fixed position, do nothing
        //drag on fixed projection, move the view point
        else if (viewer.hasFixedProjection()) {

            //calculate the delta pixel position
            Point deltaPixel = new Point(
                    0, 0);
            // The offset moves against the pointer. Offset 10, press at x=100 and current x=130
            // give -20.
            deltaPixel.x = fixedOffset.x - currentX + pressX;
            deltaPixel.y = fixedOffset.y - currentY + pressY;

            //set the view pixel size and delta pixel
            viewer.setFixedProjection(viewer.getFixedProjectionRasterPixelSize(), deltaPixel);

            //update
            viewer.getViewComponent().render(true);
        }

    }

}
