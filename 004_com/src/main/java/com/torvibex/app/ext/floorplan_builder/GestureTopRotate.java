package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

/**
 * This Gesture allow horizontal rotation of the active viewer in top view.
 * User can rotate the viewer around the screen center by dragging the mouse while pressing the CTRL key.
 *
 */
final class GestureTopRotate extends MouseDrag {
    /**
     * Reference to the Viewer
     */
    private Viewer viewer;
    /**
     * Reference to the ViewerFunction
     */
    private ViewportFunction viewportFunction;
    /**
     * X mouse coordinate when the dragging begins
     */
    private int startX;
    /**
     * Y mouse coordinate when the dragging begins
     */
    private int startY;
    /**
     * Central X mouse coordinate when the dragging begins
     */
    private int centerX;
    /**
     * Central Y mouse coordinate when the dragging begins
     */
    private int centerY;
    /**
     * Roll value when starting the dragging
     */
    private double startRoll;
    /**
     * Constructor
     * @param viewer Reference to the Viewer
     * @param viewportFunction Reference to the ViewerFunction
     */
    GestureTopRotate(final Viewer viewer, final ViewportFunction viewportFunction ) {
        this.viewer=viewer;
        this.viewportFunction=viewportFunction;
    }
    /**
     * Get the name of this Gesture
     * @return Name of this Gesture
     */
    @Override
    public final String getName() {
        return "TopRotate";
    }

    /**
     * Check if this Gesture is active
     * @return True
     */
    @Override
    public final boolean isActive() {return true;
    }

    /**
     * Check if this Gesture accepts a press from the mouse.
     * This Gesture is triggered when the CTRL modifier is pressed without the SHIFT modifier.
     * @param mouseEvent MouseEvent triggered by the mouse
     * @return true if this Gesture is raised, false otherwise
     */
    @Override
    public final boolean acceptsPress(MouseEvent mouseEvent) {
        if (!mouseEvent.isControlDown()) {
            return false;
        }

        if (mouseEvent.isShiftDown()) {
            return false;
        }

        return true;
    }


    /**
     * Record the initial position
     */
    @Override
    public final void mousePressed(final MouseEvent e) {
        startX = e.getX();
        startY = e.getY();
        // Roll is always start roll plus the total angle since the press, so errors do not add up
        // between events.
        startRoll = viewer.getViewRoll();
        ViewProjection viewProjection = viewer.getViewComponent().getDisplayViewProjection();
        // Integer division: a width of 801 gives a center of 400.
        centerX = viewProjection.getWidth() / 2;
        centerY = viewProjection.getHeight() / 2;

        viewer.getViewComponent().setFastRender(true);
    }

    /**
     * End dragging
     */
    @Override
    public final void mouseReleased(MouseEvent e) {
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);
    }


    /**
     * Render when dragged
     */
    @Override
    public final void mouseDragged(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();

        // Compute angle between 2 points
        OPoint2D p0 = new OPoint2D(startX, startY, false);
        OPoint2D center = new OPoint2D(centerX, centerY, false);
        OPoint2D p1 = new OPoint2D(x, y, false);
        // The angle is taken about the view center, from the start vector to the current one.
        double angle = OPoint2D.getAngleBetween(p0.subtract(center),
                p1.subtract(center));

        // The side of the line from start to center decides the sign: a point on the left turns
        // the angle negative.
        if (new OLine2D(p0, center, false).isLeft(p1)) {
            angle = -angle;
        }

        // Compute the new roll, display result
        double roll = startRoll + 180 / Math.PI * angle;
        try {
            viewer.setViewRoll(roll);
        } catch (Exception e1) {
            Message.printError("GestureTopRotate",
                    e1, "Error while rotating");
        }
    }
}
