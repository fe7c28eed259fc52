package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.HandDrag;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;

/**
 * Vertical displacement motion.
 */
public final class HandGestureMoveZ extends HandDrag  {
    /**
     * The viewer associated with this gesture.
     */
    private MapViewer viewer;

    /**
     * The viewport function associated with this gesture.
     */
    private ViewportFunction viewportFunction;

    /* *****************************************
     * State variables.
     * This part may be deleted after a gesture.
     ******************************************** */
    /**
     * An absolute reference touch.
     */
    private FTouch anchorTouch;

    /**
     * The point that defines the drag plane.
     */
    private OPoint3D anchorPoint;

    /**
     * The projection used while dragging.
     */
    private ViewProjection projection;

    /**
     * A frame count set when the gesture starts.
     */
    private int renderFrames;

    





    /**
     * Creates a new HandGestureMoveZ.
     * @param parentViewer The parent viewer.
     * @param viewportFunction The parent viewport function.
     */
    public HandGestureMoveZ(MapViewer parentViewer, ViewportFunction viewportFunction) {
        this.viewer = parentViewer;
        this.viewportFunction = viewportFunction;
        
        


        this.renderFrames = 0;
    }

    /**
     * Names the gesture.
     * @return The gesture name.
     */
    public final String getName() {
        return "HandMoveZ";
    }

    /**
     * Used to determine if a gesture mode is active.
     * @return True if the gesture mode is active; false if not active.
     */
    public final boolean isActive() {
        return true;
    }

    /**
     * Used to determine if the gesture mode is controlled with one or two
     * fingers. The values 1 and 2 are supported.
     * @return The number 1 or 2.
     */
    public final int getTouchCount() {
        return 1;
    }

    /**
     * Called when the gesture is interrupted by a competing gesture.
     */
    public final void abort() {
        this.anchorTouch = null;
        this.projection = null;
        this.anchorPoint = null;
        this.renderFrames = 0;
    }

    /**
     * Called when a surface is pressed. Normally the implementation
     * will test if the gesture may be initiated at the specified surface location
     * and return true or false.
     * @param event The touch event.
     * @return True if the gesture wants to control the event; false if not.
     */
    public final boolean acceptsPress(FTouchEvent event) {
        if (this.viewer.isFreeMoving2D()) {
            return false;
        }

        // Checks for the fixed position condition.
        if (this.viewer.hasFixedPosition()) {
            return false;
        }

        // One touch only.
        if (event.getTouches().size() != 1) {
            return false;
        }

        // The view height and touch position are read, but the gesture is
        // never accepted.
        this.viewer.getViewComponent().getDisplayViewDefinition().getViewHeight();
        event.getTouches().get(0).getY();

        return false;
    }

    /**
     * Called when the surface pressed.
     * @param event The touch event.
     */
    public final void surfacePressed(FTouchEvent event) {
        // Creates the new view projection.
        this.anchorTouch = null;
        // Clearing these makes a press without exactly one touch a no-op for drag and release.
        this.projection = null;

        if (event.getTouches().size() != 1) {
            return;
        }

        this.projection = this.viewer.getViewComponent().getDisplayViewProjection();
        // The drag plane passes through the last cursor position point.
        this.anchorPoint = this.viewer.getViewCursor().getLastPositionPoint();
        if (this.anchorPoint == null) {
            OLine3D line = OLine3D.create();
            this.projection.pixelToWorld(
                    0.5 * this.projection.getWidth(),
                    0.5 * this.projection.getHeight(),
                    line);
            // Without a cursor point, a point 10 units along the ray through the screen center is
            // used instead.
            this.anchorPoint = line.getPointAtDistance(10.0);
        }

        this.renderFrames = 5;
        this.viewer.getViewComponent().setFastRender(true);
    }

    /**
     * Called when the surface released.
     * @param event The touch event.
     */
    public final void surfaceReleased(FTouchEvent event) {
        // A rejected press leaves projection null; nothing to restore.
        if (this.projection == null) {
            return;
        }
        this.viewer.getViewComponent().setFastRender(false);
        this.viewer.getViewComponent().render(true);
    }

    /**
     * Called when the surface is dragged.
     * @param event The touch event.
     */
    public final void surfaceDragged(FTouchEvent event) {
        if (this.projection == null) {
            return;
        }

        if (this.projection == null) {
            return;
        }

        if (this.anchorPoint == null) {
            return;
        }

        if (this.anchorTouch == null) {
            // The anchor is the first drag touch, so offsets count from the first drag event.
            this.anchorTouch = event.getTouches().get(0);
        }

        FTouch f = event.getTouches().get(0);
        double x0 = this.anchorTouch.getX();
        double y0 = this.anchorTouch.getY();
        double x1 = f.getX();
        double y1 = f.getY();

        OLine3D line = OLine3D.create();
        this.projection.pixelToWorld(
                0.5 * this.projection.getWidth(),
                0.5 * this.projection.getHeight(),
                line);
        // The plane is perpendicular to the central view ray. Finger motion therefore moves the
        // camera parallel to the screen, and vertical finger motion changes its height.
        OPlane3D plane = OPlane3D.create(this.anchorPoint, line.getDirection());

        // Detects the position at point (x0, y0).
        OLine3D line0 = OLine3D.create();
        this.projection.pixelToWorld(x0, y0, line0);
        // Both touch rays are cut with the same plane, so p1 - p0 is the world distance the finger
        // covered on it.
        OPoint3D p0 = line0.getPoint(plane.getLineIntersectionParameter(line0));

        // Detects the position at point (x1, y1).
        OLine3D line1 = OLine3D.create();
        this.projection.pixelToWorld(x1, y1, line1);
        OPoint3D p1 = line1.getPoint(plane.getLineIntersectionParameter(line1));

        // Finally, moves the origin back by the difference p1 - p0...
        OPoint3D delta = p1.subtract(p0);
        // Built from the press-time origin each time, so the anchor point stays under the finger
        // and no error accumulates.
        OPoint3D tLPoint = this.projection.getOrigin().copy(true);
        tLPoint._subtract(delta);

        // Moves to the tLPoint directly.
        this.viewer.setViewPosition(null, tLPoint, true);
    }
}
