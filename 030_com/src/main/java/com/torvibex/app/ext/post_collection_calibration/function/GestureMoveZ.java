package com.torvibex.app.ext.post_collection_calibration.function;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

/**
 * <pre>
 *  Mouse drag movement of the viewer on the Z axis
 * </pre>
 */

final class GestureMoveZ extends MouseDrag {

    private Viewer viewer;

    private PixelMeasureFunction measureFunction;

    private int pressX;
    private int pressY;
    private ViewProjection projection;
    private OPlane3D dragPlane;
    private boolean shiftDown;
    private boolean controlDown;
    private int dragCount;

    /**
     * Create the gesture
     *
     * @param v The viewer
     */

    public GestureMoveZ(Viewer v, PixelMeasureFunction measureFunction) {
        this.viewer = v;
        this.measureFunction = measureFunction;
    }

    @Override
    public final String getName() {
        return "MoveZ";
    }

    @Override
    public final boolean isActive() {
        return true;
    }


    @Override
    public final boolean acceptsPress(MouseEvent event) {
        // Only free moving (neither fixed position nor fixed projection) accepts a press here. It
        // must be a non-left press strictly inside the top third.
        if (viewer.hasFixedPosition()) {
            return false;
        } else if (viewer.hasFixedProjection()) {
            return false;
        } else {
            //no left press
            if (event.getButton() == MouseEvent.BUTTON1) {
                return false;
            }
            //the top third of the view
            ViewDefinition view = viewer.getViewComponent().getDisplayViewDefinition();
            if (view != null && event.getY() < view.getViewHeight() / 3) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void mousePressed(MouseEvent event) {

        //remember the position
        pressX = event.getX();
        pressY = event.getY();

        //get the displayed projection
        projection = viewer.getViewComponent().getDisplayViewProjection();

        //get the plane parallel to the screen and at the last position point
        //get a ray from the center of the view
        OLine3D ray = OLine3D.create();
        // The ray goes through the raster center, so the drag plane faces the view axis.
        projection.pixelToWorld(0.5 * projection.getWidth(),
                0.5 * projection.getHeight(),
                ray);

        //get a point of interest from view cursor
        OPoint3D pointOfInterest = viewer.getViewCursor().getLastPositionPoint();

        //calculate if there is no point
        if (pointOfInterest == null) {
            //current ray projected to 10 units
            pointOfInterest = ray.getPointAtDistance(10.0);
        }

        //create the drag plane from point of interest and view axis
        dragPlane = OPlane3D.create(pointOfInterest, ray.getDirection());

        //remember shift and control press
        shiftDown = event.isShiftDown();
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
        // Only every third drag event is handled, and the counter is kept across drags.
        if (dragCount < 3) {
            return;
        }
        dragCount = 0;

        //get current mouse position
        int currentX = event.getX();
        int currentY = event.getY();

        // Translate the origin
        OPoint3D newOrigin = projection.getOrigin().copy(true);

        //get the mouse position projection to the plane starting and returning the end point of the new ray

        //get the ray of the start position
        OLine3D startRay = OLine3D.create();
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

        //translate with the delta point
        newOrigin._subtract(delta);

        //get projection from the new origin
        ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();
        // The local projection shadows the press-time field and supplies only the CRS.
        ViewProjection newProjection = projection.newOriginAndCRS(newOrigin, projection.getCRS());

        //set the view position
        viewer.setViewPosition(newProjection.getCRS(), newProjection.getOrigin(), true);

    }

}
