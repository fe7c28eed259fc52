package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

/**
 * This Gesture allow moving the viewer in a plane parallel to the screen.
 * With this Gesture, user can move the viewer by dragging with a mouse button other than the left one,
 * without CTRL or SHIFT pressed.
 *
 */
final class GestureMove extends MouseDrag {

    /**
     * Reference to the Viewer
     */
    private Viewer viewer;
    /**
     * Reference to the ViewerFunction
     */
    private ViewportFunction viewportFunction;
    /**
     * True to use the right button, false otherwise
     */
    private boolean rightButton;
    /**
     * X mouse coordinate when the dragging begins
     */
    private int startX;
    /**
     * Y mouse coordinate when the dragging begins
     */
    private int startY;
    /**
     * View projection at the dragging starts
     */
    private ViewProjection viewProjection;
    /**
     * Plane used to perform the 3D dragging
     */
    private OPlane3D dragPlane;

    /**
     * Constructor
     * @param viewer Reference to the Viewer
     * @param viewportFunction Reference to the ViewerFunction
     * @param rightButton ignored, the right button is always used
     */
    GestureMove(final Viewer viewer, final ViewportFunction viewportFunction, final boolean rightButton) {
        this.viewer=viewer;
        this.viewportFunction=viewportFunction;
        this.rightButton=true;
    }

    /**
     * Get the name of this Gesture
     * @return Name of this Gesture
     */
    @Override
    public final String getName() {
        return "Move";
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
     * This Gesture is triggered without CTRL or SHIFT modifier, by a button other than the left one.
     * @param mouseEvent MouseEvent triggered by the mouse
     * @return true if this Gesture is raised, false otherwise
     */
    @Override
    public final boolean acceptsPress(MouseEvent mouseEvent) {
        if (mouseEvent.isControlDown()) {
            return false;
        }

        if (mouseEvent.isShiftDown()) {
            return false;
        }
        // rightButton is always true, so any button other than the left one is accepted, including
        // the middle one.
        boolean rb = mouseEvent.getButton() != MouseEvent.BUTTON1;
        if(rb!=rightButton){
            return false;

        }
        return true;
    }


    /**
     * Record the initial position
     */
    @Override
    public final void mousePressed(MouseEvent e) {
        startX = e.getX();
        startY = e.getY();
        // The projection is frozen at press. Both drag points are projected through it, so view
        // changes during the drag do not feed back.
        viewProjection = viewer.getViewComponent().getDisplayViewProjection();

        // Build the screen-parallel 3D plane
        OPoint3D v0 = new OPoint3D(0, 0, 10, true);
        viewProjection.viewToWorld(v0, v0);
        OPoint3D v1 = new OPoint3D(1, 0, 10, true);
        viewProjection.viewToWorld(v1, v1);
        OPoint3D v2 = new OPoint3D(0, 1, 10, true);
        viewProjection.viewToWorld(v2, v2);
        dragPlane = new OPlane3D(v0, v1, v2);
        Message.print("GestureMove",
                "Created frontal drag plane " + dragPlane);

        viewer.getViewComponent().setFastRender(true);
    }

    /**
     * Close drag
     */
    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);
    }


    /**
     * Drag event method. Executed when you drag the mouse over the viewer.
     */
    @Override
    public final void mouseDragged(MouseEvent mouseEvent) {
        // Project first pos on drag plane
        int x = mouseEvent.getX();
        int y = mouseEvent.getY();
        OLine3D pline = OLine3D.create();
        // Start and current pixels become rays, and each ray meets the plane. The difference
        // between those points is the drag vector in world units.
        viewProjection.pixelToWorld(startX, startY, pline);
        OPoint3D p1 = pline.getPoint(dragPlane.getLineIntersectionParameter(pline));

        // Idem with current pos
        pline = OLine3D.create();
        viewProjection.pixelToWorld(x, y, pline);
        OPoint3D p2 = pline.getPoint(dragPlane.getLineIntersectionParameter(pline));

        // Compute drag vector and apply to position
        OPoint3D d = p2.subtract(p1);
        OPoint3D pos = viewProjection.getOrigin().copy(true);
        // The origin moves opposite to the drag so the scene follows the cursor.
        pos._subtract(d);

        // Reproject
        ViewProjection displayViewProjection = viewer.getViewComponent().getDisplayViewProjection();
        // The new origin is applied with the CRS of the current display projection.
        ViewProjection projection = displayViewProjection.newOriginAndCRS(pos,
                displayViewProjection.getCRS());

        try {
            viewer.setViewPosition(projection.getCRS(), projection.getOrigin());

        } catch (Exception e) {
            Message.printError("GestureMove",
                    e, "Error while moving");
        }
    }
}
